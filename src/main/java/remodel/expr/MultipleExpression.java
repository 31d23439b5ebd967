/*
 * Base for nodes that carry an ordered list of sub-expressions such as arguments. Adding one makes
 * this node its owner, so lookups from the argument climb through here.
 */
package remodel.expr;

import java.util.ArrayList;
import java.util.List;

/**
 * The multiple expression is abstract for those that have
 * arguments or embedded expressions.
 *
 */
public abstract class MultipleExpression extends Expression {
   /**
    * Protected so that subclasses can edit it directly, as InvocationExpression does when it swaps
    * in a lambda.
    */
   protected List<Expression> expressions;
   
   /**
    * Creates the MultipleExpression subclass with empty arguments.
    */
   public MultipleExpression(){
      expressions = new ArrayList<Expression>();
   }
   
   /**
    * Adds arguments to this expression. 
    *
    * @param expression the expression representing the argument
    */                                                        
   public void addExpression(Expression expression) {               
      expressions.add(expression);       
      // Setting the owner is what lets the argument resolve names through this node.
      expression.setOwner(this);   
   }                                                          
   
   /**
    * Returns the list of arguments for this expression.
    *
    * @return the list of expressions representing the arguments
    */
   public List<Expression> getExpressions(){
      // Returns the live list, so changes made by callers affect this node.
      return expressions;
   }
   
   /**
    * This is used to determine is the argument is a lambda.
    *
    * @return true if the argument is a lambda, false otherwise 
    */
   public boolean isLambdaArgument() {
      // True only for exactly one argument that is a lambda.
      if (expressions.size() == 1 && expressions.get(0) instanceof LambdaExpression) {
         return true;
      }
      return false;
   }
}
