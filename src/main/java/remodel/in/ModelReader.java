/*
 * Parses a model file into a Model whose root is an object graph built through an Unmarshaller
 * sharing this reader's scanner. readModel reads the header, model name and metamodel name, sets
 * the unmarshaller's meta prefix from Settings, then reads one root object; the object, property,
 * collection and value readers recurse into one another for nested content. An object is defined
 * as id ':' type followed by a parenthesized property list, and a bare id elsewhere refers to an
 * object stored under that id.
 */
package remodel.in;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import remodel.meta.Comment;
import remodel.meta.Model;
import remodel.util.PureCollection;
import remodel.util.PureList;
import remodel.util.PureSet;

/**
 * This reader reads a model from a File.
 * It creates Model and M1 instances
 * using ModelScanner.
 */
public class ModelReader extends AbstractReader {

	/**
	 * Built on the same scanner as this reader, so both see one token stream; it creates objects,
	 * values and collections and keeps the id index.
	 */
	private Unmarshaller unmarshaller;
	
	public ModelReader(File file) throws FileNotFoundException {
		super(file);
		this.unmarshaller = new Unmarshaller(scanner);
	}
	
	public ModelReader(File file, String encoding) throws FileNotFoundException, UnsupportedEncodingException {
		super(file, encoding);
		this.unmarshaller = new Unmarshaller(scanner);
	}

	/**
	 * Only a leading comment becomes the model's history; comments later in the file are skipped
	 * and lost. The root is cast unchecked, so a root of another class than T fails only where the
	 * caller uses it.
	 */
	public <T> Model<T> readModel() throws IOException {
		lastToken = scanner.getToken();
		Comment history = null;
		if (lastToken==84) {
			history = new Comment(scanner.getText());
			lastToken = scanner.getToken(); // skip last comment			
		}
		
		assertEquals(lastToken, 71);
		lastToken = scanner.getToken(); // skip model token
		assertEquals(lastToken, 2);
		String modelName = scanner.getText();
		lastToken = scanner.getToken(); // skip model name
		
		assertEquals(lastToken, 21);
		lastToken = scanner.getToken(); // skip the colon token
		assertEquals(lastToken, 3);
		String metaType = scanner.getText();
		lastToken = scanner.getToken(); // skip metamodel name
		
		Model<T> model = new Model<>(modelName, metaType);
		// Set before the root object is read, so every object created below sees this prefix.
		unmarshaller.setMetaPrefix(settings.getMetaPackage(metaType));
		
		assertEquals(lastToken, 31);
		lastToken = scanner.getToken(); // skip the '{' token
		
		@SuppressWarnings("unchecked")
		T root = (T) readObject();
		
		assertEquals(lastToken, 32);
		lastToken = scanner.getToken(); // skip the '}' token
		assertEquals(lastToken, -1);
		model.setRoot(root);
		model.setHistory(history);
		return model;
	}
	
	/**
	 * A definition creates the object and stores it under its id before its properties are read,
	 * so a nested object that names the same id resolves through fetchObject. A comment before the
	 * id is skipped and not kept.
	 */
	private Object readObject() throws IOException {
		if (lastToken==84) {
			lastToken = scanner.getToken(); // skip last comment
		}
		// id token should also represent the ID string
		assertEquals(lastToken, 1);
		String id = scanner.getText();
		lastToken = scanner.getToken(); // skip id token
		
		if (lastToken==21) {
			// skip the ':' token
			lastToken = scanner.getToken();
			// we expect a type name
			assertEquals(lastToken, 3);
			String typeName = scanner.getText();
			lastToken = scanner.getToken();
			
			Object object = unmarshaller.createObject(typeName);
			// now that we have an instance we store it in our index
			// under its ID for any further references.
			// the properties are to be set later.
			object = unmarshaller.storeObject(id, object);

			// we need an argument list
			assertEquals(lastToken, 35);
			// skip the '(' token
			lastToken = scanner.getToken();
			// Each property is name, separator token 42 and value; properties are set in file
			// order, a comma before ')' is accepted, and a missing comma raises SyntaxError.
			while (lastToken!=36 && lastToken!=-1) {
				// next must be a NAME_TOKEN
				assertEquals(lastToken, 2, true);
				// save property name and skip it.
				String propName = scanner.getText();
				lastToken = scanner.getToken();
				Object property = readProperty();
				
				unmarshaller.setProperty(object, propName, property);
				// did we read a comma?
				if (lastToken==22) {
					// skip ',' token
					lastToken = scanner.getToken();
				}
				else if (lastToken!=36) {
					assertEquals(lastToken, 22);
				}
			}
			// sanity checks
			assertEquals(lastToken, 36);
			lastToken = scanner.getToken(); // skip the ')' token
			
			return object;
		}
		
		// Without ':' the id is a reference, answered from the unmarshaller's index.
		Object object = unmarshaller.fetchObject(id);
		return object;									
	}

