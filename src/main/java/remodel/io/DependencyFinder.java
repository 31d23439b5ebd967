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
	 * False until a lambda is visited. It is never reset, so each operation needs its own finder.
	 */
	private boolean higherOrder;

	public boolean isHigherOrder() {
		return higherOrder;
	}

	/**
	 * Identifiers and literals have no subexpressions to search.
	 */
	@Override
	public void writeIdentifierExpression(IdentifierExpression identifier)
			throws IOException {
	}

	@Override
	public void writeLiteralExpression(LiteralExpression literal)
			throws IOException {
	}

	@Override
	public void writeUnaryExpression(UnaryExpression unary) throws IOException {
		unary.getOperand().writeUsing(this);
	}

	@Override
	public void writeBinaryExpression(BinaryExpression binary)
			throws IOException {
		binary.getLeftOperand().writeUsing(this);
		binary.getRightOperand().writeUsing(this);
	}

	@Override
	public void writeCompoundExpression(CompoundExpression compound)
			throws IOException {
		// Every expression is searched, not only the last one that gives the result.
		for (Expression e : compound.getExpressions())
			e.writeUsing(this);
	}

	@Override
	public void writeBracketedExpression(BracketedExpression bracketed)
			throws IOException {
		bracketed.getExpression().writeUsing(this);
	}

	@Override
	public void writeLambdaExpression(LambdaExpression lambda)
			throws IOException {
		// The lambda body is not visited, since finding any lambda already settles the answer.
		higherOrder  = true;
	}

	@Override
	public void writeConditionalExpression(ConditionalExpression conditional)
			throws IOException {
		conditional.getTestExpression().writeUsing(this);
		conditional.getThenExpression().writeUsing(this);
		conditional.getElseExpression().writeUsing(this);
	}

	@Override
	public void writeCreationExpression(CreationExpression creation)
			throws IOException {
		for (Expression e : creation.getExpressions())
			e.writeUsing(this);
	}

	@Override
	public void writeInvocationExpression(InvocationExpression invocation)
			throws IOException {
		// Both the receiver and the arguments can hold a lambda.
		invocation.getReceiver().writeUsing(this);
		for (Expression e : invocation.getExpressions())
			e.writeUsing(this);
	}

	@Override
	public void writeApplicationExpression(ApplicationExpression application)
			throws IOException {
		for (Expression e : application.getExpressions())
			e.writeUsing(this);
	}

	@Override
	public void writeAssignmentExpression(AssignmentExpression assignment)
			throws IOException {
		// Only the right operand is searched.
		assignment.getRightOperand().writeUsing(this);
	}

}
