/*
 * Parses a metamodel file into a Metamodel of Concepts whose properties are attributes,
 * references, components and operations, then type-checks the operation bodies. readMetamodel
 * drives the grammar top-down: optional comment, header token and name, optional parent, then
 * concepts in braces, each holding properties, with operation bodies read through the inherited
 * expression methods. A parent named after the extends token is loaded from its own file by a
 * nested reader before any of this file's concepts are read, and type checking runs only once the
 * whole file has been accepted.
 */
package remodel.in;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import remodel.expr.Expression;
import remodel.meta.Attribute;
import remodel.meta.Comment;
import remodel.meta.Component;
import remodel.meta.Concept;
import remodel.meta.Metamodel;
import remodel.meta.Operation;
import remodel.meta.Property;
import remodel.meta.Reference;
import remodel.meta.Variable;

/**
 * This reader reads a metamodel from a File.
 * It creates Metamodel, Concept, Property and Expression
 * instances using {@link ModelScanner}.
 */
public class MetamodelReader extends ExpressionReader {
	
	public MetamodelReader(File file) throws FileNotFoundException {
		super(file);
	}

	public MetamodelReader(File file, String encoding) 
			throws FileNotFoundException, UnsupportedEncodingException {
		super(file, encoding);
	}

	public Metamodel readMetamodel() throws IOException {
		// The first token is fetched here because every read method expects lastToken to already
		// hold its current token.
		lastToken = scanner.getToken();
		Comment comment = readComment();
		
		assertEquals(lastToken, 72);
		lastToken = scanner.getToken();
		assertEquals(lastToken, 3);
		
		Metamodel overview = new Metamodel(scanner.getText());
		overview.setComment(comment);

		// skip metamodel name
		lastToken = scanner.getToken();
		
		// is the name followed by a 'extends' token?
		if (lastToken==74) {
			// skip the 'extends' token.
			lastToken = scanner.getToken();
			// we expect a type name
			assertEquals(lastToken, 3);
			// set the parent metamodel 
			overview.setParent(scanner.getText());
			// skip parent metamodel name
			lastToken = scanner.getToken();
			// read all parent concepts into our metamodel
			addParentOf(overview);
		}
		
		assertEquals(lastToken, 31);
		lastToken = scanner.getToken(); // skip the '{' token
		
		// we expect a series of concept declarations
		while (lastToken!=32 && lastToken!=-1) {
			// read concept declaration
			Concept concept = readConcept();
			// and add it to our metamodel
			overview.addConcept(concept);
		}
		// If input ends before '}', the loop exits on -1 and this check raises SyntaxError; the
		// check after it rejects anything following the brace.
		assertEquals(lastToken, 32);
		lastToken = scanner.getToken(); // skip the '}' token
		assertEquals(lastToken, -1);
		
		// perform type-checking
		typeCheck(overview);
		return overview;
	}

	/**
	 * The parent named Base is looked up as meta/Base.met, a relative path resolved against the
	 * working directory, and read by a fresh MetamodelReader that try-with-resources closes even
	 * when parsing fails. That parent is fully parsed and type-checked, and its own parent loaded
	 * the same way, before addMetamodel merges it.
	 */
	private void addParentOf(Metamodel metamodel) throws IOException {
		String metaName = metamodel.getParent();
		File dir = new File("meta/");
		File file = new File(dir, metaName+".met");
		try (MetamodelReader metareader = new MetamodelReader(file)) {
			Metamodel parent = metareader.readMetamodel();
			metamodel.addMetamodel(parent);
		}
	}
	
	/**
	 * Returns null when the current token is not a comment, so undocumented elements get a null
	 * comment; at most one comment token is taken.
	 */
	protected Comment readComment() throws IOException {
		if (lastToken==84) {
			// get text before skipping comment token
			String text = scanner.getText();
			// and then skip the token
			lastToken = scanner.getToken();
			return new Comment(text);
		}
		return null;
	}

	/**
	 * Follows the same shape as the metamodel header: optional comment, token 75, type name,
	 * optional extends and parent name, then properties until '}'; the parent is stored as a name
	 * only.
	 */
	protected Concept readConcept() throws IOException {
		Comment comment = readComment();		
		assertEquals(lastToken, 75);
		lastToken = scanner.getToken();
		assertEquals(lastToken, 3);
		Concept concept = new Concept(scanner.getText());
		concept.setComment(comment);
		
		// skip concept name
		lastToken = scanner.getToken();
		
		// is the name followed by a 'extends' token?
		if (lastToken==74) {
			// skip the 'extends' token.
			lastToken = scanner.getToken();
			// we expect a type name
			assertEquals(lastToken, 3);
			// set the parent class in our concept
			concept.setParent(scanner.getText());
			// skip super class name
			lastToken = scanner.getToken();
		}
		
		assertEquals(lastToken, 31);
		lastToken = scanner.getToken(); // skip the '{' token
		
		while (lastToken!=32 && lastToken!=-1) {
			// read next property declaration
			Property property = readProperty();
			// and add to our concept
			concept.addProperty(property);
		}
		// we expect a closing brace
		assertEquals(lastToken, 32);
		lastToken = scanner.getToken(); // skip the '}' token
		
		return concept;
	}

