/*
 * Models sending a named message to a receiver expression, with the arguments held in the
 * inherited list. The result type comes from the property of that name in the receiver's concept.
 * When that property has no type, the type is derived from a lambda argument for the collect and
 * collate messages. Adding a lambda after a first argument rewrites the list so that the lambda
 * replaces that argument and takes it as its accumulator. The receiver is owned by this node, so
 * its lookups climb through here.
 */
package remodel.expr;

import java.io.IOException;
import java.util.List;

import remodel.in.SemanticError;
import remodel.meta.Concept;
import remodel.meta.Property;
import remodel.meta.Variable;
import remodel.out.ExpressionVisitor;

/**              
 * Represents expression invocation, that is where one operation
 * accesses features of another by sending a message to that
 * other operation.
 *
 */
public class InvocationExpression extends MultipleExpression{
   private Expression receiver;
   private String message;
   
   /**
    * Creates a new InvocationExpression with the expression and message.
    * 
    * @param receiver the expression that is the receiver in this invocation
    * @param message the name of the message to be sent to the receiver
    */                                                                       
   public InvocationExpression(Expression receiver, String message) {             
      this.receiver = receiver;                                          
      // Claims the receiver so that its lookups resolve through this invocation's scope.
      receiver.setOwner(this);
      this.message = message;                                            
   }                                                                     
   
   /**
    * Adds arguments to this invocation expression. A lambda following
    * an identifier argument replaces it and uses it as its accumulator.
    *
    * @param expression the expression representing the argument
    */                                                        
   public void addExpression(Expression expression) {               
      // A lambda added to a non-empty list always replaces element 0. The cast assumes that
      // element is an IdentifierExpression. A lambda added to an empty list goes through the
      // normal path.
      if (expression.isLambda() && !expressions.isEmpty()) {
         LambdaExpression lambdaExpression = (LambdaExpression)expression;
         lambdaExpression.setAccumulator(
            new Variable((IdentifierExpression)expressions.get(0)));
         // Replacing rather than appending keeps the lambda at index 0, where the type derivation
         // below reads it.
         expressions.set(0, lambdaExpression);
         // Set here because this path skips super.addExpression; LambdaExpression.getOwner casts
         // the owner to this class.
         lambdaExpression.setOwner(this);
      }                                                 
      else {
         super.addExpression(expression);
      }
   }                                                          
   
   /**
    * Returns the unqualified type for this message invocation.
    * 
    * @return the return type for this expression
    */
   public String getType() {
      Property property = getTargetProperty();
      String type = property.getType();
      // A target property with no type means the result depends on the lambda argument.
      if (type == null) {
         type = findSimpleLambdaType();
      }
      return type;
   }
   
   /**
    * Returns the qualified type of this invocation.
    *
    * @return the qualified type
    */
   public String getQualifiedType() {
      Property property = getTargetProperty();
      String type = property.getQualifiedType();
      // Mirrors getType, falling back to the lambda's qualified type.
      if(type == null) {
         type = findQualifiedLambdaType();
      }
      return type;
   }
   
   /**
    * Returns the unqualified return type for the owning lambda expression. 
    * 
    * @return the type of the lambda expression argument
    */
   private String findSimpleLambdaType() {
      // Reads index 0 unconditionally, so an empty argument list fails with
      // IndexOutOfBoundsException.
      Expression lambda = expressions.get(0);
      String outType = lambda.getType();
      // collect wraps the lambda's result in the receiver's collection kind. For example, a lambda
      // of type A over a receiver of type B[] gives A[].
      if (message.equals("collect")) {
         return outType + getSuffix();
      }
      // collate yields the lambda's own type unchanged.
      if (message.equals("collate")) {
         return outType;
      }
      // Any other message whose property has no type is an error.
      throw new SemanticError("missing invocation type");
   }
   
   /**
    * Returns the qualified return type for the owning lambda expression. 
    * 
    * @return the type of the lambda expression argument
    */
   private String findQualifiedLambdaType() {
      Expression lambda = expressions.get(0);
      String outType = lambda.getQualifiedType();
      if (message.equals("collect")) {
         return outType + getSuffix();
      }
      if (message.equals("collate")) {
         return outType;
      }
      throw new SemanticError("missing invocation type");
   }
   
   /**
    * Returns the collection type suffix for the receiver. This is
    * used to determine the type of result that is yielded by the
    * collect operation where the result is a modelled collection.
    * 
    * @return the collection name suffix
    */
   private String getSuffix() {
      String inType = receiver.getType();
      // Assumes the receiver's type ends in a two-character collection suffix.
      return inType.substring(inType.length() - 2);
   }     
     
   /**
    * Returns the receiver expression for this invocation.
    *
    * @return the message receiving expression
    */
   public Expression getReceiver() {
      return receiver;
   }
   
   /**
    * Returns the message name for this invocation expression.  
    *
    * @return the message name associated
    */
   public String getMessage() {
      return message;
   }
   
   /**
    * Returns the concept of the receiver of this invocation.
    * 
    * @return the target concept this is providing the service
    */
   public Concept getTargetConcept() {
      // The concept is looked up by the receiver's qualified type, for example M_A.
      String receiverType = receiver.getQualifiedType();
      Concept concept = findConcept(receiverType);
      return concept;
   }
   
   /**
    * Returns the property for the service being invoked. This
    * is the property within the concept of the receiver that
    * matches the message name.
    *
    * @return the target property for the service invoked
    */
   public Property getTargetProperty() {
      Concept concept = getTargetConcept();
      // The message is looked up in the receiver's concept rather than through the enclosing scope
      // chain.
      Property property = concept.findProperty(message);
      return property;
   }
   
   /**
    * Returns the Arguments of the method being invoked.
    *                                                   
    * @return the list of method arguments          
    */                                                  
   public List<Variable> getArguments() {                         
      Property property = getTargetProperty();
      List<Variable> arguments = property.getArguments(); 
      return arguments;                                
   }                                                   

   /**
    * Returns the nesting measure for this expression.
    *
    * @return the expression nesting measure
    */
   public int getNesting() {
      // Each chained send adds one. An invocation on an invocation on an identifier gives 1 + 1 +
      // 0 = 2.
      return 1 + receiver.getNesting();
   }
    
   /**
    * Issues a call to the correct visit method on the visitor.
    *                                                          
    * @param visitor the visitor to receive this expression
    * 
    * @throws IOException if the visit fails
    */                                                     
   @Override                                               
   public void receive(ExpressionVisitor visitor) throws IOException { 
      visitor.visitInvocationExpression(this);            
   }     
}
