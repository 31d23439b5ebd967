/*
 * Writes a metamodel back to its textual form. It emits a header with an optional parent, then
 * each concept the metamodel itself defines. Plain properties become "kind name : Type" lines, and
 * operations carry an argument list, a result type and a body expression. Bodies are rendered by
 * the inherited visitor methods, and types are spelled in short form through getType.
 */
package remodel.out;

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

public class MetamodelWriter extends ExpressionWriter {

  public MetamodelWriter(File file) throws FileNotFoundException {
    super(file);
  }

  public MetamodelWriter(File file, 
      String encoding) throws FileNotFoundException, UnsupportedEncodingException {
    super(file, encoding);
  }

  @Override
  protected String typeOf(Expression expression) {
    return expression.getType();
  } 

  @Override
  protected String typeOf(Property property) {
    return property.getType();
  }

  public void writeMetamodel(Metamodel metamodel) throws IOException {
    // write comment if present
    if (metamodel.hasComment()) {
      writeComment(metamodel.getComment());
    }
    streamer.write("metamodel ");
    streamer.write(metamodel.getName());
    if (metamodel.hasParent()) {
      streamer.write(" inherit ");
      streamer.write(metamodel.getParent());
    }
    streamer.writeLine(" {");
    for (Concept concept : metamodel.getConcepts()) {
      //TODO factor out check?
      if (concept.getMetasource().equals(metamodel)) {
        indent++;
        streamer.newLine();
        writeConcept(concept);
        indent--;
      }
    }
    streamer.newLine();
    streamer.writeLine("}");
  }

  private void writeConcept(Concept concept) throws IOException {
    // write comment if present
    if (concept.hasComment()) {
      writeComment(concept.getComment());
    }    
    streamer.writeIndent(indent);
    streamer.write("concept ");
    streamer.write(concept.getName());
    Concept parent = concept.getParentConcept();
    if (parent != null) {
      streamer.write(" inherit " + parent.getName());
    } 
    // Properties are indented one level beyond the concept line, and the closing brace lines up
    // with that line.
    streamer.writeLine(" {");
    for (Property property : concept.getProperties()) {
      indent++;
      // Executable properties are cast to Operation, so any property reporting isExecutable must
      // be an Operation.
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
    // Arguments render as (a : T, b : U). With no arguments nothing is written, giving "operation
    // name : R {".
    writeArguments(operation.getArguments());
    indent--;
    streamer.write(" : ");
    streamer.write(operation.getType());
    streamer.writeLine(" {");
    // The body goes on its own line one level deeper, and the closing brace returns to the
    // operation's indent.
    indent++;
    streamer.writeIndent(indent);
    Expression body = operation.getExpression();
    body.receive(this);
    streamer.newLine();
    indent--;
    streamer.writeIndent(indent);
    streamer.writeLine("}");
  }

  private void writeArguments(List<Variable> arguments) throws IOException {
    if (arguments.isEmpty()) {
      return;
    } 
    streamer.write('(');
    boolean comma = false;
    for (Variable variable : arguments) {
      if (comma) {
        streamer.write(", ");
      }
      streamer.write(variable.getName());
      streamer.write(" : ");
      streamer.write(variable.getType());
      comma = true;
    }
    streamer.write(')');
  }

}