	/**
	 * The keyword token picks the property kind; any other token raises SyntaxError naming it.
	 */
	protected Property readProperty() throws IOException {
		switch (lastToken) {
		case 76:
			return readAttribute();
		case 77:
			return readReference();
		case 78:
			return readComponent();
		case 79: 
			return readOperation();
		default:
			throw new SyntaxError("any property", 
					TokenCodes.toString(lastToken), 
					scanner.getLineNumber());
		}
	}
	
	/**
	 * Attributes, references and components share one shape, keyword, name, ':' and type, with the
	 * name allowed to be a keyword; only the created class differs.
	 */
	protected Attribute readAttribute() throws IOException {
		lastToken = scanner.getToken(); // skip 'attribute' token
		assertEquals(lastToken, 2, true);
		String propName = scanner.getText();
		
		// skip name of attribute
		lastToken = scanner.getToken();
		assertEquals(lastToken, 21);
		lastToken = scanner.getToken(); // skip ':' token
		String propType = readTypeName();
		return new Attribute(propName, propType);
	}

	protected Reference readReference() throws IOException {
		lastToken = scanner.getToken(); // skip 'reference' token
		assertEquals(lastToken, 2, true);
		String propName = scanner.getText();
		
		// skip name of reference
		lastToken = scanner.getToken();
		assertEquals(lastToken, 21);
		lastToken = scanner.getToken(); // skip ':' token
		String propType = readTypeName();
		return new Reference(propName, propType);
	}

	protected Property readComponent() throws IOException {
		lastToken = scanner.getToken(); // skip 'component' token
		assertEquals(lastToken, 2, true);
		String propName = scanner.getText();
		
		// skip name of component
		lastToken = scanner.getToken(); 
		assertEquals(lastToken, 21);
		lastToken = scanner.getToken(); // skip ':' token
		String propType = readTypeName();
		return new Component(propName, propType);
	}

	protected Operation readOperation() throws IOException {
		lastToken = scanner.getToken(); // skip 'operation' token
		assertEquals(lastToken, 2, true);
		String opName = scanner.getText();
		
		// skip name of operation
		lastToken = scanner.getToken();
		// read argument list
		List<Variable> arguments = readArguments();
		assertEquals(lastToken, 21);
		lastToken = scanner.getToken(); // skip ':' token
		String resultType = readTypeName();
		// readTypeName already consumes a '{' that is not followed by '}', so the brace opening
		// the body is often gone by now and this skips one only if it is still pending.
		if (lastToken==31) {
			lastToken = scanner.getToken(); // skip '{' token, if any
		}
		// The body ends on '}', a closing token, so readExpression stops exactly there.
		Expression expr = readExpression(); // read body expression

		assertEquals(lastToken, 32);
		lastToken = scanner.getToken(); // skip '}' token 
		
		Operation operation = new Operation(opName, resultType);
		operation.addArguments(arguments);
		operation.addExpression(expr);
		
		return operation;
	}

	/**
	 * Without '(' the operation gets an empty list; entries are name ':' type separated by commas,
	 * and a comma before ')' is tolerated because the loop rechecks for ')'.
	 */
	private List<Variable> readArguments() throws IOException {
		List<Variable> list = new ArrayList<Variable>();
		if (lastToken==35) {
			lastToken = scanner.getToken(); // skip '(' token
			
			while (lastToken!=36 && lastToken!=-1) {
				Variable variable = readVariable();
				list.add(variable);
				// did we read a comma?
				if (lastToken==22) {
					lastToken = scanner.getToken(); // skip ',' token
				}
				else {
					assertEquals(lastToken, 36);
				}
			}
			// sanity check
			assertEquals(lastToken, 36);
			lastToken = scanner.getToken(); // skip ')' token
		}
		return list;
	}
	
	private Variable readVariable() throws IOException {
		assertEquals(lastToken, 2, true);
		String argName = scanner.getText();
		// skip argument name
		lastToken = scanner.getToken();
		assertEquals(lastToken, 21);
		lastToken = scanner.getToken(); // skip ':' token
		String argType = readTypeName();
		return new Variable(argName, argType);
	}
	
	/**
	 * Perform one-pass static type checking.
	 * @throws SemanticError if an operation body fails the type check
	 */
	protected void typeCheck(Metamodel metamodel) throws SemanticError {
		// One TypeChecker is shared by all operations of a concept, and only executable properties
		// are visited; the cast assumes every executable property is an Operation.
		for (Concept concept : metamodel.getConcepts()) {
			TypeChecker checker = new TypeChecker();
			for (Property property : concept.getProperties()) {
				if (property.isExecutable()) {
					Operation operation = (Operation) property;
					Expression expr = operation.getExpression();
					checker.visitRootExpression(expr);
				}
			}
		}
	}
}
