/*
 * Differs from the plain binary node only in precedence and visitor dispatch. Operands and type
 * rules come from BinaryExpression, while precedence is pinned to the lowest level, so this node
 * never precedes any other expression when a tree is reordered.
 */
package remodel.expr;

import java.io.IOException;

import remodel.out.ExpressionVisitor;

/**
 * The assignment expression model, a binary expression with assignment priority.
 */
public class AssignmentExpression extends BinaryExpression {

   /**
    * Creates a new AssignmentExpression.                              
    *                                                             
    * @param operator the assignment operator       
    * @param leftOperand the left operand
    * @param rightOperand the right operand
    */
   public AssignmentExpression(
      int operator, Expression leftOperand, Expression rightOperand) {
      // The superclass constructor makes this node the owner of both operands.
      super(operator, leftOperand, rightOperand);
   }
   
   /**
    * Returns the operation precedence level.
    *
    * @return the operator precedence level
    */
   public int getPrecedence() {
      // Ignores the operator code; BinaryExpression would also give 1, but only for codes it does
      // not list.
      return ASSIGN_PRIORITY;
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
      visitor.visitAssignmentExpression(this);            
   }                                                       
}
