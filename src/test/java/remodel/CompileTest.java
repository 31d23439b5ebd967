/*
 * Tests that Compile turns a metamodel or a transform file into Java sources, that those sources
 * compile against the program's classes, and that a compiled transform, run in its own process,
 * reads a model and writes a transformed one. Each test writes its inputs with TestFiles and
 * deletes outputs left by earlier runs, so a stale file can't make an assertion pass. The steps
 * run in a fixed order: write, remove, compile, javac, then run, because each step reads what the
 * one before it produced.
 */
package remodel;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;

class CompileTest {

  @Test
  void compilesMetamodelToJavaThatCompiles() throws Exception {
    TestFiles.write("meta/Family.met", TestFiles.FAMILY);
    TestFiles.write("meta/Town.met", TestFiles.TOWN);
    // Town.met inherits Family, so Family.met must be written too, and the assertions expect
    // package meta.town, the input's folder followed by the lower-cased metamodel name.
    TestFiles.remove("src/meta/town", "classes/town");

    Compile.main(new String[] {"meta/Town.met"});

    // Mayor and Street are Town's own concepts, but Person and Household are expected as well, so
    // the inherited Family concepts are generated into the same package.
    for (String name : new String[] {"package-info", "Person", "Household", "Mayor", "Street"})
      assertTrue(new File("src/meta/town/" + name + ".java").isFile(), name);
    assertTrue(TestFiles.read("src/meta/town/package-info.java").contains("package meta.town;"));
    assertTrue(TestFiles.read("src/meta/town/Mayor.java").contains("public class Mayor extends Person {"));
    TestFiles.javac("classes/town", "src/meta/town");
  }

  @Test
  void compilesTransformToJavaThatCompiles() throws Exception {
    TestFiles.write("meta/Family.met", TestFiles.FAMILY);
    TestFiles.write("rule/Grow.tra", TestFiles.GROW);
    TestFiles.remove("src/meta/family", "src/rule/census", "classes/grow");

    // For a transform the package is rule.census, built from the folder and the name after the
    // colon (Census), not from Grow.
    Compile.main(new String[] {"rule/Grow.tra"});

    assertTrue(TestFiles.read("src/rule/census/package-info.java").contains("package rule.census;"));
    assertTrue(TestFiles.read("src/rule/census/Grow.java").contains("public class Grow extends TopRule {"));
    // Compiling the transform also generates the Family metamodel classes that its sources need.
    assertTrue(new File("src/meta/family/Person.java").isFile());
    TestFiles.javac("classes/grow", "src/meta/family", "src/rule/census");
  }

  @Test
  void generatedTransformRunsOnAModel() throws Exception {
    TestFiles.write("meta/Family.met", TestFiles.FAMILY);
    TestFiles.write("rule/Grow.tra", TestFiles.GROW);
    TestFiles.write("models/grow/home.mod", TestFiles.HOME);
    TestFiles.remove("models/grow/out.mod", "src/meta/family", "src/rule/census", "classes/run");
    Compile.main(new String[] {"rule/Grow.tra"});
    TestFiles.javac("classes/run", "src/meta/family", "src/rule/census");

    // Runs the generated Grow in a separate JVM with the model path as its only argument, and the
    // output lands as out.mod beside the input.
    String printed = TestFiles.java("classes/run", "rule.census.Grow", "models/grow/home.mod");

    assertTrue(printed.contains("Successfully wrote: models/grow/out.mod"), printed);
    String written = TestFiles.read("models/grow/out.mod");
    assertTrue(written.startsWith("# Created by: Grow models/grow/home.mod\n"), written);
    assertTrue(written.contains("model out : Family {"), written);
    // Bob is 12 in HOME, and copyPerson adds one.
    assertTrue(written.contains("p1 : Person(name = \"Bob\", age = 13)"), written);
    // copyPerson sets only name and age, so Ann's partner link is not carried over.
    assertFalse(written.contains("partner"), written);
    assertTrue(written.contains("p2 : Person(name = \"Ann\", age = 41)"), written);
  }
}
