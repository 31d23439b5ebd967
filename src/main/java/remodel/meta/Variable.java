/*
 * Models a named, optionally typed variable that belongs either to an operation or, as a lambda
 * iterator, to a lambda expression. An untyped lambda iterator takes its type from the collection
 * that the lambda's invocation is called on. Its metamodel then comes from the lambda's operation
 * rather than from a directly set one.
 */
package remodel.meta;

import remodel.expr.Expression;
import remodel.expr.IdentifierExpression;
import remodel.expr.InvocationExpression;
import remodel.expr.LambdaExpression;
import remodel.in.SemanticError;

public class Variable extends Property {

  private Operation operation;
  private LambdaExpression lambda;    // if variable is lambda iterator

  public Variable(String name) {
    super(name, null);
  }

  public Variable(String name, String type) {
    super(name, type);
  }

  /**
   * Takes the identifier's type only when the identifier is typed; otherwise the variable stays
   * untyped.
   */
  public Variable(IdentifierExpression identifier) {
    super(identifier.getName(), 
      identifier.isTyped() ? identifier.getType() : null);
  }

  public Operation getOperation() {
    return operation;
  }

  @Override
  public Metamodel getMetamodel() {
    // A lambda owner takes precedence over a directly set operation.
    Operation owner = (lambda == null) ? operation : lambda.getOperation();
    if (owner == null) {
      throw new SemanticError(name + " variable not owned by any operation or lambda");
    }
    return owner.getMetamodel();
  }

  public void setOperation(Operation operation) {
    this.operation = operation;
  }

  public boolean isLambda() {
    if (lambda != null) {
      return true;
    }
    return false;
  }
 
  public LambdaExpression getLambdaOwner() {
    return lambda;
  }

  public void setLambdaOwner(LambdaExpression expression) {
    this.lambda = expression;
  }

  // type implied by collection type of lambda function
  @Override
  public String getType() {
    if (type == null) {
      if (lambda == null) {
        throw new SemanticError(name + ": variable has no type");
      }
      InvocationExpression invocation = lambda.getOwner();
      Expression collection = invocation.getReceiver();
      String colType = collection.getType();
      // Drops the two-character collection suffix, so a receiver of type Person[] gives Person. An
      // untyped variable outside a lambda throws instead.
      return colType.substring(0, colType.length() - 2);
     }
     return super.getType();
  }

  // type implied by collection type of lambda function
  @Override
  public String getQualifiedType() {
    if (type == null) {
      if (lambda == null) {
        throw new SemanticError(name + ": variable has no type");
      }
      InvocationExpression invocation = lambda.getOwner();
      Expression collection = invocation.getReceiver();
      String colType = collection.getQualifiedType();
      return colType.substring(0, colType.length() - 2);
    }
    return super.getQualifiedType();
  }

  /**
   * Reports only a declared type, so a type inferred from a lambda still counts as untyped here.
   */
  public boolean isTyped() {
    if (type != null) {
      return true;
    }
    return false;
  } 

}
