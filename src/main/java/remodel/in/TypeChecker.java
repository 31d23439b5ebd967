/*
 * Checks the types of a parsed expression tree by walking it as an ExpressionVisitor and throwing
 * SemanticError at the first mismatch. visitRootExpression is the entry point: it records the root
 * expression, compares the result type with the owning operation's declared type, and then sends
 * itself down the tree. Each visit method checks its own node before recursing into the children,
 * so an outer mismatch is reported before any inner one. Subtype tests resolve type names to
 * Concept objects through the root expression, so they work only after visitRootExpression has set
 * it.
 */
package remodel.in;

import java.io.IOException;
import java.util.List;

import remodel.expr.ApplicationExpression;
import remodel.expr.AssignmentExpression;
import remodel.expr.BinaryExpression;
import remodel.expr.BracketedExpression;
import remodel.expr.ConditionalExpression;
import remodel.expr.CreationExpression;
import remodel.expr.Expression;
import remodel.expr.IdentifierExpression;
import remodel.expr.InvocationExpression;
import remodel.expr.LambdaExpression;
import remodel.expr.LiteralExpression;
import remodel.expr.UnaryExpression;
import remodel.meta.Concept;
import remodel.meta.Operation;
import remodel.meta.Property;
import remodel.meta.Rule;
import remodel.meta.Variable;
import remodel.out.ExpressionVisitor;

public class TypeChecker implements ExpressionVisitor {

  /**
   * Set only by visitRootExpression; until then findConcept and isKindOf would dereference null.
   */
  private Expression rootExpression;

  // type helpers ---------------------------------------------------------------

  protected Concept findConcept(String name) {
    // Concept lookup is delegated to the root expression; the checker keeps no type table of its
    // own.
    return rootExpression.findConcept(name);
  }

  protected boolean isKindOf(String subtype, String supertype) {
    Concept subclass = findConcept(subtype);
    Concept superclass = findConcept(supertype);
    // The subtype test runs in one direction only, so callers that accept either direction call it
    // twice with the arguments swapped.
    return subclass.isKindOf(superclass);
  }

  protected boolean isEqual(String left, String right) {
    return left.equals(right);
  }

  protected boolean isLambda(String type) {
    // The test is purely by name, so a formal type such as "PredicateLambda" counts as a lambda
    // type.
    return type.endsWith("Lambda");
  }

  // pure expressions -----------------------------------------------------------

  public void visitIdentifierExpression(IdentifierExpression expression)
      throws IOException {
  }

  public void visitLiteralExpression(LiteralExpression expression)
      throws IOException {
  }

  /**
   * A unary operator's operand type is not compared with anything here; only its subtree is
   * checked.
   */
  public void visitUnaryExpression(UnaryExpression expression) 
      throws IOException {
    expression.getOperand().receive(this);
  }
      
  public void visitBinaryExpression(BinaryExpression expression) 
      throws IOException {
    
    Expression leftOp = expression.getLeftOperand();
    Expression rightOp = expression.getRightOperand();
    String leftType = leftOp.getQualifiedType();
    String rightType = rightOp.getQualifiedType();
    
    boolean ok = false;
    // An exact name match passes for every operator; for any other operator, differing names
    // always fail even if one type is a subtype of the other.
    if ( isEqual(leftType, rightType) ) {
      ok = true;
    } else if ( expression.isEquality() ) {  // equality allows related types, or null on either side
      if ( !leftOp.isNull() && !rightOp.isNull() ) {
        // Either direction is enough: if left is A and right is a kind of A, the second test
        // succeeds.
        ok |= isKindOf(leftType, rightType);
        ok |= isKindOf(rightType, leftType);
      } else {
        // A null literal on either side is comparable with any type.
        ok = true;
      }
    }
    
    if ( !ok ) {               // check types are compatible
      Operation operation = expression.getOperation();
      String operator = TokenCodes.toString(expression.getOperator());
      throw new SemanticError("mismatched operands for " + operator + 
          ", in: " + operation.getQualifiedName() +
          "\n\t\t\tleft = " + leftType + ", right = " + rightType);
    }
    
    leftOp.receive(this);    // recursively check both operands
    rightOp.receive(this);
  }

	public void visitAssignmentExpression(AssignmentExpression expression)
      throws IOException {

    Expression identifier = expression.getLeftOperand();
    Expression initialiser = expression.getRightOperand();
    String varType = identifier.getQualifiedType();
    String valType = initialiser.getQualifiedType();
    
    boolean ok = false;
    // Unlike equality, assignment is one-way: the value's type must equal the variable's type or
    // be a kind of it.
    if ( isEqual(valType, varType) ) {
      ok = true;
    } else {
      ok = isKindOf(valType, varType);
    }
    
    if ( !ok ) {               // check types are compatible
      // The owner of an assignment is taken to be the creation expression, and it supplies the
      // type and operation named in the error message.
      Expression createExpr = expression.getOwner();
      String createType = createExpr.getType();
      Operation operation = createExpr.getOperation();
      throw new SemanticError("incompatible assignment in " + createType + 
          ".create, in: " + operation.getQualifiedName());
    }
   
    identifier.receive(this);  // recursively check both sides of assignment
    initialiser.receive(this);
  }

  // extended expessions --------------------------------------------------------

