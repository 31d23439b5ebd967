/*
 * Parses a metamodel source file into a Metamodel by recursive descent over tokens from the
 * inherited scanner. readModel reads the header and loops over concepts. Each concept loops over
 * its properties, and readProperty chooses attribute, reference, component or operation by the
 * keyword in front. Every method relies on the shared lastToken field: on entry it holds the first
 * token of the construct to read, and on exit the first token after it, so no method may read past
 * its own construct. A parent named after inherit is parsed first by a second reader and added to
 * the model.
 */
package remodel.io;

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

public class MetamodelReader extends ExpressionReader
{
    public MetamodelReader(File file) throws FileNotFoundException {
        super(file);
    }

    public MetamodelReader(File file, String code) throws FileNotFoundException, UnsupportedEncodingException {
        super(file, code);
    }

    /**
     * Reads exactly one metamodel per file: [comment] "metamodel" <type> ["inherit" <type>] "{"
     * <concept>* "}" followed by end of input. The first token is fetched here, so this must be
     * the first call on a fresh reader.
     */
    public Metamodel readModel() throws IOException {
        lastToken = scanner.getToken();
        
        Comment comment = null;
        // A comment before the keyword belongs to the metamodel itself; a comment in front of a
        // concept is picked up by readConcept instead.
        if (lastToken == COMMENT) {
            comment = new Comment(scanner.getText());
            lastToken = scanner.getToken();
        }
                
        assertEquals(lastToken, KW_METAMODEL);
        lastToken = scanner.getToken();
        assertEquals(lastToken, TYPE);
        Metamodel model = new Metamodel(scanner.getText());
        model.setComment(comment);
        lastToken = scanner.getToken();
        
        if (lastToken == KW_INHERIT) {
            lastToken = scanner.getToken();
            assertEquals(lastToken, TYPE);
            model.setParent(scanner.getText());
            lastToken = scanner.getToken();
            // The parent is loaded as soon as its name is read, before any concept of this model,
            // so a parent file that fails to parse aborts this one too. The parent may itself
            // inherit, which loads its own parent in turn.
            Metamodel parent = readMetamodel(model.getParent());
            model.addMetamodel(parent);
        }
        
        assertEquals(lastToken, LEFT_BRACE);
        lastToken = scanner.getToken();
        
        // Stopping on EOF as well as on the closing brace keeps a missing brace from looping
        // forever; the assertEquals below then reports it. Each readConcept pass consumes at least
        // the concept keyword or throws, so the loop always advances.
        while(lastToken != RIGHT_BRACE && lastToken != EOF) {
            Concept concept = readConcept();
            model.addConcept(concept);
        }

        assertEquals(lastToken, RIGHT_BRACE);
        lastToken = scanner.getToken();
        // Anything after the closing brace, even a second metamodel, is rejected here.
        assertEquals(lastToken, EOF);

        return model;
    }

    /**
     * <parent metamodel> ::= <type>
     */
    private Metamodel readMetamodel(String parentName)
            throws IOException {
        // The parent is looked up as meta/<Name>.met relative to the process working directory,
        // not to the file being read; for "inherit Base" the path is meta/Base.met.
        File dir = new File("meta/");
        File file = new File(dir, parentName + ".met");
        // The nested reader parses independently with its own scanner and lastToken, and
        // try-with-resources closes it even when parsing throws.
        try (MetamodelReader metaModel = new MetamodelReader(file)) {
            return metaModel.readModel();
        }
    }

    /**
     * <concept> ::= [<comment>] "concept" <type> [ "inherit" <parent> ] "{"
     * <property>* "}"
     */
    private Concept readConcept() throws IOException {
        // A leading comment is attached to the concept that follows it.
        Comment comment = null;
        if (lastToken == COMMENT) {
            comment = new Comment(scanner.getText());
            lastToken = scanner.getToken();
        }
        assertEquals(lastToken, KW_CONCEPT);
        lastToken = scanner.getToken();
        assertEquals(lastToken, TYPE);
        
        Concept concept = new Concept(scanner.getText());
        concept.setComment(comment);
        lastToken = scanner.getToken();
        
        // Only the parent concept's name is stored; nothing here checks that such a concept
        // exists.
        if(lastToken == KW_INHERIT) {
            lastToken = scanner.getToken();
            assertEquals(lastToken, TYPE);
            concept.setParent(scanner.getText());
            lastToken = scanner.getToken();
        }
        
        assertEquals(lastToken, LEFT_BRACE);
        lastToken = scanner.getToken();
        
        while(lastToken != RIGHT_BRACE && lastToken != EOF) {
            Property property = readProperty();
            concept.addProperty(property);
        }
        
        assertEquals(lastToken, RIGHT_BRACE);
        lastToken = scanner.getToken();
        
        return concept;
    }

