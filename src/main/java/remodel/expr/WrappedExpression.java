/*
 * Base for nodes that enclose one inner expression and report its type and qualified type as their
 * own. The constructor makes this node the inner expression's owner.
 */
package remodel.expr;

/**
 * The wrapped expression model represents code surrounded by other components
 * such as parentheses.
 * 
 */
public abstract class WrappedExpression extends Expression {
   /**
    * Protected so that subclasses such as lambdas can reach the body directly.
    */
   protected Expression expression;
   
   /**
    * Returns the type of the wrapped expression
    *
    * @return the unqualified type of the inner expression
    */
   public String getType() {
      // Delegates on every call, so the result follows the inner node's lookups.
      return expression.getType();
   }
   
   /**
    * Returns the qualified type for this expression.
    *
    * @return the qualified type of the inner expression
    */
   public String getQualifiedType() {
      return expression.getQualifiedType();
   }

   /**
    * Creates a new WrappedExpression.
    *
    * @param expression the expression within this wrapper
    */
   public WrappedExpression(Expression expression) {
      this.expression = expression;
      expression.setOwner(this);
   }   
         
   /**
    * Returns the expression wrapped within this expression.
    *
    * @return the expression contained within
    */
   public Expression getExpression() {
      return expression;
   }
}
