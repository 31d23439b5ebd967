/*
 * Loads the classes generated from Family and Grow through a URLClassLoader and drives them by
 * reflection, because the test can't name types that only exist once compileGrow has run.
 * compileGrow runs once before all tests and fills the shared loader. create, call and person then
 * build objects and invoke their public methods by name and argument count.
 */
package remodel.cmp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import remodel.Compile;
import remodel.TestFiles;
import remodel.util.PureList;

/**
 * Runs the Java that the compilers generate for the Family metamodel and the Grow transform.
 */
class GeneratedCodeTest {

  /**
   * Set once by compileGrow before any test runs.
   */
  static ClassLoader generated;

  @BeforeAll
  static void compileGrow() throws Exception {
    TestFiles.write("meta/Family.met", TestFiles.FAMILY);
    TestFiles.write("rule/Grow.tra", TestFiles.GROW);
    TestFiles.remove("src/meta/family", "src/rule/census", "classes/generated");
    Compile.main(new String[] {"rule/Grow.tra"});
    TestFiles.javac("classes/generated", "src/meta/family", "src/rule/census");
    URL classes = new File("classes/generated").toURI().toURL();
    // Making the test's own loader the parent means the generated code and this test share one
    // PureList class, which the casts to PureList below depend on.
    generated = new URLClassLoader(new URL[] {classes}, GeneratedCodeTest.class.getClassLoader());
  }

  static Object create(String className) throws Exception {
    // Each generated class must offer a public no-argument constructor for this to work.
    return generated.loadClass(className).getConstructor().newInstance();
  }

  static Object call(Object target, String name, Object... args) throws Exception {
    // Matches on name and argument count only and takes the first such method, so overloads with
    // equal counts aren't told apart; primitive arguments arrive boxed and invoke unboxes them.
    for (Method method : target.getClass().getMethods())
      if (method.getName().equals(name) && method.getParameterCount() == args.length)
        return method.invoke(target, args);
    throw new NoSuchMethodException(name);
  }

  static Object person(String name, int age) throws Exception {
    // Chaining the setters relies on each setter returning the object it was called on.
    return call(call(create("meta.family.Person"), "setName", name), "setAge", age);
  }

  @Test
  void operationsComputeTheirValues() throws Exception {
    Object bob = person("Bob", 12);
    Object ann = person("Ann", 40);
    // The list's element class is bob's generated Person class.
    PureList<Object> members = new PureList<>(bob.getClass());
    members.add(bob);
    members.add(ann);
    Object household = call(create("meta.family.Household"), "setMembers", members);

    assertEquals(true, call(ann, "isAdult"));
    assertEquals(false, call(bob, "isAdult"));
    assertEquals(1, ((PureList<?>) call(household, "adults")).size());
    // Ages 12 + 40 = 52, through collect and then reduce.
    assertEquals(52, call(household, "totalAge"));
    // Only Ann has a younger member, and the household has more than one member, so she alone is a
    // parent.
    PureList<?> parents = (PureList<?>) call(household, "parents");
    assertEquals(1, parents.size());
    assertSame(ann, parents.first());
    // A distinct String object with the same text checks that = compares text rather than
    // identity.
    assertEquals(true, call(bob, "sameName", person(new String("Bob"), 3)));
    assertEquals(false, call(bob, "sameName", ann));
  }

  @Test
  void mappingRuleGivesBackTheSameObjectButFunctionRuleDoesNot() throws Exception {
    Object grow = create("rule.census.Grow");
    Object bob = person("Bob", 12);

    Object copy = call(grow, "copyPerson", bob);
    assertEquals(13, call(copy, "getAge"));
    // Calling the mapping again with the same source object gives back the same copy.
    assertSame(copy, call(grow, "copyPerson", bob));
    // A different Bob object with the same values gets a new copy.
    assertNotSame(copy, call(grow, "copyPerson", person("Bob", 12)));
    // The function builds a new object on each call.
    assertNotSame(call(grow, "newPerson", bob), call(grow, "newPerson", bob));
  }
}
