/*
 * Parses a model instance file into a Model whose root is an object graph built by the
 * Unmarshaller. readModel reads the header and one root object. readObject, readProperty,
 * readCollection, readList, readSet and readValue then recurse over nested values. They share
 * lastToken like the other readers: each is entered on the first token of its construct and leaves
 * lastToken on the token after it. An object is written once in full, with an identifier and a
 * type, and may then be referenced elsewhere by that identifier alone, which the Unmarshaller
 * resolves.
 */
package remodel.io;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import remodel.meta.Comment;
import remodel.meta.Model;
import remodel.util.PureCollection;
import remodel.util.PureList;
import remodel.util.PureSet;

public class ModelReader extends AbstractReader implements TokenCodes
{
    /**
     * Field initializers run after the superclass constructor, so the Unmarshaller receives
     * whatever scanner the AbstractReader constructor has stored.
     */
    private Unmarshaller unmarshaller = new Unmarshaller(scanner);

    public ModelReader(File file) throws FileNotFoundException {
        super(file);
    }

    public ModelReader(File file, String code) throws FileNotFoundException, UnsupportedEncodingException {
        super(file, code);
    }
    
    /**
     * Expects [comment] "model" <name> ":" <Type> "{" <object> "}" and then end of input; the
     * leading comment is kept as the model's history.
     */
    @SuppressWarnings("unchecked")
    public <T> Model<T> readModel() throws IOException 
    {
        lastToken = scanner.getToken();
        
        Comment revision = null; 
        if (lastToken == COMMENT) {
            revision = new Comment(scanner.getText());
            lastToken = scanner.getToken();
        }
        assertEquals(lastToken, KW_MODEL);
        lastToken = scanner.getToken();
        assertEquals(lastToken, SYMBOL);
        String name = scanner.getText();        
        lastToken = scanner.getToken();
        assertEquals(lastToken, COLON);
        lastToken = scanner.getToken();
        assertEquals(lastToken, TYPE);
        String type = scanner.getText();
        lastToken = scanner.getToken();
        
        // Create new model
        Model<T> model = new Model<T>(name, type);
        
        // Set the metamodel reference
        unmarshaller.setMetaPrefix(settings.getMetaPackage(type));
        
        // Process {...}
        assertEquals(lastToken, LEFT_BRACE);
        lastToken = scanner.getToken();
        // The meta prefix set above is already in place for this first readObject, and so for
        // every createObject call in the file. The cast to T is unchecked under erasure and cannot
        // fail here; a root of the wrong type only surfaces where the caller uses it.
        T root = (T) readObject();
        assertEquals(lastToken, RIGHT_BRACE);
        lastToken = scanner.getToken();
        assertEquals(lastToken, EOF);
        
        // Update model
        model.setRoot(root);
        model.setHistory(revision);
        
        return model;
    }

    /**
     * <object> ::= <id> ":" <Type> "(" [<name> "=" <value> {"," <name> "=" <value>}] ")" defines
     * an object, and a bare <id> refers to one. <id> is the token code 1, which the scanner gives
     * to a lower-case letter followed only by digits, such as n1.
     */
    private Object readObject() throws IOException 
    {
        // Skip comment, if any
        if (lastToken == COMMENT) lastToken = scanner.getToken();
        
        // object identifier token
        assertEquals(lastToken, 1);
        String symbol = scanner.getText();
        
        lastToken = scanner.getToken();
        // A colon after the identifier marks a definition; without it the identifier is a
        // reference.
        if(lastToken == COLON) {
            lastToken = scanner.getToken();
            assertEquals(lastToken, TYPE);
            String type = scanner.getText();
            lastToken = scanner.getToken();
            // The new object is stored under its identifier before its properties are read, so a
            // value nested inside it can refer back to it, as in "n1 : T(self = n1)".
            Object object = unmarshaller.storeObject(symbol,
                    unmarshaller.createObject(type));
            assertEquals(lastToken, LEFT_PAREN);
            lastToken = scanner.getToken();
            // A comma continues with the next property. After the last one only ")" may follow,
            // and a trailing comma before it is accepted.
            while(lastToken != RIGHT_PAREN && lastToken != EOF) {
                assertEquals(lastToken, SYMBOL, true);
                String name = scanner.getText();
                lastToken = scanner.getToken();
                Object value = readProperty();
                unmarshaller.setProperty(object, name, value);
                if(lastToken == COMMA) {
                    lastToken = scanner.getToken();
                    continue;
                } else if (lastToken != RIGHT_PAREN) {
                    assertEquals(lastToken, COMMA);
                }
            }            
            assertEquals(lastToken, RIGHT_PAREN);
            lastToken = scanner.getToken();
            return object;
        } else {
            // A reference is resolved by the Unmarshaller at this point in the reading, not after
            // the whole file has been read.
            return unmarshaller.fetchObject(symbol);
        }
    }

