/*
 * Writes a Metamodel back out in the syntax MetamodelReader parses: a header with an optional
 * inherit clause, then each concept in braces with one property per line. The inherited indent
 * counter is raised around each nested block and lowered afterwards, and streamer.writeIndent
 * turns it into leading whitespace. Operation bodies are written by handing this writer to the
 * expression, which calls back into the ExpressionWriter methods.
 */
package remodel.io;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import remodel.expr.Expression;
import remodel.meta.Concept;
import remodel.meta.Metamodel;
import remodel.meta.Operation;
import remodel.meta.Property;
import remodel.meta.Variable;

/**
 * MetamodelWriter writes the metamodel on IO streams.
 */

public class MetamodelWriter extends ExpressionWriter
{
    public MetamodelWriter(File file) throws FileNotFoundException {
        super(file);
    }
    
    public MetamodelWriter(File file, String code) 
            throws FileNotFoundException, UnsupportedEncodingException {
        super(file, code);
    }

    /**
     * The type is taken straight from the expression or property rather than computed by the
     * writer.
     */
    @Override
    protected String typeOf(Expression expression) {
        return expression.getType();
    }

    @Override
    protected String typeOf(Property property) {
        return property.getType();
    }

    public void writeModel(Metamodel model) throws IOException
    {
        if (model.hasComment()) writeComment(model.getComment());
            
        streamer.write("metamodel ");
        streamer.write(model.getName());
        if (model.hasParent()) {
            streamer.write(" inherit ");
            streamer.write(model.getParent());
        }
        streamer.writeLine(" {");

        for (Concept concept : model.getConcepts()) {
            // Only concepts whose metasource is this model are written; concepts from any other
            // source are skipped.
            if (concept.getMetasource().equals(model)) {
                indent++;
                streamer.newLine();
                writeConcept(concept);
                indent--;
            }
        }

        // Blank line before the closing brace, matching the blank line written before each
        // concept.
        streamer.newLine();
        streamer.writeLine("}");
    }

    private void writeConcept(Concept concept) throws IOException {
        if (concept.hasComment()) writeComment(concept.getComment());
            
        streamer.writeIndent(indent);
        streamer.write("concept ");
        streamer.write(concept.getName());
        
        // The inherit clause comes from the resolved parent concept, so a concept whose parent is
        // not resolved is written without one.
        Concept parent = concept.getParentConcept();
        if (parent != null) {
            streamer.write(" inherit " + parent.getName());
        }
        streamer.writeLine(" {");
        
        for (Property property : concept.getProperties()) {
            indent++;
            // Executable properties are cast to Operation, so any property reporting isExecutable
            // must be an Operation or a ClassCastException follows.
            if (property.isExecutable()) {
                writeOperation((Operation) property);
            } else {
                writeProperty(property);
            }
            indent--;
        }
        
        streamer.writeIndent(indent);
        streamer.writeLine("}");        
    }

    private void writeProperty(Property property) throws IOException {
        streamer.writeIndent(indent);
        // getKind supplies the keyword; for MetamodelReader to read the output back, it must be
        // attribute, reference or component.
        streamer.write(property.getKind());
        streamer.write(" ");
        streamer.write(property.getName());
        streamer.write(" : ");
        streamer.writeLine(property.getType());
    }
    
    private void writeOperation(Operation operation) throws IOException {
        streamer.writeIndent(indent);
        streamer.write("operation ");
        streamer.write(operation.getName());        
        indent++;
        writeArguments(operation.getVariables());        
        indent--;        
        streamer.write(" : ");
        streamer.write(operation.getType());
        // The writer always emits both braces, although the reader treats the opening one as
        // optional.
        streamer.writeLine(" {");
        
        indent++;
        streamer.writeIndent(indent);
        Expression expression = operation.getExpression();
        // The body starts one level deeper than the operation line and ends with its own newline.
        expression.writeUsing(this);
        streamer.newLine();
        indent--;
        
        streamer.writeIndent(indent);
        streamer.writeLine("}");
    }

    private void writeArguments(List<Variable> arguments) throws IOException 
    {
        // No arguments produce no parentheses at all, which readArguments reads back as an empty
        // list.
        if (! arguments.isEmpty()) {
            streamer.write('(');

            // The flag is set after the first argument, so ", " comes before every later one: two
            // arguments give "(a : T, b : U)".
            boolean first = false;
            for (Variable argument : arguments) {
                if (first) streamer.write(", ");
                streamer.write(argument.getName());
                streamer.write(" : ");
                streamer.write(argument.getType());
                first = true;
            }

            streamer.write(')');
        }
    }
}