  public void visitBracketedExpression(BracketedExpression expression) 
      throws IOException {
    expression.getExpression().receive(this);
  }

  
  public void visitLambdaExpression(LambdaExpression expression)
      throws IOException {
    expression.getExpression().receive(this);
  }

  public void visitConditionalExpression(ConditionalExpression expression) 
      throws IOException {

    // This compares the plain type name rather than the qualified one used elsewhere, and it must
    // be exactly "Boolean".
    if ( !expression.getTestExpression().getType().equals("Boolean")) {
      Operation operation = expression.getOperation();
      throw new SemanticError("if-test is not Boolean, in: " + operation.getQualifiedName());
    }
    
    expression.getTestExpression().receive(this);
    expression.getThenExpression().receive(this);
    expression.getElseExpression().receive(this);
  }

  public void visitCreationExpression(CreationExpression expression) 
      throws IOException {
    // Each element of a creation expression is visited in turn, and for assignments that checks
    // each initialiser against its variable.
    for ( Expression assignment : expression.getExpressions() )
      assignment.receive(this);
  }
  
  public void visitInvocationExpression(InvocationExpression expression) 
      throws IOException {
    
    List<Variable> formal = expression.getArguments();
    List<Expression> actual = expression.getExpressions();

    // Argument counts must match exactly before any pairwise check runs.
    if ( formal.size() != actual.size() ) {
      Property property = expression.getTargetProperty();
      throw new SemanticError("mismatched formal and actual argument lists, in: " + 
          property.getQualifiedName());
    }
    
    for ( int i = 0; i < formal.size(); i++ ) {
      Variable variable = formal.get(i);
      Expression argument = actual.get(i);
      String varType = variable.getQualifiedType();
      String argType = argument.getQualifiedType();
      
      boolean ok = false;
      // The cases are tried in order: exact match, then any lambda for a lambda formal, then
      // element types for two collections, and finally a plain subtype test.
      if ( isEqual(varType,argType) ) {
        ok = true;
      } else if ( isLambda(varType) && argument.isLambda() ) {
        ok = true;
      } else if ( variable.isMultiple() && argument.isMultiple() ) {
        // For two collections the element type name is the full name minus its final two
        // characters, and the actual element type must be a kind of the formal one.
        String varEltType = varType.substring(0, varType.length()-2);
        String argEltType = argType.substring(0, argType.length()-2);
        ok = isKindOf(argEltType, varEltType);
      } else {
        ok = isKindOf(argType,varType);
      } 
      
      if ( ! ok ) {
        Property property = expression.getTargetProperty();
        throw new SemanticError("bad actual argument for " + variable.getName() + 
            ", in " + property.getQualifiedName() +
            "\n\t\t\tformal = " + varType + ", actual = " + argType);
      }
      // Each argument is recursed into right after it passes. An earlier argument's subtree is
      // therefore checked before a later argument's type is compared.
      argument.receive(this);
    }
  }
  
  public void visitApplicationExpression(ApplicationExpression expression) 
      throws IOException {
    
    List<Variable> formal = expression.getArguments();
    List<Expression> actual = expression.getExpressions();

    if ( formal.size() != actual.size() ) {
      Rule rule = expression.getRule();
      throw new SemanticError("mismatched formal and actual argument lists" +
          ", in: " + rule.getQualifiedName());
    }
    
    for ( int i = 0; i < formal.size(); i++ ) {
      Variable variable = formal.get(i);
      Expression argument = actual.get(i);
      String varType = variable.getQualifiedType();
      String argType = argument.getQualifiedType();
      
      boolean ok = false;
      // Rule application accepts only an exact match or a subtype; it has none of the lambda or
      // collection cases that invocation has.
      if ( isEqual(argType, varType) ) {
        ok = true;
      } else {
        ok = isKindOf(argType, varType);
      }
      
      if ( ! ok ) {
        Rule rule = expression.getRule();
        throw new SemanticError("bad actual argument for " + variable.getName() + 
            ", in " + rule.getQualifiedName() +
            "\n\t\t\tformal = " + varType + ", actual = " + argType);
      }
      argument.receive(this);
    }
  }

  public void visitRootExpression(Expression expression) {
    // Must be stored before any isKindOf call below, since Concept lookup goes through it.
    rootExpression = expression;
    Operation operation = rootExpression.getOperation();
    String opType = operation.getQualifiedType();
    String exType = rootExpression.getQualifiedType();
    
    boolean ok = false;
    if ( rootExpression.isNull() || isEqual(opType, exType)) { // null expr or exact match
      ok = true;
    } else if ( operation.isMultiple() && expression.isMultiple() ) { // multi types
      String opEltType = opType.substring(0, opType.length()-2);
      String exEltType = exType.substring(0, exType.length()-2);
      ok |= isKindOf(exEltType, opEltType);
      ok |= isKindOf(opEltType, exEltType);
    } else {
      ok |= isKindOf(exType, opType);   // Property is ancestor of Expression
      ok |= isKindOf(opType, exType);   // Property is descendant of Expression
    }
    
    if ( ! ok ) {              // still no match
      throw new SemanticError("mismatched formal and actual result types" +
          ", in: " + operation.getQualifiedName() +
          "\n\t\t\tformal = " + opType + ", actual = " + exType);
    }
    // Any IOException from the traversal is discarded, so only SemanticError ever reaches the
    // caller.
    try {
      rootExpression.receive(this);
    } catch (IOException e) {
    }
  }
}
