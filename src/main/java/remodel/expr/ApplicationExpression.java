/*
 * Models a call to a rule by name. Only the name is stored, and it is resolved on demand through
 * findProperty, which climbs the owner chain up to the enclosing operation. The type, the
 * qualified type, the rule itself and its argument list are all read from that looked-up property
 * on every call, so each result reflects the scope at the moment it is asked for. Argument
 * expressions live in the inherited expression list, and visitors reach this node through receive.
 */
package remodel.expr;

import java.io.IOException;
import java.util.List;

import remodel.meta.Property;
import remodel.meta.Rule;
import remodel.meta.Variable;
import remodel.out.ExpressionVisitor;

/**
 * An expression for a multiple argument property application.
 */
public class ApplicationExpression extends MultipleExpression {
   /**
    * Only the name is kept and the resolved property is never cached, so every accessor repeats
    * the lookup.
    */
   private String ruleName;

   /**
    * Creates a new ApplicationExpression.                        
    *                                                             
    * @param ruleName the name of the rule being applied      
    */
   public ApplicationExpression(String ruleName) {
      this.ruleName = ruleName;
   }

   /**
    * Returns the type of this application expression.
    *
    * @return the returned type
    */
   public String getType() {
      // findProperty is inherited from Expression and delegates to the owner, or to the operation
      // at the root, so this works only after the node is attached to a tree or has an operation
      // set.
      Property property = findProperty(ruleName);
      return property.getType();
   }
   
   /**
    * Returns the qualified type of this application expression.
    *
    * @return the qualified type
    */
   public String getQualifiedType() {
      Property property = findProperty(ruleName);
      return property.getQualifiedType();
   }
   
   /**
    * Returns the name of the Rule being invoked. 
    *                                             
    * @return the rule name                       
    */                                            
   public String getRuleName() {                  
      return ruleName;         
   }
   
   /**
    * Returns the rule being applied by this operation.
    *                                        
    * @return the applied rule
    */                                        
   public Rule getRule() {                  
      // The cast assumes the name resolves to a Rule; a property of any other kind throws
      // ClassCastException here.
      Property property = findProperty(ruleName);
      return (Rule)property;
   }                                          
              
   /**
    * Returns the Arguments of the method being applied.
    *                                                   
    * @return the list of method arguments          
    */                                                  
   public List<Variable> getArguments() {                         
      // The declared arguments come from the resolved property, not from the expressions added to
      // this node.
      Property property = findProperty(ruleName);
      List<Variable> arguments = property.getArguments(); 
      return arguments;                                
   }                                                   
   

   /**
    * Returns the nesting measure for this expression. 
    *                                                  
    * @return the expression nesting measure        
    */                                                 
   public int getNesting() {                           
      // Fixed at 1 whatever the arguments are, unlike an invocation, which adds its receiver's
      // nesting.
      return 1;                                        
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
      visitor.visitApplicationExpression(this);            
   }                                                       
}
