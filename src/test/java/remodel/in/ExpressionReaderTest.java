/*
 * Checks the shape of the expression trees that the metamodel reader builds: binary operators
 * grouped by priority, a reduce lambda's accumulator and variable, and a conditional's parts and
 * type. sums writes a small metamodel whose operations each exercise one case and reads it back,
 * and body picks out one operation's expression from concept S.
 */
package remodel.in;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;

import org.junit.jupiter.api.Test;

import remodel.TestFiles;
import remodel.expr.BinaryExpression;
import remodel.expr.ConditionalExpression;
import remodel.expr.Expression;
import remodel.expr.IdentifierExpression;
import remodel.expr.InvocationExpression;
import remodel.expr.LambdaExpression;
import remodel.expr.UnaryExpression;
import remodel.meta.Concept;
import remodel.meta.Metamodel;
import remodel.meta.Operation;

class ExpressionReaderTest {

  static Metamodel sums() throws Exception {
    File file = TestFiles.write("meta/Sums.met", String.join("\n",
        "metamodel Sums {",
        "  concept S {",
        "    attribute a : Integer",
        "    attribute b : Integer",
        "    attribute c : Integer",
        "    attribute flag : Boolean",
        "    attribute values : Integer[]",
        "    operation addFirst : Integer { a + b * c }",
        "    operation mulFirst : Integer { a * b + c }",
        "    operation andLast : Boolean { a < b and flag }",
        "    operation negFirst : Integer { -a + b }",
        "    operation total : Integer { values.reduce(s, v | s + v) }",
        "    operation choose : Integer { if flag then a else 0 }",
        "  }",
        "}", ""));
    // Try-with-resources closes the reader even when reading throws.
    try (MetamodelReader reader = new MetamodelReader(file)) {
      return reader.readMetamodel();
    }
  }

  static Expression body(Metamodel metamodel, String operation) {
    Concept concept = metamodel.getConcept("S");
    // The cast assumes the named property is an operation.
    return ((Operation) concept.getProperty(operation)).getExpression();
  }

  /** Writes the tree with brackets around every binary node. */
  static String shape(Expression expression) {
    // Only binary, unary and identifier nodes occur in the priority cases, and any other node
    // fails the final cast.
    if (expression instanceof BinaryExpression) {
      BinaryExpression binary = (BinaryExpression) expression;
      // Brackets around every node make the grouping visible, so a + b * c reads (a PLUS (b
      // MULTIPLY c)).
      return "(" + shape(binary.getLeftOperand()) + " " + TokenCodes.toString(binary.getOperator())
          + " " + shape(binary.getRightOperand()) + ")";
    }
    if (expression instanceof UnaryExpression) {
      UnaryExpression unary = (UnaryExpression) expression;
      return "(" + TokenCodes.toString(unary.getOperator()) + " " + shape(unary.getOperand()) + ")";
    }
    return ((IdentifierExpression) expression).getName();
  }

  @Test
  void operatorsAreRegroupedByPriority() throws Exception {
    Metamodel sums = sums();

    // Multiply binds tighter than plus, whichever side it is on.
    assertEquals("(a PLUS (b MULTIPLY c))", shape(body(sums, "addFirst")));
    assertEquals("((a MULTIPLY b) PLUS c)", shape(body(sums, "mulFirst")));
    // A comparison binds tighter than and.
    assertEquals("((a LESS_THAN b) AND flag)", shape(body(sums, "andLast")));
    // Unary minus applies to a alone, not to a + b.
    assertEquals("((MINUS a) PLUS b)", shape(body(sums, "negFirst")));
  }

  @Test
  void lambdaTakesThePrecedingArgumentAsAccumulator() throws Exception {
    InvocationExpression reduce = (InvocationExpression) body(sums(), "total");

    assertEquals("reduce", reduce.getMessage());
    // The two lambda names s and v form one argument, not two.
    assertEquals(1, reduce.getExpressions().size());
    LambdaExpression lambda = (LambdaExpression) reduce.getExpressions().get(0);
    // The first name becomes the accumulator and the second the element variable, typed Integer
    // from the element type of values.
    assertEquals("s", lambda.getAccumulator().getName());
    assertEquals("v", lambda.getVariable().getName());
    assertEquals("Integer", lambda.getVariable().getType());
    // reduce over an Integer[] yields an Integer.
    assertEquals("Integer", reduce.getType());
  }

  @Test
  void conditionalHoldsTestAndBothBranches() throws Exception {
    ConditionalExpression choose = (ConditionalExpression) body(sums(), "choose");

    assertEquals("flag", ((IdentifierExpression) choose.getTestExpression()).getName());
    assertEquals("a", ((IdentifierExpression) choose.getThenExpression()).getName());
    // Both branches, a and 0, are Integer, and so is the conditional.
    assertEquals("Integer", choose.getType());
  }
}
