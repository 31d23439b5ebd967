/*
 * Decides whether an operation is higher-order by walking its expression tree and raising a flag
 * on the first lambda found. Concept and operation entries feed the walk: each compound node
 * forwards the visitor to its subexpressions, leaves stop, and a lambda sets the flag. The flag is
 * shared across every visit made with one instance and is never cleared, so a fresh instance is
 * needed for each operation checked.
 */
package remodel.cmp;

import java.io.IOException;
import java.io.UncheckedIOException;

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
import remodel.expr.UnaryExpression;
import remodel.meta.Concept;
import remodel.meta.Operation;
import remodel.meta.Property;
import remodel.out.ExpressionVisitor;

/**
 * DependencyFinder is a class agent that visits the expressions of an operation
 * and determines whether it is higher-order (involves a lambda expression).
 * 
 * higherOrder is true iff the method involves a lambda expression.
 * 
 * @see Expression
 * @see ConceptCompiler
 */
public class DependencyFinder implements ExpressionVisitor {
	/**
	 * Starts false and only ever becomes true, so one lambda anywhere in any visited expression
	 * makes isHigherOrder return true for the rest of this instance's life.
	 */
	private boolean higherOrder;

	public boolean isHigherOrder() {
		return higherOrder;
	}

	/**
	 * Visits each property defined by the concept itself.
	 */
	public void visitConcept(Concept concept) {
		for (Property property : concept.getProperties())
			property.receive(this);
	}

	/**
	 * A plain property has no expression to search.
	 */
	public void visitProperty(Property property) {
	}

	/**
	 * Walks the defining expression of the operation.
	 */
	public void visitOperation(Operation operation) {
		// The expression visits may throw IOException, which this method does not declare, so it
		// is rethrown as an unchecked exception.
		try {
			operation.getExpression().receive(this);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	@Override
	public void visitIdentifierExpression(IdentifierExpression identifier)
			throws IOException {
	}

	@Override
	public void visitLiteralExpression(LiteralExpression literal)
			throws IOException {
	}

	@Override
	public void visitUnaryExpression(UnaryExpression unary) throws IOException {
		unary.getOperand().receive(this);
	}

	@Override
	public void visitBinaryExpression(BinaryExpression binary)
			throws IOException {
		binary.getLeftOperand().receive(this);
		binary.getRightOperand().receive(this);
	}

	@Override
	public void visitBracketedExpression(BracketedExpression bracketed)
			throws IOException {
		bracketed.getExpression().receive(this);
	}

	@Override
	public void visitLambdaExpression(LambdaExpression lambda)
			throws IOException {
		// The lambda body is not walked, since one lambda already settles the answer.
		higherOrder  = true;
	}

	@Override
	public void visitConditionalExpression(ConditionalExpression conditional)
			throws IOException {
		conditional.getTestExpression().receive(this);
		conditional.getThenExpression().receive(this);
		conditional.getElseExpression().receive(this);
	}

	@Override
	public void visitCreationExpression(CreationExpression creation)
			throws IOException {
		for (Expression e : creation.getExpressions())
			e.receive(this);
	}

	@Override
	public void visitInvocationExpression(InvocationExpression invocation)
			throws IOException {
		// The receiver is searched before the arguments, and either may contain a lambda.
		invocation.getReceiver().receive(this);
		for (Expression e : invocation.getExpressions())
			e.receive(this);
	}

	@Override
	public void visitApplicationExpression(ApplicationExpression application)
			throws IOException {
		for (Expression e : application.getExpressions())
			e.receive(this);
	}

	@Override
	public void visitAssignmentExpression(AssignmentExpression assignment)
			throws IOException {
		// Only the assigned value is searched; the target side is not visited.
		assignment.getRightOperand().receive(this);
	}

}
