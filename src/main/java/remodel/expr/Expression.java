/*
 * Base of the expression tree, shared by every kind of node. Each node holds a link to its owner
 * and, at the root only, the operation it sits in. Name lookups climb owners until they reach a
 * node without one, then ask that node's operation. Subclasses supply getType, getQualifiedType
 * and receive. They may override the precedence, nesting and kind tests, whose defaults here
 * describe an atomic single value. Composite nodes set their children's owner in their
 * constructors, and that is what makes the climb work.
 */
package remodel.expr;

import java.io.IOException;

import remodel.cmp.ExpressionCompiler;
import remodel.meta.Concept;
import remodel.meta.Operation;
import remodel.meta.Property;
import remodel.out.ExpressionVisitor;

/**
 * The expression model class represents the top of the expression hierarchy.
 * This provides the basic functionality common to all expressions found within
 * a method body.
 *
 */
public abstract class Expression implements PriorityCodes {
   /**
    * Set by a parent's constructor or addExpression; null means this node is the root.
    */
   private Expression owner;
   /**
    * Meaningful only on the root; inner nodes reach it through their owner.
    */
   private Operation operation;
   
   /**
    * Returns the type of this expression.
    *
    * @return the type of the expression
    */
   public abstract String getType();
   
   /**
    * Returns the qualified type of this expression.
    *
    * @return the qualified name of the type
    */
   public abstract String getQualifiedType();
   
   /**
    * Returns the owner expression for this expression.
    *
    * @return the owning expression for this one
    */
   public Expression getOwner() {
      return owner;
   }
   
   /**
    * Sets the owner expression for this expression.
    * 
    * @param expression the owner expression associated
    */
   public void setOwner(Expression expression) {
      owner = expression;
   }
   
   /**
    * Returns the operation this expression is contained.
    * This is only the common operation that all expressions
    * associated with the expression model inherit from.
    * 
    * @return the common operation behavior instance
    */
   public Operation getOperation() {
      // The recursion stops at the first node with no owner, so an operation set on an inner node
      // is ignored while that node has an owner.
      if (owner != null) {
         return owner.getOperation();
      }
      return operation;
   }

   /**
    * Associates an <code>Operation</code> with this expression.
    * This is the operation instance within which this expression
    * and all others it contains are found. This is always the
    * outermost expression in a tree representation.
    *
    * @param operation the operation this expression is in 
    */
   public void setOperation(Operation operation) {
      this.operation = operation;
   }
      
   /**
    * Answers whether this is a binary expression.
    *
    * @return true if it is binary, false otherwise
    */
   public boolean isBinary() {
      return false;
   }
      
   /**
    * Answers whether this expression represents multiple values
    * such as a multiple ownership property.
    *
    * @return true if this is a multiple ownership, false otherwise
    */
   public boolean isMultiple() {
      String type = getType();
      // Whether a node is a collection is read from the two-character ending of its type name, so
      // A{} or A[] counts as multiple. This calls getType, which may trigger scope lookups.
      if(type.endsWith("{}") || type.endsWith("[]")) {
         return true;
      }
      return false;
   }
   
   /**
    * Answers whether this is a null expression.
    *
    * @return true if it is null, false otherwise
    */
   public boolean isNull() {
      return false;
   }
   
   /**
    * Answers whether this is a lambda expression.
    *
    * @return true if it is a lambda, false otherwise
    */
   public boolean isLambda() {
      return false;
   }
      
   /**
    * Returns the concept associated with the concept name given.
    * 
    * @param type the name of the concept to be found
    *
    * @return the concept with the name defined
    */
   public Concept findConcept(String type){
      // Resolution always ends at the root. No subclass shown overrides this, so concepts are
      // never scoped locally.
      if (owner != null) {
         return owner.findConcept(type);
      }
      // If the root has no operation set, this throws NullPointerException, so a tree must be
      // attached before any type is asked for.
      return operation.findConcept(type);
   }
   
   /**
    * Returns the argument property with the specified name.
    *
    * @param name the name of the property required
    *
    * @return the property instance that matches
    */
   public Property findProperty(String name) {
      // The owner call dispatches to overrides, so a lambda or creation node on the path can
      // answer local names before the root operation does.
      if (owner != null) {
         return owner.findProperty(name);
      }
      return operation.findProperty(name);
   }
   
   /**
    * Returns the operation precedence level for normal atomic 
    * expressions such as identifier, literal, and invocation
    * expressions etc.
    *
    * @return the operator precedence level
    */
   public int getPrecedence() {
      // Atomic nodes get the highest level, 10, so no binary node ever precedes them in
      // reorderTree.
      return ATOMIC_PRIORITY;
   }
   
   /**
    * Returns the nesting measure for this expression.
    *
    * @return the expression nesting measure
    */
   public int getNesting() {
      // Zero for plain values; invocation, application, creation and lambda nodes return higher
      // values.
      return 0;
   }
   
   /**
    * Used to determine if this precedes the given expression.
    * If this expression has higher priority than the one
    * given then it is considered to precede that one.
    *
    * @param expression expression to be checked
    *
    * @return true if precedence, false otherwise
    */
   public boolean precedes(Expression expression) {
      // The test is strictly greater, so equal levels do not precede each other. For example, 5
      // against 5 is false, which keeps same-level chains as they were built.
      if (getPrecedence() > expression.getPrecedence()) {
         return true;
      }
      return false;
   }
        
   /**
    * Issues a call to the correct visit method on the visitor.
    * This is used to notify the visitor of the type of expression
    * being visited by the visitor.
    *
    * @param visitor the visitor to receive this expression
    *
    * @throws IOException if there is an IO failure
    */
   public abstract void receive(ExpressionVisitor visitor) throws IOException;
   
   /**
    * A variant of receive that returns the expression to the compiler.
    *   
    * @param visitor the compiler that needs a returned result
    * @throws IOException if there is an error writing the code
    */      
   public void returnUsing(ExpressionCompiler visitor) throws IOException{
      // The default return path; ConditionalExpression overrides it to use the compiler's
      // conditional form.
      visitor.writeReturnExpression(this);
   }
   
   /**
    * Used to display a simple outgoing debug message during compilation.
    *
    * @param message the message to be displayed
    */
   protected void debug(String message) {
      // Writes straight to standard output with a DEBUG: prefix.
      System.out.println("DEBUG: " + message);
   }
}
