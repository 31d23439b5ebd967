package remodel.expr;

import java.io.IOException;

import remodel.io.ExpressionVisitor;

/**
 * CompoundExpression is a member of the expression type hierarchy, defined in
 * the remodel.expr package. Its type is the type of its last expression.
 * 
 * @see Expression
 * @see MultipleExpression
 */
public class CompoundExpression extends MultipleExpression {
	/**
	 * Holds the last expression added. It stays null until the first addExpression, so getType and
	 * getQualifiedType need at least one expression first.
	 */
	private Expression result;

	@Override
	public void addExpression(Expression expr) {
		super.addExpression(expr);
		// Each addition replaces the result. After adding a then b, the type is the type of b.
		result = expr;
	}

	@Override
	public String getType() {
		return result.getType();
	}

	@Override
	public String getQualifiedType() {
		return result.getQualifiedType();
	}

	public Expression getResult() {
		return result;
	}

	@Override
	public int getPrecedence() {
		return 8;
	}

	/**
	 * Accepts an ExpressionVisitor that writes this type of Expression.
	 * 
	 * @param visitor
	 *            the visiting expression writer
	 * @throws IOException
	 *             IO problems
	 */
	@Override
	public void writeUsing(ExpressionVisitor visitor) throws IOException {
		visitor.writeCompoundExpression(this);
	}


	/**
	 * Accepts an ExpressionVisitor that implements this type of Expression with a return statement.
	 * 
	 * @param visitor
	 *            the visiting expression writer
	 * @throws IOException
	 *             IO problems
	 */
	@Override
	public void returnUsing(ExpressionVisitor visitor) throws IOException {
		visitor.writeReturnCompound(this);
	}

}
