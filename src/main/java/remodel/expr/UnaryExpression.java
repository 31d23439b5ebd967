/*
 * Applies a single operator code to one owned operand. The type passes through from the operand
 * unchanged whatever the operator is. Precedence is fixed at UNARY_PRIORITY, above every binary
 * level, so no binary node precedes it during reorderTree.
 */
package remodel.expr;

import java.io.IOException;

import remodel.out.ExpressionVisitor;

/**
 * The unary expression model is used to represent compile 
 * negation and unary addition and subtraction.
 *
 */
public class UnaryExpression extends OperatorExpression{
   private Expression operand;
   
   /**
    * Creates a new UnaryExpression with the specified operator kind
    *
    * @param operator the operator for this expression being represented
    * @param operand the operand of the unary expression
    */
   public UnaryExpression(int operator, Expression operand){
      super(operator);
      this.operand = operand;
      // Claims the operand so that its lookups climb through this node.
      operand.setOwner(this);
   }
   
   /**
    * Returns the type of this expression.
    *                                                
    * @return the unqualified type of the expression
    */
   public String getType() {
      // The operator code is not consulted, so a unary node applied to an Integer operand reports
      // Integer.
      return operand.getType();
   }
   
   /**
    * Returns the qualified type for this expression.
    *
    * @return the qualified type of the expression
    */
   public String getQualifiedType() {
      return operand.getQualifiedType();
   }
      
   /**
    * Returns the operand within the unary expression.
    *
    * @return the operand within the unary expression
    */
   public Expression getOperand() {
      return operand;
   }  
   
   /**
    * Returns the operation precedence level.
    *
    * @return the operator precedence level
    */
   public int getPrecedence(){
      // At 9 this is above every binary level and below only atomic expressions.
      return UNARY_PRIORITY;   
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
      visitor.visitUnaryExpression(this);            
   }                                                       
}
