/*
 * Models building a new instance of a named concept. The type name may arrive bare or qualified,
 * with a metamodel prefix before an underscore. getType strips that prefix, while getQualifiedType
 * adds one by looking the concept up in scope. Argument expressions sit in the inherited list and
 * resolve names first against the created concept's properties.
 */
package remodel.expr;

import java.io.IOException;

import remodel.in.SemanticError;
import remodel.meta.Concept;
import remodel.meta.Metamodel;
import remodel.meta.Property;
import remodel.out.ExpressionVisitor;

/**
 * An expression representing the creation of an new object.
 *
 */
public class CreationExpression extends MultipleExpression {
   /**
    * Stored as given, qualified or not; both type accessors interpret it on every call.
    */
   private String typeName;

   /**
    * Creates a new CreationExpression with the specified name.
    *
    * @param typeName the type name for the creation expression
    */
   public CreationExpression(String typeName) {
      this.typeName = typeName;
   }
   
   /**
    * Returns the type of the creation expression. If this is a qualified
    * type, then the unqualified name is returned.
    *
    * @return returns the resultant type of the creation
    */
   public String getType() {
      // The text after the first underscore is the plain name, so M_A gives A.
      int index = typeName.indexOf('_');
      if (index > -1) {
         return typeName.substring(index + 1);
      }
      return typeName;
   }
   
   /**
    * Returns the qualified type of this creation expression.
    *
    * @return the qualified type
    */
   public String getQualifiedType() {
      // An already qualified name is returned without any lookup.
      if (typeName.indexOf('_') > -1) {
         return typeName;
      }
      // A bare name is qualified with the metamodel of the concept found in scope, so A in
      // metamodel M gives M_A.
      Concept concept = findConcept(typeName);
      Metamodel metamodel = concept.getMetamodel();
      return metamodel.getName() + "_" + typeName;
   }
      
   /**
    * Returns the argument property with the specified name.
    *
    * @param name the name of the property required
    *
    * @return the property instance that matches
    */
   public Property findProperty(String name) {
      // Names used inside the creation resolve first against the created concept, so the arguments
      // can refer to its properties.
      try {
         Concept concept = findConcept(typeName);
         Property property = concept.findProperty(name);
         return property;
      }
      catch(SemanticError e) {
         // A SemanticError from either lookup falls back to the owner chain, so a name the concept
         // lacks is searched for in the enclosing scope. Any other exception propagates.
         return super.findProperty(name);
      }
   }
   
   /**
    * Returns the nesting measure for this expression.
    *
    * @return the expression nesting measure
    */
   public int getNesting() {
      // Fixed at 1 whatever the arguments are.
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
      visitor.visitCreationExpression(this);            
   }                                                       
}
