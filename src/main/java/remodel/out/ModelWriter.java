package remodel.out;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import remodel.meta.Comment;
import remodel.meta.Model;
import remodel.util.PureCollection;

/**
 * This class can be used for printing out a model.
 */ 
public class ModelWriter extends AbstractWriter {

    /**
     * Opens the output for the given file; a missing or unopenable file fails here with
     * FileNotFoundException before anything is written.
     */
    public ModelWriter(File file) throws FileNotFoundException {
        super(file);
    }
    
    public ModelWriter(File file, String encoding)
        throws FileNotFoundException, UnsupportedEncodingException {
        super(file, encoding);
    }
    
    // Marshaller instance for retrieving the properties.
    private Marshaller marshaller = new Marshaller();
    
    /* Flag indicating that the preceding write action closed the description
     * of a newly written node. When it is set, the next closing bracket is
     * written on a new line at the current indentation. */
    private boolean nodeClosed;
    
    /**
     * Prints out the specified model.
     * @throws IOException encapsulating a problem of producing output
     */
    public void writeModel(Model<?> model) throws IOException {
        // If there is history recorded, print it out as comment.
        if (model.hasHistory()) {
            writeHistory(model.getHistory());
        }
        // Write the name, type and begin of body.
        streamer.write("model ");
        streamer.write(model.getName());
        streamer.write(" : ");
        streamer.write(model.getType());
        streamer.write(' ');
        streamer.write("{");
        // Write out the root node.
        indent++;
        // The root is written through writeObject, so it receives a reference and is registered
        // like every other node; later references to it print only that reference.
        writeObject(model.getRoot());
        // Write out the end of body.
        indent--;
        // The root's closing parenthesis leaves the line open, so the body's closing brace is put
        // on a fresh line at the outer indentation.
        streamer.newLine();
        streamer.writeLine("}");
    }

    private void writeHistory(Comment history) throws IOException {
        // Write each history line as a comment.
        for (String line : history.getLines()) {
            // Each history line becomes its own comment line; an empty history still writes the
            // blank separator line below.
            streamer.writeLine("# " + line);
        }
        streamer.newLine();
    }
    
    private void writeObject(Object node) throws IOException {
        // A null reference means the node has not been written yet; a non-null one means it has,
        // and that reference is printed instead, so shared or cyclic nodes are written at most
        // once.
        String reference = marshaller.fetchID(node);
        if (reference == null) {
            // Fetch the type before registering the reference.
            String type = marshaller.getTypeName(node);
            // Register a new reference for the node.
            reference = marshaller.createID(type);
            // The stored reference is the one used from here on, so the value returned by storeID
            // is kept rather than the one from createID.
            reference = marshaller.storeID(node, reference);
            // Node is new, so write out its contents.
            streamer.newLine();
            streamer.writeIndent(indent);
            streamer.write(reference);
            streamer.write(" : ");
            streamer.write(type);
            streamer.write('(');
            nodeClosed = false;
            writeProperties(node);
            // When the last thing written inside the node was itself a closed child node, the
            // closing parenthesis goes on its own line at this node's indentation; after a plain
            // value it stays on the same line.
            if (nodeClosed) {
                streamer.newLine();
                streamer.writeIndent(indent);
            }
            streamer.write(')');
            // Tells the enclosing writer that a full node description just ended, so its own
            // closing bracket moves to a new line.
            nodeClosed = true;
        }
        else {
            // The node is already written out, so just print the reference.
            streamer.write(reference);
            // A bare reference is inline text, so the enclosing bracket may stay on the same line.
            nodeClosed = false;
        }
    }

    private void writeProperties(Object node) throws IOException {
        boolean first = true;
        // Inspect each property of the node.
        for (String name : marshaller.getPropertyNames(node)) {
            Object value = marshaller.getProperty(node, name);
            // In case of reference to nil, skip the property.
            if (marshaller.isIgnorable(value)) {
                continue;
            }
            // Separate names and values, except the first time.
            if (!first) {
                streamer.write(", ");
            }
            streamer.write(name);
            streamer.write(" = ");
            if (marshaller.isAttribute(value)) {
                // For attribute values, just print out the value.
                writeValue(value);
            }
            else if (marshaller.isCollection(value)) {
                // For collection values, print it out in its own way.
                writeCollection((PureCollection) value);
            }
            else {
                // For node values, print out objects as references, and
                // at most once per node; that is, check whether object has been
                // printed.
                // Increase indentation for child node.
                indent++;
                writeObject(value);
                // Set indentation back to parent value.
                indent--;
            }
            // Only cleared once a property is actually written, which keeps separators correct
            // around skipped properties.
            first = false;
        }
    }

    private void writeCollection(PureCollection<?> collection) throws IOException {
        // Get type, and modify it for each collection type.
        String typeName = marshaller.getTypeName(collection);
        // The type name is split into everything but its last character, written before the
        // elements, and that last character, written after them. A name of length 0 throws here.
        String typeHeader = typeName.substring(0, typeName.length() - 1);
        char typeTrailer = typeName.charAt(typeName.length() - 1);
        streamer.write(typeHeader);
        boolean first = true;
        for (Object elem : collection) {
            // Separate elements, except the first time.
            if (!first) {
                streamer.write(", ");
                // A separator continues the current line, so a node closed before it no longer
                // forces the next bracket onto a new line.
                nodeClosed = false;
            }
            first = false;
            // Print each attribute value as is, but print out nodes one by one.
            if (marshaller.isAttribute(elem)) {
                writeValue(elem);
            }
            else {
                indent++;
                if (marshaller.isCollection(elem)) {
                    writeCollection((PureCollection<?>) elem);
                }
                else {
                    writeObject(elem);
                }
                indent--;
            }
        }
        // Only the last element decides this: a closed node as last element puts the trailer on a
        // new line at the collection's indentation.
        if (nodeClosed) {
            streamer.newLine();
            streamer.writeIndent(indent);
        }
        streamer.write(typeTrailer);
        // A collection's trailer counts as inline text for the enclosing writer.
        nodeClosed = false;
    }

    private void writeValue(Object value) throws IOException {
        if (value == null) {
            streamer.write("null");
        }
        else if (value instanceof Character) {
            streamer.write('\'');
            streamer.write(value.toString());
            streamer.write('\'');
        }
        else if (value instanceof String) {
            // Strings and characters are written between quote marks with no escaping of their
            // contents.
            streamer.write('\"');
            streamer.write(value.toString());
            streamer.write('\"');
        }
        else {
            streamer.write(value.toString());
        }
        // Any plain value leaves the line open, so a following closing bracket stays on the same
        // line.
        nodeClosed = false;
    }

}
