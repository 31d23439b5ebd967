/*
 * Defines the ordered binding levels, 1 to 10, that getPrecedence returns. Expression.precedes
 * compares them with a strict greater-than, and BinaryExpression.reorderTree uses that comparison
 * to rotate operands.
 */
package remodel.expr;

/**
 * Used to represent the priority constants assigned to each feature in the
 * expression model. The higher the priority of an expression element the more
 * tightly it binds to the elements around it. 
 *
 */
public interface PriorityCodes {
   /**
    * The lowest value, so a node at this level never precedes anything.
    */
   public static final int ASSIGN_PRIORITY     = 1;  /** Operation message expression */
   public static final int ANDOR_PRIORITY      = 2;  /** AND and OR expression */
   public static final int EQUALS_PRIORITY     = 3;  /** Equals and Not Equals */
   public static final int COMPARE_PRIORITY    = 4;  /** Greater, GreaterEqual, Lower, LowerEq */
   public static final int ADDSUB_PRIORITY     = 5;  /** Catenate, Add and Subtract */
   public static final int MULTDIV_PRIORITY    = 6;  /** Multiply and Divide expressions */
   public static final int POWER_PRIORITY      = 7;  /** Power expressions */
   /**
    * Above every binary level.
    */
   public static final int PAREN_PRIORITY      = 8;  /** A parenthesized expression */
   public static final int UNARY_PRIORITY      = 9;  /** UnaryExpression negate and not operations */
   /**
    * The highest value and the default returned by Expression.getPrecedence.
    */
   public static final int ATOMIC_PRIORITY     = 10; /** Literals, variables, and property expressions */ 
}
