/*
 * A named reference whose type is either given at construction or resolved lazily through a scope
 * lookup. A resolved type is cached in the same single field. Once that field is set, both type
 * queries return the stored value, so whichever of getType or getQualifiedType runs first decides
 * what the other one returns.
 */
package remodel.expr;

import java.io.IOException;

import remodel.meta.Property;
import remodel.out.ExpressionVisitor;

/**
 * Represents an expression in an operation that is an identifier. There
 * are three types of identifiers: property, variable, or parameter names.
 * The resolution of the actual type of identifier occurs in the processing
 * phase of compilation.
 *
 */
public class IdentifierExpression extends Expression {
   /**
    * Fixed at construction; it is the key used for the scope lookup.
    */
   private final String name;
   /**
    * Null until supplied or first resolved; one field serves both the plain and the qualified
    * result.
    */
   private String type;
   
   /**
    * Creates a new Identifier with the specified name.
    *
    * @param name the name to be associated with this
    */
   public IdentifierExpression(String name) {
      this.name = name;
   }
   
   /**
    * Creates a new IdentifierExpression with the specified name and type.
    *
    * @param name the property, variable, or parameter name
    * @param type the type that the identifier has in this operation
    */
   public IdentifierExpression(String name, String type) {
      this.name = name;
      this.type = type;
   }
   
   /**
    * Returns the name of this identifier expression.
    *
    * @return the name of the identifier
    */
   public String getName() {
      return name;
   }
   
   /**
    * Returns the unqualified type of this identifier.
    * 
    * @return the type of the identifier expression
    */
   public String getType() {
      if (type == null) {
         Property property = findProperty(name);
         // The plain type is cached here, so a later getQualifiedType returns it unchanged instead
         // of the qualified form.
         type = property.getType();
      }
      return type;
   }
   
   /**
    * Returns the qualified type of this identifier.
    *
    * @return the fully qualified type name
    */
   public String getQualifiedType() {
      if(type == null) {
         Property property = findProperty(name);
         // This caches the qualified form instead, which getType then returns.
         type = property.getQualifiedType();
      }
      return type;
   }
   
   /**
    * This is used to determine if the identifier has been
    * specifically typed. This is necessary when identifiers
    * are typed through dynamic type tests in if expressions. 
    *
    * @return true if specifically typed, false otherwise 
    */
   public boolean isTyped() {
      // Also true once a lazy lookup has filled the field, not only when the type was passed in.
      if (type != null) {
         return true;        
      }
      return false;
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
      visitor.visitIdentifierExpression(this);            
   }
}
