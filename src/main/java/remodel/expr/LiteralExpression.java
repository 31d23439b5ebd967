/*
 * Holds a literal's raw source text together with an integer type code. It maps the code to a type
 * name and parses the text into a Java value on request. The same code table drives getType,
 * isNull and getValue, and a literal's qualified type is the same as its plain type.
 */
package remodel.expr;

import java.io.IOException;

import remodel.in.SemanticError;
import remodel.out.ExpressionVisitor;

/**
 * The literal expression is used to represent literal elements such
 * as integer, decimal, and boolean values.
 *
 */
public class LiteralExpression extends Expression {
   /**
    * Expected to be one of 11 through 16, the cases getType handles.
    */
   private int typeCode;
   private String valueText;
   
   /**
    * Creates a new LiteralExpression of the specified type.
    *
    * @param typeCode the type of the literal being represented
    * @param valueText the text representing the literal
    */
   public LiteralExpression(int typeCode, String valueText){
      this.typeCode = typeCode;
      this.valueText = valueText;
   }
   
   /**
    * Returns the literal type code for this.
    *
    * @return the type code for this expression
    */
   public int getCode() {
      return typeCode;
   }
   
   /**
    * Returns the literal text for this expression.
    *
    * @return the text that is the value of the literal
    */
   public String getText() {
      return valueText;
   }
   
   /**
    * Returns the type of this expression.
    *
    * @return the type of the literal expression
    */
   public String getType() {
      switch(typeCode) {
      case 11:
         return "Integer";
      case 12:
         return "Decimal";
      case 13:
         return "Character";
      case 14:
         return "Boolean";
      case 15:
         return "String";
      case 16:
         return "Null";
      }
      // Codes outside 11 to 16 reach here, so any type query on them fails.
      throw new SemanticError("bad literal with no type");
   }
   
   /**
    * Answers whether this is a null expression.
    *
    * @return true if it is null, false otherwise
    */
   public boolean isNull() {
      // Only code 16 counts, the code that getType maps to Null.
      if (typeCode == 16) {
         return true;
      }
      return false;
   }
   
   /**
    * Returns the qualified type for this expression.
    *
    * @return the qualified type that identifies the literal type
    */
   public String getQualifiedType() {
      // No metamodel prefix is added.
      return getType();
   }
   
   /**
    * Returns the literal value this expression represents.
    *
    * @return the object that is the value of the literal
    */
   public Object getValue() {
      try{
         switch(typeCode) {
         case 11:
            // The text is parsed on every call rather than at construction, so a malformed number
            // surfaces here as a SemanticError.
            return Integer.valueOf(valueText);
         case 12:
            return Double.valueOf(valueText);
         case 13:
            // Only the first character is kept. Empty text raises StringIndexOutOfBoundsException,
            // which the IndexOutOfBoundsException handler below catches.
            return valueText.charAt(0);
         case 14:
            // Any text other than true, ignoring case, gives false without an error.
            return Boolean.valueOf(valueText);
         case 15:
            return valueText;
         }
      } catch(IndexOutOfBoundsException ex) {
         throw new SemanticError("bad character literal: " + valueText);
      } catch(NumberFormatException ex) {
         throw new SemanticError("bad number literal: " + valueText);
      }
      // Reached for code 16, the null literal, and for unknown codes.
      return null;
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
      visitor.visitLiteralExpression(this);            
   }   
}
