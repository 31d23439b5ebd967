/*
 * Renders an expression tree back into ReMoDeL source text on the inherited streamer. Each visitor
 * method writes its own tokens and calls writeUsing(this) on child expressions, so the recursion
 * always comes back here. Operator text comes from two static tables keyed by token code, and type
 * names come from the abstract typeOf methods that subclasses supply. Layout depends on the shared
 * indent counter: a method that starts nested lines raises it, writes, and lowers it before
 * returning, so the level is unchanged afterwards. Lambda bodies and argument lists break onto new
 * lines when a node's nesting exceeds NESTING_LIMIT.
 */
package remodel.io;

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
import remodel.expr.CompoundExpression;
import remodel.expr.ConditionalExpression;
import remodel.expr.CreationExpression;
import remodel.expr.Expression;
import remodel.expr.IdentifierExpression;
import remodel.expr.InvocationExpression;
import remodel.expr.LambdaExpression;
import remodel.expr.LiteralExpression;
import remodel.expr.MultipleExpression;
import remodel.expr.UnaryExpression;
import remodel.meta.Comment;
import remodel.meta.Property;
import remodel.meta.Variable;

/**
 * Generic base writer for ReMoDeL expressions.
 */

public abstract class ExpressionWriter extends AbstractWriter implements ExpressionVisitor, TokenCodes {

  // Nesting depth above which arguments and lambda bodies start on a new line.
  private static final int NESTING_LIMIT = 1;

  public ExpressionWriter(File outfile) throws FileNotFoundException {
    super(outfile);
  }
  public ExpressionWriter(File outfile, String encoding) throws FileNotFoundException, UnsupportedEncodingException {
    super(outfile, encoding);
  }

  //----------Specialisation methods----------
  
  abstract protected String typeOf(Expression expression);
  /**
   * Subclasses turn an expression's or a property's model type into output text, which creation
   * expressions and typed lambda variables then write.
   */
  abstract protected String typeOf(Property prop);

  // Prefix text for unary operators, keyed by token code.
  
  private static final Map<Integer, String> unary = new HashMap<>();
  static {
    // Only these three codes have prefix text. Codes 51 and 52 also appear in the binary table, so
    // the same token is written as a tight prefix here and as a spaced infix there.
    unary.put(66, "not ");
    unary.put(51, "+");
    unary.put(52, "-");
  }
  
  // Infix text for binary operators, keyed by token code.
  
  private static final Map<Integer, String> binary = new HashMap<>();
  static {
    // Every infix entry has a space on each side, so operands need no separators of their own.
    // Assignment expressions also look up their operator in this table.
    binary.put(41, " := ");
    binary.put(64, " and ");
    binary.put(65, " or ");
    binary.put(42, " = ");
    binary.put(43, " /= ");
    binary.put(44, " < ");
    binary.put(45, " > ");
    binary.put(46, " <= ");
    binary.put(47, " >= ");
    binary.put(51, " + ");
    binary.put(52, " - ");
    binary.put(53, " * ");
    binary.put(54, " / ");
    binary.put(55, " % ");
    binary.put(56, " ^ ");
  }
  
  //----------Writer methods----------
  
  protected void writeComment(Comment comment) throws IOException {
    
    // Each stored line becomes a line starting with '# ', and one blank line after the block
    // separates it from what follows.
    for (String line : comment.getLines()) {
      streamer.write("# ");
      streamer.write(line);
      streamer.newLine();
    }
    streamer.newLine();
  }
  
  //----------Expression visitor----------
  
  @Override
  public void writeIdentifierExpression(IdentifierExpression expression) throws IOException {
    
    streamer.write(expression.getName());
  }

  @Override
  public void writeLiteralExpression(LiteralExpression expression) throws IOException {
    
    // The literal's token code chooses the quoting. The text goes between the quotes unchanged,
    // and any other code writes the text with no quotes.
    switch (expression.getCode()) {
    case 13: { // character literal
      streamer.write('\'');
      streamer.write(expression.getText());
      streamer.write('\'');
      break;
    }
    case 15: { // string literal
      streamer.write('"');
      streamer.write(expression.getText());
      streamer.write('"');
      break;
    }
    default:
      streamer.write(expression.getText());
      break;
    }
  }

  @Override
  public void writeUnaryExpression(UnaryExpression expression) throws IOException {
    
    // No brackets are added around the operand, so grouping in the output comes only from
    // BracketedExpression nodes in the tree.
    streamer.write(unary.get(expression.getOperator()));
    expression.getOperand().writeUsing(this);
  }

  @Override
  public void writeBinaryExpression(BinaryExpression expression) throws IOException {
    
    expression.getLeftOperand().writeUsing(this);
    streamer.write(binary.get(expression.getOperator()));
    expression.getRightOperand().writeUsing(this);
  }

  @Override
  public void writeAssignmentExpression(AssignmentExpression expression) throws IOException {
    
    expression.getLeftOperand().writeUsing(this);
    streamer.write(binary.get(expression.getOperator()));
    expression.getRightOperand().writeUsing(this);
  }
  
