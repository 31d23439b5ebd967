/*
 * Checks that Validate reads a metamodel, transform or model file and writes it back as out.met,
 * out.tra or out.mod in the same folder, and that the rewritten file reads back to the same
 * structure. For a model, the test first compiles the Family classes and runs Validate in a child
 * JVM with those classes on its class path.
 */
package remodel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import remodel.in.MetamodelReader;
import remodel.in.TransformReader;
import remodel.meta.Metamodel;
import remodel.meta.Rule;
import remodel.meta.Transform;

class ValidateTest {

  @Test
  void rewritesMetamodelThatInheritsAParent() throws Exception {
    TestFiles.write("meta/Family.met", TestFiles.FAMILY);
    TestFiles.write("meta/Town.met", TestFiles.TOWN);
    // out.met is removed first so the reads below see only this run's output.
    TestFiles.remove("meta/out.met");

    Validate.main(new String[] {"meta/Town.met"});

    String written = TestFiles.read("meta/out.met");
    assertTrue(written.startsWith("metamodel Town inherit Family {"), written);
    assertTrue(written.contains("# A person who runs a street."), written);
    // Only Town's own concepts are written, and Household stays in Family.met, reached through the
    // inherit clause.
    assertFalse(written.contains("concept Household"), written);
    try (MetamodelReader reader = new MetamodelReader(new File("meta/out.met"))) {
      Metamodel town = reader.readMetamodel();
      assertEquals("Person", town.getConcept("Mayor").getParentConcept().getName());
      // Street is defined by Town, so its metasource is Town, whereas an inherited concept reports
      // Family.
      assertEquals("Town", town.getConcept("Street").getMetasource().getName());
    }

    // Validating the output again must give identical text, so one read and write of out.met
    // changes nothing.
    Validate.main(new String[] {"meta/out.met"});
    assertEquals(written, TestFiles.read("meta/out.met"));
  }

  @Test
  void rewritesTransformWithQualifiedTypes() throws Exception {
    TestFiles.write("meta/Family.met", TestFiles.FAMILY);
    TestFiles.write("rule/Grow.tra", TestFiles.GROW);
    TestFiles.remove("rule/out.tra");

    Validate.main(new String[] {"rule/Grow.tra"});

    String written = TestFiles.read("rule/out.tra");
    // Types are written qualified by their metamodel, so Person becomes Family_Person.
    assertTrue(written.contains("mapping copyPerson(p : Family_Person) : Family_Person {"), written);
    try (TransformReader reader = new TransformReader(new File("rule/out.tra"))) {
      Transform grow = reader.readTransform();
      List<String> rules = grow.getRules().stream().map(Rule::getKind).collect(Collectors.toList());
      // Rules keep their declared order and kind after the rewrite.
      assertEquals(List.of("mapping", "mapping", "function"), rules);
    }
  }

  @Test
  void rewritesModelThroughTheGeneratedClasses() throws Exception {
    TestFiles.write("meta/Family.met", TestFiles.FAMILY);
    // The leading comment must survive the rewrite, and the negative age checks that a minus sign
    // on a literal is read and written back.
    TestFiles.write("models/valid/home.mod", "# Drawn by hand.\n" + TestFiles.HOME.replace("age = 12", "age = -12"));
    TestFiles.remove("models/valid/out.mod", "src/meta/family", "classes/validate");
    Compile.main(new String[] {"meta/Family.met"});
    TestFiles.javac("classes/validate", "src/meta/family");

    // The generated Family classes must be on this child JVM's class path for Validate to read
    // home.mod.
    TestFiles.java("classes/validate", "remodel.Validate", "models/valid/home.mod");

    String written = TestFiles.read("models/valid/out.mod");
    assertTrue(written.startsWith("# Drawn by hand.\n"), written);
    assertTrue(written.contains("p1 : Person(name = \"Bob\", age = -12)"), written);
    assertTrue(written.contains("p2 : Person(name = \"Ann\", age = 40, partner = p1)"), written);
  }
}
