/*
 * Shared helpers for the tests: fixed input texts (a Family metamodel, a Town metamodel that
 * inherits it, a Grow transform between Family models, and a home model), plus writing and
 * removing files, compiling with the system Java compiler, and running a main class in a fresh
 * JVM. Paths are relative to the working directory, so all tests share one tree and each must
 * remove its own old outputs. Both javac and java put programClassPath on the class path so that
 * generated code can find the program's own classes.
 */
package remodel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import javax.tools.ToolProvider;

/**
 * Writes the tests' input files under the working directory (target/work), compiles the Java
 * that the programs generate, and runs programs as a user runs them.
 */
public class TestFiles {

  /**
   * Each text ends with an empty string so that join leaves a final newline; Family's operations
   * use select, collect, reduce, exists and size, so its generated code covers lambdas and list
   * operations.
   */
  public static final String FAMILY = String.join("\n",
      "# People and households.",
      "metamodel Family {",
      "  concept Person {",
      "    attribute name : String",
      "    attribute age : Integer",
      "    reference partner : Person",
      "    operation isAdult : Boolean { age >= 18 }",
      "    operation sameName(other : Person) : Boolean { name = other.name }",
      "  }",
      "  concept Household {",
      "    attribute address : String",
      "    component members : Person[]",
      "    operation adults : Person[] { members.select(p | p.isAdult) }",
      "    operation totalAge : Integer { members.collect(p | p.age).reduce(a, b | a + b) }",
      "    operation parents : Person[] { members.select(p | members.exists(c | c.age < p.age) and self.members.size > 1) }",
      "  }",
      "}", "");

  /**
   * Town reuses Person through inherit, and its comment sits inside the metamodel, which the
   * rewrite in ValidateTest must keep.
   */
  public static final String TOWN = String.join("\n",
      "metamodel Town inherit Family {",
      "  # A person who runs a street.",
      "  concept Mayor inherit Person {",
      "    reference street : Street",
      "    operation popular : Boolean { street.houses.exists(h | h.address = \"1\") }",
      "  }",
      "  concept Street {",
      "    component houses : Household[]",
      "    operation people : Integer { houses.collect(h | h.members.size).reduce(a, b | a + b) }",
      "  }",
      "}", "");

  /**
   * Grow reads and writes Family models; two rules are mappings and newPerson is a function, and
   * GeneratedCodeTest shows these behave differently on repeated calls.
   */
  public static final String GROW = String.join("\n",
      "transform Grow : Census {",
      "  metamodel source : Family",
      "  metamodel target : Family",
      "",
      "  mapping copyHousehold(h : Household) : Household {",
      "    create Household(address := h.address, members := h.members.collect(p | copyPerson(p)))",
      "  }",
      "  mapping copyPerson(p : Person) : Person {",
      "    create Person(name := p.name, age := p.age + 1)",
      "  }",
      "  function newPerson(p : Person) : Person {",
      "    create Person(name := p.name)",
      "  }",
      "}", "");

  /**
   * Ann's partner refers to p1, which is defined earlier in the same list.
   */
  public static final String HOME = String.join("\n",
      "model home : Family {",
      "  h1 : Household (",
      "    address = \"1 Main Street\",",
      "    members = Person[",
      "      p1 : Person (name = \"Bob\", age = 12),",
      "      p2 : Person (name = \"Ann\", age = 40, partner = p1)",
      "    ]",
      "  )",
      "}", "");

  public static File write(String path, String text) throws IOException {
    Path file = Path.of(path);
    // A bare file name has no parent, and then no folders are created.
    if (file.getParent() != null)
      Files.createDirectories(file.getParent());
    // writeString with default options replaces any existing content.
    Files.writeString(file, text);
    return file.toFile();
  }

  /** Deletes files and folders that an earlier run left, so that a test sees only its own output. */
  public static void remove(String... paths) throws IOException {
    // Paths that don't exist are skipped, so a first run with nothing to clean doesn't fail.
    for (String path : paths)
      if (Files.exists(Path.of(path)))
        try (Stream<Path> files = Files.walk(Path.of(path))) {
          // Reverse order puts each file before its folder, so every folder is empty by the time
          // it is deleted, and collecting to an array first keeps the deletions from running
          // during the walk.
          for (Path file : files.sorted(Comparator.reverseOrder()).toArray(Path[]::new))
            Files.delete(file);
        }
  }

  public static String read(String path) throws IOException {
    return Files.readString(Path.of(path));
  }

  /** The folder of the program's own classes, as a user has the jar. */
  public static String programClassPath() {
    try {
      // The code source of Compile is the folder or jar that holds the program's compiled classes,
      // and going through toURI decodes escaped characters such as spaces in the path.
      return Path.of(Compile.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toString();
    } catch (URISyntaxException e) {
      // A location that isn't a valid URI fails the test with an unchecked exception.
      throw new IllegalStateException(e);
    }
  }

  /** Compiles every Java file under the source folders into classesDir, as javac does. */
  public static void javac(String classesDir, String... sourceDirs) throws IOException {
    // The program's classes go on the class path because the generated sources use its types, such
    // as remodel.util.PureList.
    List<String> args = new ArrayList<>(List.of("-d", classesDir, "-cp", programClassPath()));
    for (String dir : sourceDirs)
      try (Stream<Path> files = Files.walk(Path.of(dir))) {
        // Every .java file at any depth below each folder is passed by path.
        files.map(Path::toString).filter(name -> name.endsWith(".java")).forEach(args::add);
      }
    ByteArrayOutputStream errors = new ByteArrayOutputStream();
    // Null streams fall back to the standard ones, and diagnostics go to the errors buffer, which
    // becomes the failure message when the exit code is not 0.
    int code = ToolProvider.getSystemJavaCompiler().run(null, null, errors, args.toArray(new String[0]));
    assertEquals(0, code, errors.toString());
  }

  /** Runs a main class in a new java process with the program and the given classes. */
  public static String java(String classesDir, String mainClass, String... args)
      throws IOException, InterruptedException {
    // Using the running JVM's own java launcher makes the child run on the same Java installation.
    List<String> command = new ArrayList<>(List.of(
        Path.of(System.getProperty("java.home"), "bin", "java").toString(),
        "-cp", programClassPath() + File.pathSeparator + classesDir, mainClass));
    command.addAll(List.of(args));
    // Merging standard error into standard output lets a single read collect everything the child
    // prints.
    Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
    // This read blocks until the child closes its output, and the bytes are decoded with the
    // platform charset.
    String output = new String(process.getInputStream().readAllBytes());
    // A nonzero exit code fails the test and shows what the child printed.
    assertEquals(0, process.waitFor(), output);
    return output;
  }

  /**
   * Like Runnable, but its run may throw checked exceptions, so tests can pass calls to main as
   * lambdas.
   */
  public interface Action {
    void run() throws Exception;
  }

  /** Returns what the action prints on standard output. */
  public static String printed(Action action) throws Exception {
    PrintStream original = System.out;
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    System.setOut(new PrintStream(buffer, true));
    try {
      action.run();
    } finally {
      // System.out is restored even when the action throws, and the exception then passes to the
      // caller without the buffer being returned.
      System.setOut(original);
    }
    return buffer.toString();
  }
}
