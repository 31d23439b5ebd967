/*
 * Renders expression trees back to source text by visiting each node and writing to the inherited
 * streamer. Operators become symbols through two static tables keyed by the operator's token code.
 * The shared indent field tracks layout: conditionals, creations and deeply nested lambdas or
 * argument lists break onto new lines one level deeper. Subclasses decide only how types are
 * spelled, through the two typeOf methods.
 */
package remodel.out;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import remodel.expr.ApplicationExpression;
import remodel.expr.AssignmentExpression;
import remodel.expr.BinaryExpression;
import remodel.expr.BracketedExpression;
import remodel.expr.ConditionalExpression;
import remodel.expr.CreationExpression;
import remodel.expr.Expression;
import remodel.expr.IdentifierExpression;
import remodel.expr.InvocationExpression;
import remodel.expr.LambdaExpression;
import remodel.expr.LiteralExpression;
import remodel.expr.MultipleExpression;
import remodel.expr.UnaryExpression;
import remodel.meta.Property;
import remodel.meta.Variable;

public abstract class ExpressionWriter extends AbstractWriter implements ExpressionVisitor {

  // symbolic constants for unary and binary operators, keyed by token code
  private final static Map<Integer, String> unary;
  private final static Map<Integer, String> binary;

  /**
   * Nesting above this value, that is 2 or more, triggers line breaks in lambda bodies and
   * argument lists.
   */
  private static final int NESTING_LIMIT = 1;

  static {
    // The same code can appear in both tables, because unary and binary visits each consult their
    // own map.
    unary = new HashMap<>();
    // logical negation
    unary.put(66, "not ");
    // add and subtract
    unary.put(51, "+");
    unary.put(52, "-");
    binary = new HashMap<>();
    // assignment
    binary.put(41, " := ");
    // boolean
    binary.put(64, " and ");
    binary.put(65,  " or ");
    binary.put(42, " = ");
    binary.put(43, " /= ");
    binary.put(44, " < ");
    binary.put(45, " > ");
    binary.put(46, " <= ");
    binary.put(47, " >= ");
    // arithmetic
    binary.put(51, " + ");
    binary.put(52, " - ");
    binary.put(53, " * ");
    binary.put(54, " / ");
    binary.put(55, " % ");
    binary.put(56, " ^ ");
  }

  public ExpressionWriter(File file) throws FileNotFoundException {
    super(file);
  }

  public ExpressionWriter(File file, 
      String encoding) throws FileNotFoundException, UnsupportedEncodingException {
    super(file, encoding);
  }

  // redefined by subclasses
  protected abstract String typeOf(Expression expression);

  // redefined by subclasses
  protected abstract String typeOf(Property property);

  @Override
  public void visitIdentifierExpression(IdentifierExpression expression) throws IOException {
    streamer.write(expression.getName()); 
  }

  @Override
  public void visitLiteralExpression(LiteralExpression expression) throws IOException {
    switch(expression.getCode()) {
      case 13 :    // character literal
        streamer.write('\'');
        streamer.write(expression.getText());
        streamer.write('\'');
        break;
      case 15 :    // string literal
        streamer.write('\"');
        streamer.write(expression.getText());
        streamer.write('\"');
        break;
      default :
        streamer.write(expression.getText());
        break;
    }
  }

  @Override
  public void visitUnaryExpression(UnaryExpression expression) throws IOException {
    // Symbols carry their own spacing, so minus sits directly against its operand while negation
    // is written as "not x".
    streamer.write(unary.get(expression.getOperator()));
    expression.getOperand().receive(this);
  }

  @Override
  public void visitBinaryExpression(BinaryExpression expression) throws IOException {
    // No parentheses are added here. Grouping in the output comes only from BracketedExpression
    // nodes already present in the tree.
    expression.getLeftOperand().receive(this);
    streamer.write(binary.get(expression.getOperator()));
    expression.getRightOperand().receive(this);
  }

  @Override
  public void visitAssignmentExpression(AssignmentExpression expression) throws IOException {
    expression.getLeftOperand().receive(this);
    // Uses the binary table, where the assignment code maps to " := ".
    streamer.write(binary.get(expression.getOperator()));
    expression.getRightOperand().receive(this);
  }

