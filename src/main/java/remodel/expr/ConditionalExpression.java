/*
 * Models an inline if-then-else with three child expressions, each owned by this node so that name
 * lookups climb through it. The result type comes only from the then and else branches. Equal
 * types or a null branch pass straight through. Otherwise the nearest common concept is found by
 * walking parent concepts, and when both branches are collections the same search is applied to
 * their element types. Incompatible branches raise a SemanticError. Besides normal visitor
 * dispatch, the node has its own return path into the compiler.
 */
package remodel.expr;

import java.io.IOException;

import remodel.cmp.ExpressionCompiler;
import remodel.in.SemanticError;
import remodel.meta.Concept;
import remodel.out.ExpressionVisitor;

/**
 * The conditional expression for inline if-then-else structures.
 *
 */
public class ConditionalExpression extends Expression {
   /**
    * The test expression plays no part in type computation; only the two branches do.
    */
   private Expression testExpression;
   private Expression thenExpression;
   private Expression elseExpression;
   
   /**
    * Creates a new ConditionalExpression with the specified test expressions.
    *
    * @param testExpression the test expression for the conditional 
    * @param thenExpression the then expression for the conditional 
    * @param elseExpression the else expression for the conditional 
    */
   public ConditionalExpression(Expression testExpression,
          Expression thenExpression, Expression elseExpression) {
      this.testExpression = testExpression;
      testExpression.setOwner(this);
      this.thenExpression = thenExpression;
      thenExpression.setOwner(this);
      this.elseExpression = elseExpression;
      elseExpression.setOwner(this);
   }
   
   /**
    * Returns the type of this expression.
    *
    * @return the type
    */
   public String getType() {
      String thenType = thenExpression.getType();
      String elseType = elseExpression.getType();
      // Unqualified names are compared here. A null else branch defers to the then branch, so when
      // both are null literals the result is Null.
      if (thenType.equals(elseType) || elseExpression.isNull()) {
         return thenType;
      }
      if (thenExpression.isNull()) {
         return elseType;
      }
      // Both branches must end in {} or []. For example, A[] and B[] resolve their elements to a
      // common concept C, and the then suffix is appended to give C[]. A collection paired with a
      // single value falls through to the element path below.
      if (thenExpression.isMultiple() && elseExpression.isMultiple()) {
         String suffix = getSuffix(thenType);
         Concept lub = leastUpperCollection(thenType, elseType);
         return lub.getName() + suffix;
      }
      // For single values the result is the nearest concept above both, returned by its plain
      // name.
      Concept lub = leastUpperElement(thenType, elseType);
      return lub.getName();
   } 
   
   /**
    * Returns the qualified type of this conditional expression.
    *
    * @return the qualified type
    */
   public String getQualifiedType() {
      String thenType = thenExpression.getQualifiedType();
      String elseType = elseExpression.getQualifiedType();
      if (thenType.equals(elseType) || elseExpression.isNull()) {
         return thenType;
      }
      if (thenExpression.isNull()) {
         return elseType;
      }
      // The prefix is taken from the then branch only and reattached to the common concept's plain
      // name. For example, M_A against M_B with common concept C yields M_C.
      String prefix = getPrefix(thenType);
      if (thenExpression.isMultiple() && elseExpression.isMultiple()) {
         String suffix = getSuffix(thenType);
         Concept lub = leastUpperCollection(thenType, elseType);
         return prefix + lub.getName() + suffix;
      }
      Concept lub = leastUpperElement(thenType, elseType);
      return prefix + lub.getName();
   } 
   
   /**
    * Returns the least upper bound of the two specified concepts. This
    * is the first concept in the hierarchy that is above both of those
    * specified. If they are in different concept hierarchies then null
    * is returned.               
    * 
    * @param left the left concept to be matched
    * @param right the right concept to be matched
    * 
    * @return the least upper concept of both specified
    */
   protected Concept leastUpperConcept(Concept left, Concept right) {
      // Either argument being null, including climbing past the top of a hierarchy, ends the
      // search with null.
      if ((left == null) || (right == null)) {
         return null;
      }
      // Both directions are tested, so if one concept is already an ancestor of the other, that
      // ancestor is returned.
      if (left.isKindOf(right)) {
         return right;
      }
      if (right.isKindOf(left)) {
         return left;
      }
      // Both concepts climb one parent per step together, and the search stops with null as soon
      // as either runs out of parents.
      return leastUpperConcept(left.getParentConcept(), right.getParentConcept());
   }
      
