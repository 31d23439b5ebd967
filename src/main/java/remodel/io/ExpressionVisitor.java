/*
 * Declares one write method for each ReMoDeL expression kind, so an implementation can choose its
 * output per node type. ExpressionWriter implements all twelve abstract methods and reaches child
 * nodes by calling writeUsing(this) on them. The three return methods have empty default bodies,
 * so an implementation that has no special layout for a returned value inherits a no-op.
 */
package remodel.io;

import java.io.IOException;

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
import remodel.expr.UnaryExpression;

/**
 * Expression visitor for writing ReMoDeL expressions.
 */

public interface ExpressionVisitor {

  void writeIdentifierExpression(IdentifierExpression expression) throws IOException;
  void writeLiteralExpression(LiteralExpression expression) throws IOException;
  void writeUnaryExpression(UnaryExpression expression) throws IOException;
  void writeBinaryExpression(BinaryExpression expression) throws IOException;
  void writeCompoundExpression(CompoundExpression expression) throws IOException;
  void writeBracketedExpression(BracketedExpression expression) throws IOException;
  void writeLambdaExpression(LambdaExpression expression) throws IOException;
  void writeConditionalExpression(ConditionalExpression expression) throws IOException;
  void writeCreationExpression(CreationExpression expression) throws IOException;
  void writeInvocationExpression(InvocationExpression expression) throws IOException;
  void writeApplicationExpression(ApplicationExpression expression) throws IOException;
  void writeAssignmentExpression(AssignmentExpression expression) throws IOException;
  
  //----------Target-language-specific methods----------
  
  default void writeReturnExpression(Expression expression) throws IOException { }
  /**
   * These defaults write nothing, so a writer that does not override them emits nothing for a
   * returned compound or conditional.
   */
  default void writeReturnCompound(CompoundExpression expression) throws IOException { }
  default void writeReturnConditional(ConditionalExpression expression) throws IOException { }

}
