/*
 * Models a one-expression anonymous function that binds an iteration variable, and optionally an
 * accumulator, around a body expression. Names in the body resolve to those two variables first
 * and otherwise through the owning invocation. That owner must be set before any lookup, because
 * findProperty, getOwner and getNesting all rely on it. The accumulator is attached after
 * construction by InvocationExpression.addExpression.
 */
package remodel.expr;

import java.io.IOException;

import remodel.meta.Property;
import remodel.meta.Variable;
import remodel.out.ExpressionVisitor;

/**
 * Represents a one liner anonymous function.
 *
 */
public class LambdaExpression extends WrappedExpression {
   private Variable variable;
   /**
    * Null unless setAccumulator is called.
    */
   private Variable accumulator;

   /**
    * Constructs a <code>LambdaExpression</code> with the expression given.
    *                                                                     
    * @param variable the variable holding the data to be processed
    * @param expression represents a lambda expression to be executed  
    */
   public LambdaExpression(Variable variable, Expression expression) {
      super(expression);
      this.variable = variable;
      // Registers this lambda with its variable.
      variable.setLambdaOwner(this);
   }
   
   /**
    * Answers whether this is a lambda expression.
    *
    * @return true if it is a lambda, false otherwise
    */
   public boolean isLambda() {
      return true;
   }
   
   /**
    * Returns the nesting measure for this expression.
    *
    * @return the expression nesting measure
    */
   public int getNesting() {
      // One more than the owning invocation, so a lambda under an invocation on an identifier
      // gives 1 + 1 = 2. This fails if no owner is set.
      return 1 + getOwner().getNesting();
   }
      
   /**
    * Returns the iteratable variable for the lambda expression.
    *
    * @return the iterated variable property instance
    */    
   public Variable getVariable() {
      return variable;
   }
   
   /**
    * Returns the accumulating variable for the lambda.
    *
    * @return the optional accumulating variable
    */
   public Variable getAccumulator() {
      return accumulator;
   }
   
   /**
    * Associates an accumulator with this lambda expression.
    *
    * @param accumulator variable to be used as an accumulator
    */
   public void setAccumulator(Variable accumulator) {
      this.accumulator = accumulator;
      // The accumulator is registered with this lambda in the same way as the iteration variable.
      accumulator.setLambdaOwner(this);
   }
   
   /**
    * Returns the owning expression for the lambda.
    *
    * @return the invocation expression that owns this
    */
   public InvocationExpression getOwner() {
      // The cast makes any owner that is not an invocation fail with ClassCastException.
      return (InvocationExpression)super.getOwner();
   }
   
   /**
    * Returns the property with the specified name, looking first at
    * the lambda variable and accumulator, then at the owner.
    *
    * @param name the name of the variable required
    * 
    * @return the matching property instance
    */
   public Property findProperty(String name) {
      // The iteration variable shadows any outer property of the same name and is checked before
      // the accumulator.
      if (variable.getName().equals(name)) {
         return variable;
      }
      // The null check covers lambdas that were never given an accumulator.
      if (accumulator != null && accumulator.getName().equals(name)) {
         return accumulator;
      }
      // Unmatched names go up through the owning invocation, whose inherited lookup continues up
      // the chain.
      return getOwner().findProperty(name);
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
      visitor.visitLambdaExpression(this);            
   }              
}