  @Override
  public void writeCompoundExpression(CompoundExpression expression) throws IOException {
    
    // The first expression continues wherever the caller left the cursor, and each later one
    // starts at the current indent. The result expression is found by identity and ends with a
    // bare line break, while the others end with ';'. For example, [a, b] with result b gives
    // 'a;', a newline, the indent, 'b' and a newline.
    boolean needsIndent = false;
    
    Expression result = expression.getResult();
    
    for (Expression expr : expression.getExpressions()) {
      if (needsIndent)
        streamer.writeIndent(indent);
      expr.writeUsing(this);
      if (expr == result)
        streamer.newLine();
      else
        streamer.writeLine(";");
      needsIndent = true;
    }
  }

  @Override
  public void writeBracketedExpression(BracketedExpression expression) throws IOException {
    
    streamer.write('(');
    expression.getExpression().writeUsing(this);
    streamer.write(')');
  }

  @Override
  public void writeLambdaExpression(LambdaExpression expression) throws IOException {
    
    // Writes 'acc, x : T | body', leaving out 'acc, ' when there is no accumulator. The type shown
    // is the variable's if it is typed, otherwise the accumulator's if that is typed, otherwise
    // there is none.
    Variable accumulator = expression.getAccumulator();
    Variable variable = expression.getVariable();
    
    if (accumulator != null) {
      streamer.write(accumulator.getName() + ", ");
    }
    
    streamer.write(variable.getName());
    
    if (variable.isTyped()) {
      streamer.write(" : " + typeOf(variable));
    }
    else if (accumulator != null && accumulator.isTyped()) {
      streamer.write(" : " + typeOf(accumulator));
    }
    
    streamer.write(" | ");
    
    // When nesting is deeper than the limit, for instance 2, the body goes on its own line one
    // level further in. The indent is restored afterwards, so later lines are unaffected.
    if (expression.getNesting() > NESTING_LIMIT) {
      indent++;
      streamer.newLine();
      streamer.writeIndent(indent);
      expression.getExpression().writeUsing(this);
      indent--;
    }
    else {
      expression.getExpression().writeUsing(this);
    }
  }

  @Override
  public void writeConditionalExpression(ConditionalExpression expression) throws IOException {
    
    // The 'then' and 'else' lines sit one level deeper than 'if'. The else branch ends with no
    // line break, which leaves the line ending to the caller.
    streamer.write("if ");
    expression.getTestExpression().writeUsing(this);
    streamer.newLine();
    indent++;
    streamer.writeIndent(indent);
    streamer.write("then ");
    expression.getThenExpression().writeUsing(this);
    streamer.newLine();
    streamer.writeIndent(indent);
    streamer.write("else ");
    expression.getElseExpression().writeUsing(this);
    indent--;
  }

  @Override
  public void writeCreationExpression(CreationExpression expression) throws IOException {
    
    streamer.write("create ");
    streamer.write(typeOf(expression));
    streamer.write('(');
    
    boolean comma = false;
    
    // Each argument goes on its own line one level deeper, and a comma ends every line except the
    // last. The closing bracket comes back to the original level. With no arguments the output is
    // 'create T(', a newline, the indent and ')'.
    indent++;
    
    for (Expression arg : expression.getExpressions()) {
      if (comma) {
        streamer.writeLine(", ");
      } 
      else {
        streamer.newLine();
      }
      streamer.writeIndent(indent);
      arg.writeUsing(this);
      comma = true;
    }
    
    indent--;
    
    streamer.newLine();
    streamer.writeIndent(indent);
    
    streamer.write(")");
  }

  @Override
  public void writeInvocationExpression(InvocationExpression expression) throws IOException {
    
    expression.getReceiver().writeUsing(this);
    streamer.write('.');
    streamer.write(expression.getMessage());
    writeArguments(expression);
  }

  @Override
  public void writeApplicationExpression(ApplicationExpression expression) throws IOException {
    
    streamer.write(expression.getRuleName());
    writeArguments(expression);
  }
  
  private void writeArguments(MultipleExpression multiple) throws IOException {
    
    List<Expression> arguments = multiple.getExpressions();
    
    // An empty argument list writes no parentheses at all, so a call with no arguments appears as
    // a bare name.
    if (!arguments.isEmpty()) {
      
      // A line break after '(' happens only for deep nesting when the call is not itself a lambda
      // argument. Even then, the arguments stay on one line, separated by ', '.
      boolean newLine = multiple.getNesting() > NESTING_LIMIT && !multiple.isLambdaArgument();
      
      streamer.write('(');
      
      if (newLine) {
        indent++;
        streamer.newLine();
        streamer.writeIndent(indent);
      }
      
      boolean comma = false;
      
      for (Expression argument : arguments) {
        if (comma)
          streamer.write(", ");
        argument.writeUsing(this);
        comma = true;
      }
      
      streamer.write(')');
      
      // Lowering the indent without a newline affects only lines that outer writers start later.
      if (newLine) {
        indent--;
      }
    }
  }
}