	/**
	 * The first token of the value picks its form: literal codes 11 to 16 or a '-' before a number
	 * give a value, an id gives an object definition or reference, and a type name starts a typed
	 * collection.
	 */
	private Object readProperty() throws IOException {
		assertEquals(lastToken, 42);
		lastToken = scanner.getToken(); // skip the property separator
		
		switch (lastToken) {
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
		case 16:
		case 52:
			return readValue();
		case 1:
			return readObject();
		case 3:
			return readCollection();
		default:
			throw new SyntaxError("valid property", 
					TokenCodes.toString(lastToken), 
					scanner.getLineNumber());
		}				
	}

	/**
	 * The type name before the bracket is the element type passed to the unmarshaller; '{' opens a
	 * set and '[' a list.
	 */
	private PureCollection<?> readCollection() throws IOException {
		String elemType = scanner.getText();
		lastToken = scanner.getToken(); // skip the type string
		
		switch (lastToken) {
		case 31:
			return readSet(elemType);
		case 33:
			return readList(elemType);
		default:
			throw new SyntaxError("LEFT_BRACK or LEFT_BRACE", 
					TokenCodes.toString(lastToken), scanner.getLineNumber());
		}
	}

	/**
	 * Elements are literals, objects or nested collections separated by commas; a comment before or
	 * after an element is skipped, a trailing comma is tolerated and "[]" yields an
	 * empty list.
	 */
	private PureList<?> readList(String elemType) throws IOException {
		PureList<?> list = unmarshaller.createList(elemType);
		lastToken = scanner.getToken(); // skip '[' token
		
		while (lastToken!=34 && lastToken!=-1) {
			if (lastToken==84) {
				lastToken = scanner.getToken(); // skip last comment
				continue; // the comment may be followed by the closing bracket
			}
			int savedToken = lastToken;
			switch (savedToken) {
			case 11:
			case 12:
			case 13:
			case 14:
			case 15:
			case 16:
			case 52:
				unmarshaller.addElement(list, readValue());
				break;
			case 1:
				unmarshaller.addElement(list, readObject());
				break;
			case 3:
				unmarshaller.addElement(list, readCollection());
				break;
			default:
				throw new SyntaxError("valid list element", 
						TokenCodes.toString(savedToken), scanner.getLineNumber());
			}
			if (lastToken==84) {
				lastToken = scanner.getToken(); // skip a comment after the element
			}
			if (lastToken==22) {
				lastToken = scanner.getToken(); // skip ',' token
			}
			else if (lastToken!=34) {
				assertEquals(lastToken, 22);
			}
		}
		assertEquals(lastToken, 34);
		lastToken = scanner.getToken(); // skip ']' token
		return list;
	}

	/**
	 * Same element rules as readList, but the set closes on '}'.
	 */
	private PureSet<?> readSet(String elemType) throws IOException {
		PureSet<?> set = unmarshaller.createSet(elemType);
		lastToken = scanner.getToken(); // skip '{' token
		
		while (lastToken!=32 && lastToken!=-1) {
			if (lastToken==84) {
				lastToken = scanner.getToken(); // skip last comment
				continue; // the comment may be followed by the closing bracket
			}
			int savedToken = lastToken;
			switch (savedToken) {
			case 11:
			case 12:
			case 13:
			case 14:
			case 15:
			case 16:
			case 52:
				unmarshaller.addElement(set, readValue());
				break;
			case 1:
				unmarshaller.addElement(set, readObject());
				break;
			case 3:
				unmarshaller.addElement(set, readCollection());
				break;
			default:
				throw new SyntaxError("valid list element", 
						TokenCodes.toString(savedToken), scanner.getLineNumber());
			}
			if (lastToken==84) {
				lastToken = scanner.getToken(); // skip a comment after the element
			}
			if (lastToken==22) {
				lastToken = scanner.getToken(); // skip ',' token
			}
			else if (lastToken!=32) {
				assertEquals(lastToken, 22);
			}
		}
		assertEquals(lastToken, 32);
		lastToken = scanner.getToken(); // skip '}' token
		
		return set;
	}

	/**
	 * The code and text are taken from the current literal token before advancing, and createValue
	 * turns that pair into the value object.
	 */
	private Object readValue() throws IOException {
		// by now we know what type to interpret
		// and create the right object type.
		// A negative number is scanned as '-' followed by the number.
		String sign = "";
		if (lastToken == 52) {
			sign = "-";
			lastToken = scanner.getToken(); // skip '-' token
		}
		int typeCode = lastToken;
		String valueText = sign + scanner.getText();
		
		Object value = unmarshaller.createValue(typeCode, valueText);
		
		lastToken = scanner.getToken();
		return value;
	}
}
