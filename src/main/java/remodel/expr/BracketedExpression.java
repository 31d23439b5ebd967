/*
 * Wraps an inner expression so that it reports PAREN_PRIORITY, takes its type and qualified type
 * from the wrapped node, and dispatches to its own visitor method.
 */
package remodel.expr;

import java.io.IOException;

import remodel.out.ExpressionVisitor;

/**
 * The bracketed expression model for parentheses enclosed expressions.
 *
 */
public class BracketedExpression extends WrappedExpression {

   /**
    * Creates a new BracketedExpression.
    *
    * @param expression the expression being bracketed
    */
   public BracketedExpression(Expression expression) {
      // The WrappedExpression constructor makes this node the owner of the inner expression.
      super(expression);
   }
   
   /**
    * Returns the operation precedence level.
    *
    * @return the operator precedence level
    */
   public int getPrecedence() {
      // At 8 this is above every binary level. isBinary is also false here, so reorderTree never
      // looks inside a bracketed operand.
      return PAREN_PRIORITY;
   }
   
      
   /**
    * Issues a call to the correct visit method on the visitor.
    *                                                          
    * @param visitor the visitor to receive this expression
    *                                                      
    * @throws IOException if there is an IO failure        
    */                                                     
   @Override                                               
   public void receive(ExpressionVisitor visitor) throws IOException { 
      visitor.visitBracketedExpression(this);            
   }                                                       
}