    /**
     * Every property value is introduced by "=". Identifiers give objects, a type name gives a
     * collection, and literal tokens, or a minus before a number, give plain values.
     */
    private Object readProperty() throws IOException 
    {
        assertEquals(lastToken, EQ_OP);
        lastToken = scanner.getToken();
        switch(lastToken) {
        case 1:
            return readObject();
        case TYPE:
            return readCollection();
        case INTEGER:
        case DECIMAL:
        case BOOLEAN:
        case CHARACTER:
        case TEXT:
        case NULL:
        case SUB_OP:
            return readValue();
        default:
            throw new SyntaxError("valid property",
                    TokenCodes.toString(lastToken),
                    scanner.getLineNumber());
        }
    }

    /**
     * A collection is its type name followed by "[" for a list or "{" for a set; the name is
     * passed to the Unmarshaller to create the container.
     */
    private PureCollection<?> readCollection() throws IOException {
        String symbol = scanner.getText();
        lastToken = scanner.getToken();
        switch(lastToken) {
        case LEFT_BRACK:
            return readList(symbol);
        case LEFT_BRACE:
            return readSet(symbol);
        default:
            throw new SyntaxError("LEFT_BRACK or LEFT_BRACE",
                    TokenCodes.toString(lastToken),
                    scanner.getLineNumber());
        }
    }

    /**
     * Elements may be objects, nested collections or literals, separated by commas, with a
     * trailing comma allowed; comment tokens are skipped before and after each element.
     */
    private PureList<?> readList(String type) throws IOException 
    {
        PureList<?> list = unmarshaller.createList(type);
        lastToken = scanner.getToken();
        while(lastToken != RIGHT_BRACK && lastToken != EOF) {
            
            // Skip comment, if any; it may be followed by the closing bracket
            if (lastToken == COMMENT) { lastToken = scanner.getToken(); continue; }
            
            switch(lastToken) {
            case 1:
                unmarshaller.addElement(list, readObject());
                break;
            case TYPE:
                unmarshaller.addElement(list, readCollection());
                break;
            case INTEGER:
            case DECIMAL:
            case BOOLEAN:
            case CHARACTER:
            case TEXT:
            case NULL:
            case SUB_OP:
                unmarshaller.addElement(list, readValue());
                break;
            default:
                throw new SyntaxError("valid list element",
                        TokenCodes.toString(lastToken),
                        scanner.getLineNumber());
            }
            
            if (lastToken == COMMENT) lastToken = scanner.getToken();
            if(lastToken == COMMA) {
                lastToken = scanner.getToken();
                continue;
            } else if (lastToken != RIGHT_BRACK) {
                assertEquals(lastToken, COMMA);
            }
        }
        assertEquals(lastToken, RIGHT_BRACK);
        lastToken = scanner.getToken();
        return list;
    }

    /**
     * Mirrors readList with braces and a PureSet; only the container and the closing token differ.
     */
    private PureSet<?> readSet(String type) throws IOException 
    {
        PureSet<?> set = unmarshaller.createSet(type);
        lastToken = scanner.getToken();
        while(lastToken != RIGHT_BRACE && lastToken != EOF) {
            
            // Skip comment, if any; it may be followed by the closing bracket
            if (lastToken == COMMENT) { lastToken = scanner.getToken(); continue; }
            
            switch(lastToken) {
            case 1:
                unmarshaller.addElement(set, readObject());
                break;
            case TYPE:
                unmarshaller.addElement(set, readCollection());
                break;
            case INTEGER:
            case DECIMAL:
            case BOOLEAN:
            case CHARACTER:
            case TEXT:
            case NULL:
            case SUB_OP:
                unmarshaller.addElement(set, readValue());
                break;
            default:
                throw new SyntaxError("valid list element",
                        TokenCodes.toString(lastToken),
                        scanner.getLineNumber());
            }
            
            if (lastToken == COMMENT) lastToken = scanner.getToken();
            if(lastToken == COMMA) {
                lastToken = scanner.getToken();
                continue;
            } else if (lastToken != RIGHT_BRACE) {
                assertEquals(lastToken, COMMA);
            }
        }
        assertEquals(lastToken, RIGHT_BRACE);
        lastToken = scanner.getToken();
        return set;
    }
    
    /**
     * The token code and raw text are handed over together so createValue can convert by kind. For
     * TEXT and CHARACTER the text lacks its quotes, and for BOOLEAN and NULL it is the keyword
     * itself.
     */
    private Object readValue() throws IOException
    {
        // A negative number arrives as SUB_OP followed by the number.
        String sign = "";
        if (lastToken == SUB_OP) {
            sign = "-";
            lastToken = scanner.getToken();
        }
        int token = lastToken;
        String text = sign + scanner.getText();
        Object value = unmarshaller.createValue(token, text);
        // Advance only after the text is taken, since getToken replaces it.
        lastToken = scanner.getToken();
        return value;
    }
    
}
