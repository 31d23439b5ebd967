/*
 * Prints a transform as text on the stream and indentation level inherited from ExpressionWriter.
 * writeTransform writes an optional comment, a "transform name : group {" header, one "metamodel"
 * line per meta role, and then each rule. writeRule prints a rule's signature through
 * writeArguments and hands the rule body to the inherited expression printing through a visitor
 * call. The shared indent field is always raised and lowered in matching pairs, so each nested
 * block is printed one level deeper than its parent.
 */
package remodel.out;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import remodel.expr.Expression;
import remodel.meta.Property;
import remodel.meta.Rule;
import remodel.meta.Transform;
import remodel.meta.Variable;

/**
 * This class can be used for printing out a transform.
 */ 
public class TransformWriter extends ExpressionWriter {

    public TransformWriter(File file) throws FileNotFoundException {
        super(file);
    }
    
    public TransformWriter(File file, String encoding)
        throws FileNotFoundException, UnsupportedEncodingException {
        super(file, encoding);
    }
    
    /**
     * Both typeOf overrides answer with the qualified type, so the inherited writer prints
     * expression and property types fully qualified.
     */
    @Override
    protected String typeOf(Expression expression) {
        return expression.getQualifiedType();
    }
    
    @Override
    protected String typeOf(Property property) {
        return property.getQualifiedType();
    }
    
    public void writeTransform(Transform transform) throws IOException {
        if (transform.hasComment()) {
            writeComment(transform.getComment());
        }
        // Write the header.
        streamer.write("transform ");
        streamer.write(transform.getName());
        streamer.write(" : ");
        streamer.write(transform.getGroup());
        streamer.write(" ");
        streamer.writeLine("{");
        // Raised once for the whole body, so metamodel lines and rules print one level inside the
        // braces; it is lowered again just before the closing "}".
        indent++;
        // Print out all metaroles.
        streamer.newLine();
        for (String role : transform.getMetaRoles()) {
            streamer.writeIndent(indent);
            streamer.write("metamodel ");
            streamer.write(role);
            streamer.write(" : ");
            streamer.writeLine(transform.getMetaRole(role));
        }
        // Print out each rule with an emptyline in between.
        for (Rule rule : transform.getRules()) {
            // The blank line is written before every rule, so it also separates the metamodel
            // block from the first rule.
            streamer.newLine();
            writeRule(rule);
        }
        // Write the end of body.
        indent--;
        streamer.newLine();
        streamer.writeLine("}");
    }

    private void writeRule(Rule rule) throws IOException {
        if (rule.hasComment()) {
            writeComment(rule.getComment());
        }
        streamer.writeIndent(indent);
        streamer.write(rule.getKind());
        streamer.write(" ");
        streamer.write(rule.getName());
        // Raised only around the arguments: wrapped argument lines use indent + 1, which puts them
        // two levels past the rule line.
        indent++;
        writeArguments(rule.getArguments());
        indent--;
        streamer.write(" : ");
        streamer.write(rule.getQualifiedType());
        streamer.write(" ");
        streamer.writeLine("{");
        indent++;
        streamer.writeIndent(indent);
        Expression body = rule.getExpression();
        // The body prints itself by visiting this writer, starting at the indentation written just
        // above; the newline ends its last line before the closing brace.
        body.receive(this);
        streamer.newLine();
        indent--;
        streamer.writeIndent(indent);
        streamer.writeLine("}");
    }

    private void writeArguments(List<Variable> arguments) throws IOException {
        streamer.write('(');
        boolean first = true;
        int count = 0;
        // Write out each argument, starting a new line before every
        // third argument.
        for (Variable argument : arguments) {
            if (!first) {
                streamer.write(", ");
            }
            // With five arguments, count reaches 3 at the third, so a line break comes before it
            // and count resets to 0. The next break comes before the sixth. The ", " stays at the
            // end of the previous line.
            count++;
            if (count > 2) {
                streamer.newLine();
                streamer.writeIndent(indent + 1);
                count = 0;
            }
            streamer.write(argument.getName());
            streamer.write(" : ");
            streamer.write(argument.getQualifiedType());
            first = false;
        }
        // Close with a ')' on the last argument line.
        streamer.write(')');
    }
    
}