    /**
     * <property> ::= <attribute> | <reference> | <component> | <operation>
     */
    private Property readProperty() throws IOException{
        // Each property reader is entered with lastToken still on its keyword and consumes that
        // keyword itself. Any token that is not one of the four keywords raises SyntaxError with
        // the scanner's current line.
        switch(lastToken) {
        case KW_ATTRIBUTE:
            return readAttribute();
        case KW_REFERENCE:
            return readReference();
        case KW_COMPONENT:
            return readComponent();
        case KW_OPERATION:
            return readOperation();
        default:
            throw new SyntaxError("any property", 
                    TokenCodes.toString(lastToken),
                    scanner.getLineNumber());
        }
    }
    
    /**
     * <attribute> ::= "attribute" <identifier> ":" <type>
     */
    private Attribute readAttribute() throws IOException {
        // Step past the attribute keyword; the name must follow directly.
        lastToken = scanner.getToken();
        assertEquals(lastToken, SYMBOL, true);
        String name = scanner.getText();
        lastToken = scanner.getToken();
        assertEquals(lastToken, COLON);
        lastToken = scanner.getToken();
        // readTypeName leaves lastToken past the type, so the loop in readConcept next sees
        // another keyword or the closing brace.
        String type = readTypeName();
        return new Attribute(name, type);
    }

    /**
     * <reference> ::= "reference" <identifier> ":" <type>
     */
    private Reference readReference() throws IOException {
        // Same token sequence as readAttribute and readComponent; only the resulting Property
        // class differs, so the three readers must change together if the syntax does.
        lastToken = scanner.getToken();
        assertEquals(lastToken, SYMBOL, true);
        String name = scanner.getText();
        lastToken = scanner.getToken();
        assertEquals(lastToken, COLON);
        lastToken = scanner.getToken();
        String type = readTypeName();
        return new Reference(name, type);
    }

    /**
     * <component> ::= "component" <identifier> ":" <type>
     */
    private Property readComponent() throws IOException 
    {
        lastToken = scanner.getToken();
        assertEquals(lastToken, SYMBOL, true);
        String name = scanner.getText();
        lastToken = scanner.getToken();
        assertEquals(lastToken, COLON);
        lastToken = scanner.getToken();
        String type = readTypeName();
        return new Component(name, type);
    }

    /**
     * <operation> ::= "operation" <identifier> <arguments> ":" <type> ["{"] <expression> "}"
     */
    private Operation readOperation() throws IOException 
    {
        lastToken = scanner.getToken(); 
        assertEquals(lastToken, SYMBOL, true);
        String name = scanner.getText();
        
        // Advance past the name so readArguments sees either "(" or, for an operation without
        // parameters, the colon.
        lastToken = scanner.getToken(); 
        List<Variable> arguments = readArguments();
        
        assertEquals(lastToken, COLON);
        lastToken = scanner.getToken();
        String type = readTypeName();
        
        // The opening brace is optional, but the closing brace checked below is always required,
        // so "operation f : T { e }" and "operation f : T e }" parse the same.
        if (lastToken == LEFT_BRACE) lastToken = scanner.getToken();
        Expression expression = readExpression();
        assertEquals(lastToken, RIGHT_BRACE);
        
        lastToken = scanner.getToken();
        Operation operation = new Operation(name, type);
        
        // Arguments are added in source order, before the body expression.
        for(Variable argument : arguments) operation.addVariable(argument);
        operation.addExpression(expression);
        
        return operation;
    }

    /**
     * <arguments> ::= "(" [ <argument> {"," <argument> }* ] ")"
     */
    private List<Variable> readArguments() throws IOException 
    {
        List<Variable> arguments = new ArrayList<Variable>();
        
        // Without an opening parenthesis nothing is consumed and the list is empty; "()" also
        // gives an empty list.
        if (lastToken == LEFT_PAREN) {
            lastToken = scanner.getToken();
            
            while(lastToken != RIGHT_PAREN && lastToken != EOF) {
                Variable argument = readVariable();
                arguments.add(argument);
                
                // After a comma the loop condition is checked again, so a trailing comma before
                // ")" is accepted; any other token after an argument fails the inner assertEquals.
                if (lastToken == COMMA) {
                    lastToken = scanner.getToken();
                    continue;
                } else {
                    assertEquals(lastToken, RIGHT_PAREN);
                    break;
                }
            }
        
            // Eat the right parenthese
            assertEquals(lastToken, RIGHT_PAREN);
            lastToken = scanner.getToken();
        }
        
        return arguments;
    }

    /**
     * <argument> ::= <identifier> ":" <type>
     */
    private Variable readVariable() throws IOException {
        // Unlike the property readers, this expects lastToken to be on the name already, because
        // readArguments has consumed the parenthesis or comma before it.
        assertEquals(lastToken, SYMBOL, true);
        String name = scanner.getText();
        lastToken = scanner.getToken();
        assertEquals(lastToken, COLON);
        lastToken = scanner.getToken();
        String type = readTypeName();
        return new Variable(name, type);
    }
}
