/*
 * Stores the integer operator code that the unary and binary nodes interpret.
 */
package remodel.expr;

/**
 * The operator expression abstract class is a model for operators.
 */
public abstract class OperatorExpression extends Expression {
   /**
    * Protected so that subclasses can switch on it directly; its meaning comes from those
    * subclasses' code tables.
    */
   protected int operator;
   
   /**
    * Creates a new OperatorExpression for the operator type.     
    *                                                             
    * @param operator the operator represented by this class
    */
   public OperatorExpression(int operator) {
      this.operator = operator;
   }
   
   /**
    * Returns the operator code for the expression.
    *
    * @return the operator code for this expression
    */
   public int getOperator() {
      return operator;
   }
}
