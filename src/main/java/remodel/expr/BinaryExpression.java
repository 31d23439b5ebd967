/*
 * Holds a two-operand node and derives its result type, its precedence and its operator group from
 * the integer operator code. The constructor claims both operands by setting their owner, so name
 * lookups from the operands climb through this node. reorderTree rebuilds the tree when an operand
 * has a lower priority than this node. It returns either this node or a new subtree built from the
 * same leaves. Visitors reach this node through receive.
 */
package remodel.expr;

import java.io.IOException;

import remodel.out.ExpressionVisitor;

/**
 * The binary expression model for binary predicates.
 *
 */
public class BinaryExpression extends OperatorExpression {
   /**
    * Never reassigned after construction; reorderTree builds new nodes instead of changing these
    * fields.
    */
   private Expression leftOperand;
   private Expression rightOperand;

   /**
    * Creates a new BinaryExpression.                              
    *                                                             
    * @param operator the binary expression operator       
    * @param leftOperand the left operand
    * @param rightOperand the right operand
    */
   public BinaryExpression(
      int operator, Expression leftOperand, Expression rightOperand) {
      super(operator);
      this.leftOperand = leftOperand;
      leftOperand.setOwner(this);
      this.rightOperand = rightOperand;
      rightOperand.setOwner(this);
   }
   
   /**
    * Returns the type of this binary expression. Operators that
    * yield a value take the type of the left operand, all others
    * are boolean.
    *
    * @return the returned type
    */
   public String getType() {
      // Codes 41 and 51 to 56 take the left operand's type, so an Integer left operand gives
      // Integer. Every other code, including unknown ones, yields Boolean.
      switch(operator) {
      case 41:
      case 51:
      case 52:
      case 53:
      case 54:
      case 55:
      case 56:
         return leftOperand.getType();
      }
      return "Boolean";
   }
   
   /**
    * Returns the qualified type of this expression.
    *
    * @return the qualified type
    */
   public String getQualifiedType() {
      // Uses the same grouping as getType, but passes the left operand's qualified name through.
      switch(operator) {
      case 41:
      case 51:
      case 52:
      case 53:
      case 54:
      case 55:
      case 56:
         return leftOperand.getQualifiedType();
      }
      return "Boolean";
   }
   
   /**
    * Returns the left operand.
    *
    * @return the left operand
    */
   public Expression getLeftOperand() {
      return leftOperand;
   }
      
   /**
    * Returns the right operand.
    *
    * @return the right operand
    */
   public Expression getRightOperand() {
      return rightOperand;
   }
   
   /**
    * Answers the priority level of this operation.
    *
    * @return the operation priority
    */
   public int getPrecedence() {
      // Each case maps a group of codes to a level from PriorityCodes. Codes 41 and 51 to 56 share
      // a type rule but not a level.
      switch(operator) {
      case 42:
      case 43:
         return EQUALS_PRIORITY;
      case 44:
      case 45:
      case 46:
      case 47:
         return COMPARE_PRIORITY;
      case 51:
      case 52:
         return ADDSUB_PRIORITY;
      case 53:
      case 54:
      case 55:
         return MULTDIV_PRIORITY;
      case 56:
         return POWER_PRIORITY;
      case 64:
      case 65:
         return ANDOR_PRIORITY;
      }
      // Codes with no case, 41 included, fall to the lowest level, so such a node never precedes
      // an operand in reorderTree.
      return ASSIGN_PRIORITY;
   }
   
   /**
    * Answers whether this is a binary expression or not.
    *
    * @return true if it binary, false otherwise
    */
   public boolean isBinary() {
      return true;
   }
   
   /**
    * Answers whether this is an equality comparison expression.
    *
    * @return true if it equality, false otherwise
    */
   public boolean isEquality() {
      // Only codes 42 and 43 count, the same codes that are given EQUALS_PRIORITY.
      if ((operator != 42) && (operator != 43)) {
         return false;  
      }
      return true;
   }
   
   /**
    * Answers whether this is an comparison expression.
    *
    * @return true if it comparison, false otherwise
    */
   public boolean isComparison() {
      // An inclusive range, codes 44 through 47, matching the COMPARE_PRIORITY cases.
      if ((operator >= 44) && (operator <= 47)) {
         return true;  
      }
      return false;
   }
   
   /**
    * Answers whether this is an arithmetic expression.
    *
    * @return true if it arithmetic, false otherwise
    */
   public boolean isArithmetic() {
      // Codes 51 to 56 inclusive, the same set whose getType follows the left operand.
      if ((operator >= 51) && (operator <= 56)) {
         return true;  
      }
      return false;
   }
   
   /**
    * Answers whether this is an boolean expression.
    *
    * @return true if it boolean, false otherwise
    */
   public boolean isBoolean() {
      // Codes 64 and 65, the ANDOR_PRIORITY cases.
      if ((operator != 64) && (operator != 65)) {
         return false;  
      }
      return true;
   }
   
   /**
    * Reorders the associations in this binary expression.
    *
    * @return the reordered binary expression
    */
   public BinaryExpression reorderTree() {
      // Only one level is rewritten, and the new nodes are not reordered again. The reused leaves
      // get their owner reset by the new constructors. The new root has no owner and no operation,
      // so the caller must attach it before asking for any type.
      BinaryExpression result = null;
      Expression farLeft, nearLeft, farRight, nearRight;
      BinaryExpression right, left;
      
      // precedes is true only for a strictly higher priority. For example, this node at
      // MULTDIV_PRIORITY 6 with a left operand at ADDSUB_PRIORITY 5 gives 6 > 5 and a rotation.
      // Equal levels leave the tree as built.
      if (leftOperand.isBinary() && precedes(leftOperand)) {
         left = (BinaryExpression)leftOperand;
         farLeft = left.getLeftOperand();
         nearLeft = left.getRightOperand();

         // When both sides are lower, the right operand's operator becomes the root, the left
         // operator sits beneath it, and this operator is pushed down to join b and c.
         if (rightOperand.isBinary() && precedes(rightOperand)) {
            right = (BinaryExpression)rightOperand;
            nearRight = right.getLeftOperand();
            farRight = right.getRightOperand();            
            // (a lop b) op (c rop d) :: (a lop (b op c)) rop d
            result = new BinaryExpression(right.getOperator(),
               new BinaryExpression(left.getOperator(), farLeft, 
                  new BinaryExpression(operator, nearLeft, nearRight)), farRight);
         }
         else {
            // (a lop b) op c :: a lop (b op c)
            result = new BinaryExpression(left.getOperator(), farLeft, 
               new BinaryExpression(operator, nearLeft, rightOperand));
         }
      }
      else if (rightOperand.isBinary() && precedes(rightOperand)) {
         // Only the right side is lower, so its operator becomes the root, and this operator takes
         // the left operand together with the right operand's near child.
         right = (BinaryExpression)rightOperand;
         nearRight = right.getLeftOperand();
         farRight = right.getRightOperand();            
         // a op (b rop c) :: (a op b) rop c
         result = new BinaryExpression(right.getOperator(), 
            new BinaryExpression(operator, leftOperand, nearRight), farRight);
      }
      else {
         // No operand has a lower priority, so the original node comes back unchanged and keeps
         // its owner.
         result = this;
      }
      return result;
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
      visitor.visitBinaryExpression(this);            
   }
}
