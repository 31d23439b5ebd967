/*
 * A named reference whose type is either given at construction or resolved through a scope lookup.
 * A resolved type is not stored, so getType and getQualifiedType each give their own form.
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
    * Null unless supplied at construction; while it is null, each type query looks the name up.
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
         return property.getType();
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
         return property.getQualifiedType();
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
