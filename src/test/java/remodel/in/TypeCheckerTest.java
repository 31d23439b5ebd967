/*
 * Checks the type checker on small Pets metamodels and an Apply transform over Pets: a subtype is
 * accepted where its parent type is expected, and each kind of mismatch raises a SemanticError
 * with a fixed message. pets rewrites meta/Pets.met with one extra operation inside Dog. rules
 * writes Pets.met first so that the transform's metamodel lines resolve.
 */
package remodel.in;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;

import org.junit.jupiter.api.Test;

import remodel.TestFiles;
import remodel.expr.IdentifierExpression;
import remodel.meta.Metamodel;
import remodel.meta.Operation;
import remodel.meta.Transform;

class TypeCheckerTest {

  static final String PETS = String.join("\n",
      "metamodel Pets {",
      "  concept Animal {",
      "    attribute name : String",
      "    reference friend : Animal",
      "  }",
      "  concept Cat inherit Animal { }",
      "  concept Dog inherit Animal {",
      "    reference best : Dog",
      "    operation befriend : Animal { create Animal(friend := self) }",
      "    operation pick(d : Dog, c : Cat) : Animal { if d.name = \"Rex\" then d else c }",
      "    operation starts(prefix : String) : Boolean { name.startsWith(prefix) }",
      "  }",
      "}", "");

  static Metamodel pets(String operation) throws Exception {
    // The text "  }\n}" occurs once in PETS, at the close of Dog and then the metamodel, so the
    // added operation lands inside Dog.
    File file = TestFiles.write("meta/Pets.met", PETS.replace("  }\n}", "    " + operation + "\n  }\n}"));
    try (MetamodelReader reader = new MetamodelReader(file)) {
      return reader.readMetamodel();
    }
  }

  static Transform rules(String rule) throws Exception {
    // An empty operation adds only a blank line.
    pets("");
    File file = TestFiles.write("rule/Apply.tra", String.join("\n",
        "transform Apply : Checks {",
        "  metamodel source : Pets",
        "  metamodel target : Pets",
        "  mapping copy(d : Dog) : Dog { create Dog(name := d.name) }",
        "  mapping copyAnimal(a : Animal) : Animal { create Animal(name := a.name) }",
        "  " + rule,
        "}", ""));
    try (TransformReader reader = new TransformReader(file)) {
      return reader.readTransform();
    }
  }

  static String fault(TestFiles.Action action) {
    // Fails the test unless the action throws a SemanticError, and returns that error's message.
    return assertThrows(SemanticError.class, action::run).getMessage();
  }

  @Test
  void acceptsExactAndSubtypeMatches() throws Exception {
    // Comparing a Dog parameter with self, also a Dog, is an exact match.
    Metamodel pets = pets("operation same(d : Dog) : Boolean { d = self }");

    Operation pick = (Operation) pets.getConcept("Dog").getProperty("pick");
    // With branches of type Dog and Cat the conditional is Animal, and its qualified type carries
    // the Pets prefix.
    assertEquals("Animal", pick.getExpression().getType());
    assertEquals("Pets_Animal", pick.getExpression().getQualifiedType());
    Operation mate = (Operation) pets("operation mate : Dog { best }").getConcept("Dog").getProperty("mate");
    IdentifierExpression best = (IdentifierExpression) mate.getExpression();
    assertEquals("Dog", best.getType());
    assertEquals("Pets_Dog", best.getQualifiedType());
    assertFalse(best.isTyped());
    // A Dog passed where copyAnimal expects an Animal is accepted.
    rules("mapping sub(d : Dog) : Animal { copyAnimal(d) }");
  }

  @Test
  void rejectsTypeFaultsInOperations() {
    // name is a String, not a Boolean.
    assertEquals("if-test is not Boolean, in: Dog.odd()",
        fault(() -> pets("operation odd : Dog { if name then self else self }")));
    // best is a Dog and a is an Animal, so a parent type is refused where its subtype is expected.
    assertEquals("incompatible assignment in Dog.create, in: Dog.down()",
        fault(() -> pets("operation down(a : Animal) : Dog { create Dog(best := a) }")));
    assertEquals("incompatible if-branch types, in: Dog.mixed()",
        fault(() -> pets("operation mixed : Dog { if true then self else 1 }")));
    assertEquals("mismatched formal and actual argument lists, in: String.startsWith()",
        fault(() -> pets("operation few : Boolean { name.startsWith() }")));
    // The parameter of String.startsWith is named arg0, and the types follow on a second line
    // after a newline and three tabs.
    assertEquals("bad actual argument for arg0, in String.startsWith()\n\t\t\tformal = String, actual = Integer",
        fault(() -> pets("operation wrong : Boolean { name.startsWith(3) }")));
    // The body's type must match the declared result type, Integer.
    assertEquals("mismatched formal and actual result types, in: Dog.count()\n\t\t\tformal = Integer, actual = String",
        fault(() -> pets("operation count : Integer { name }")));
  }

  @Test
  void rejectsFaultsInRuleApplications() {
    assertEquals("mismatched formal and actual argument lists, in: Apply.copy()",
        fault(() -> rules("mapping none(d : Dog) : Dog { copy() }")));
    // Transform messages give types qualified by metamodel, unlike the operation messages above.
    assertEquals("bad actual argument for d, in Apply.copy()\n\t\t\tformal = Pets_Dog, actual = Pets_Animal",
        fault(() -> rules("mapping up(a : Animal) : Dog { copy(a) }")));
  }
}