   /**
    * Given the regular name of two different concepts this finds the concept
    * that is the first type that is greater than both specified. This method
    * expects the two concepts to be in the same concept hierarchy or else an
    * exception is immediately thrown.
    *
    * @param leftType the name of one of the concepts being matched
    * @param rightType the name of the other concept being matched
    * 
    * @return the first concept greater than both specified
    */
   protected Concept leastUpperElement(String leftType, String rightType) {
      Concept leftCon = findConcept(leftType);
      Concept rightCon = findConcept(rightType);
      Concept lub = leastUpperConcept(leftCon, rightCon);
      // A null result means there is no shared ancestor, which becomes a SemanticError naming the
      // enclosing operation's qualified name.
      if (lub == null) {
         throw new SemanticError("incompatible if-branch types, in: "
           + getOperation().getQualifiedName());
      }
      return lub;
   }
          
   /**
    * Given the name of two different collections this finds the concept
    * that is the first element type that is greater than both specified.
    * This method expects the two collections to be of the same kind and
    * their elements to be in the same concept hierarchy or else an
    * exception is immediately thrown.
    *
    * @param leftCol the name of one of the collections being matched
    * @param rightCol the name of the other collection being matched
    * 
    * @return the first collection greater than both specified
    */
   protected Concept leastUpperCollection(String leftCol, String rightCol) {
      // The kinds must match exactly, so a {} branch against a [] branch is rejected before any
      // concept lookup.
      if (!getSuffix(leftCol).equals(getSuffix(rightCol))){
         throw new SemanticError("mismatched if-branch collection kinds, in: "
            + getOperation().getQualifiedName());
      }
      // The suffix is stripped to get the element concept, so A{} is looked up as A.
      Concept leftCon = findConcept(toElemType(leftCol));
      Concept rightCon = findConcept(toElemType(rightCol));
      Concept lub = leastUpperConcept(leftCon, rightCon);
      if (lub == null) {
         // Unlike the element case, this message names both collection types instead of the
         // operation.
         throw new SemanticError("incompatible if-branch collection types: " + leftCol + ", "+ rightCol);
      }
      return lub;
   }
   
   /**
    * Returns the type name of the element in the collection type specified.
    *
    * @param colType the collection whose element type is required
    * 
    * @return the element type of the collection specified
    */
   private String toElemType(String colType){
      // Drops the last two characters. Callers reach this only for types that isMultiple has
      // already found ending in a two-character suffix.
      return colType.substring(0, colType.length() - 2);
   }
   
   /**
    * Returns the collection class suffix for the collection specified.
    * This is the two characters given to the collection class type
    * to identify the type of multiplicity. For example "{}" indicates
    * a set of items, while "[]" indicates a list of items.
    * 
    * @param colType the collection whose type suffix is required
    * 
    * @return the two letter type multiplicity suffix code
    */
   private String getSuffix(String colType) {
      // Takes the last two characters as they are; the callers reach this only for collection
      // types.
      return colType.substring(colType.length() - 2);
   }
   
   /**
    * Returns the prefix that is found on the qualified name specified.
    * If no prefix is found then an empty string is returned.
    * 
    * @param qualType the qualified name to be matched
    * 
    * @return the prefix found or an empty string if no prefix
    */
   private String getPrefix(String qualType) {
      // Only the first underscore counts, so A_B_C gives the prefix A_.
      int dashPos = qualType.indexOf('_');
      if (dashPos != -1) {
         // The underscore is kept in the prefix so that a concept name can be appended to it
         // directly.
         return qualType.substring(0, dashPos+1);
      }
      return "";
   }
   
   /**
    * Returns the test expression for this conditional expression.
    *
    * @return the test expression within the if expression
    */
   public Expression getTestExpression() {
      return testExpression;
   }
   
   /**
    * Returns the then expression for this conditional expression.
    *
    * @return the then expression within the if expression
    */
   public Expression getThenExpression() {
      return thenExpression;
   }
   
   /**
    * Returns the else expression for this conditional expression.
    *
    * @return the else expression of the if expression
    */
   public Expression getElseExpression() {
      return elseExpression;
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
      visitor.visitConditionalExpression(this);            
   }                                                       
   
   /**
    * A variant of receive that returns the expression to the compiler.
    *   
    * @param visitor the compiler that needs a returned result
    * @throws IOException if there is an error writing the code
    */      
   @Override      
   public void returnUsing(ExpressionCompiler visitor) throws IOException {
      // Sends return generation to the compiler's conditional handler instead of the generic
      // writeReturnExpression in Expression.
      visitor.writeReturnConditional(this);      
   }     
}