  @Override
  public void visitBracketedExpression(BracketedExpression expression) throws IOException {
    streamer.write('(');
    expression.getExpression().receive(this);
    streamer.write(')');
  }

  @Override
  public void visitLambdaExpression(LambdaExpression expression) throws IOException {
    Variable first = expression.getAccumulator();
    Variable second = expression.getVariable();
    if (first != null) {
      streamer.write(first.getName() + ", ");
    }
    streamer.write(second.getName());
    // The annotation uses the iterator's own type, else the accumulator's, giving forms such as
    // "acc, x : T | body" or "x | body".
    if (second.isTyped()) {
      streamer.write(" : " + typeOf(second));
    } else if (first != null && first.isTyped()) {
      streamer.write(" : " + typeOf(first));
    }
    streamer.write(" | "); 
    // With nesting of 2 or more, the body starts on a fresh line one level deeper. The indent is
    // restored afterwards, but no line break follows the body.
    if (expression.getNesting() > NESTING_LIMIT) {
      indent++;
      streamer.newLine();
      streamer.writeIndent(indent);
      expression.getExpression().receive(this);
      indent--;
    } else {
      expression.getExpression().receive(this);
    } 
  }

  @Override
  public void visitConditionalExpression(ConditionalExpression expression) throws IOException {
    // The test stays on the if line, while then and else each start a new line one level deeper.
    // Output ends right after the else branch with no line break.
    streamer.write("if ");
    expression.getTestExpression().receive(this);
    streamer.newLine();
    indent++;
    streamer.writeIndent(indent);
    streamer.write("then ");
    expression.getThenExpression().receive(this);
    streamer.newLine();
    streamer.writeIndent(indent);
    streamer.write("else ");
    expression.getElseExpression().receive(this);
    indent--;
  }

  @Override
  public void visitCreationExpression(CreationExpression expression) throws IOException {
    streamer.write("create ");
    streamer.write(typeOf(expression));
    streamer.write('(');
    boolean comma = false;
    indent++;
    // Each argument sits on its own line one level deeper, with ", " ending the previous line.
    // Arguments a and b give four lines: "create T(", "a,", "b", and a closing parenthesis at the
    // original indent. With no arguments, only the first and last lines appear.
    for (Expression argument : expression.getExpressions()) {
      if (comma) {
        streamer.writeLine(", ");
      } else {
        streamer.newLine();
      }
      streamer.writeIndent(indent);
      argument.receive(this);
      comma = true;
    }
    indent--;
    streamer.newLine();
    streamer.writeIndent(indent);
    streamer.write(")");
  }

  @Override
  public void visitInvocationExpression(InvocationExpression expression) throws IOException {
    expression.getReceiver().receive(this);
    streamer.write('.');
    streamer.write(expression.getMessage());
    writeArguments(expression);
  }

  @Override
  public void visitApplicationExpression(ApplicationExpression expression) throws IOException {
    streamer.write(expression.getRuleName());
    writeArguments(expression);
  }

  private void writeArguments(MultipleExpression expression) throws IOException {
    List<Expression> argumentList = expression.getExpressions();
    // An empty argument list writes nothing at all, so a call without arguments appears as
    // receiver.message with no parentheses.
    if (argumentList.isEmpty()) {
      return;
    }
    // Expressions flagged as lambda arguments stay inline even when deeply nested. Otherwise,
    // nesting of 2 or more moves the first argument onto a new line one level deeper.
    boolean newLine = expression.getNesting() > NESTING_LIMIT && !expression.isLambdaArgument();
    streamer.write('(');
    if (newLine) {
      indent++;
      streamer.newLine();
      streamer.writeIndent(indent);
    }  
    boolean comma = false;
    for (Expression argument : argumentList) {
      if (comma) {
        streamer.write(", ");
      }
      argument.receive(this);
      comma = true;
    }
    streamer.write(')');
    // Only the indent level is restored; the separators and the closing parenthesis stay on the
    // line of the last argument.
    if (newLine) {
      indent--;
    }
  }

}
