/*
 * Declares one callback per expression kind for walking an expression tree. ExpressionWriter
 * implements it and passes itself to each subexpression's receive method, so the output follows
 * the shape of the tree. Every callback may throw IOException, which lets implementations write
 * straight to a stream while visiting.
 */
package remodel.out;

import java.io.IOException;

import remodel.expr.ApplicationExpression;
import remodel.expr.AssignmentExpression;
import remodel.expr.BinaryExpression;
import remodel.expr.BracketedExpression;
import remodel.expr.ConditionalExpression;
import remodel.expr.CreationExpression;
import remodel.expr.IdentifierExpression;
import remodel.expr.InvocationExpression;
import remodel.expr.LambdaExpression;
import remodel.expr.LiteralExpression;
import remodel.expr.UnaryExpression;

/**
 * Adding a method here obliges every implementation, including ExpressionWriter, to supply it.
 */
public interface ExpressionVisitor {

	 void visitIdentifierExpression(IdentifierExpression identifier) throws IOException;

	 void visitLiteralExpression(LiteralExpression literal) throws IOException;

	 void visitUnaryExpression(UnaryExpression unary) throws IOException;

	 void visitBinaryExpression(BinaryExpression binary) throws IOException;

	 void visitAssignmentExpression(AssignmentExpression assignment) throws IOException;

	 void visitBracketedExpression(BracketedExpression bracketed) throws IOException;

	 void visitLambdaExpression(LambdaExpression lambda) throws IOException;

	 void visitConditionalExpression(ConditionalExpression conditional) throws IOException;

	 void visitCreationExpression(CreationExpression creation) throws IOException;

	 void visitInvocationExpression(InvocationExpression invoke) throws IOException;

	 void visitApplicationExpression(ApplicationExpression application) throws IOException;

}
