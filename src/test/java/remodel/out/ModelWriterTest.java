/*
 * Checks that a Model writes its root object graph in the model syntax, with the history comment
 * as leading # lines, using plain Box and Bag classes as the object types. The model name comes
 * from the file name, and the type name follows the colon.
 */
package remodel.out;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;

import org.junit.jupiter.api.Test;

import remodel.TestFiles;
import remodel.meta.Comment;
import remodel.meta.Model;
import remodel.util.PureList;

class ModelWriterTest {

  static class Box {
    /**
     * An empty label is left out of the output, as are count 0, open false and the empty spare
     * list.
     */
    String label = "";
    int count;
    boolean open;
    Bag left;
    Bag right;
    PureList<Bag> bags = new PureList<>(Bag.class);
    PureList<Bag> spare = new PureList<>(Bag.class);
  }

  static class Bag {
    String colour;
    double size;
  }

  static Bag bag(String colour, double size) {
    Bag bag = new Bag();
    bag.colour = colour;
    bag.size = size;
    return bag;
  }

  @Test
  void writesSharedObjectsOnceAndLeavesEmptyValuesOut() throws Exception {
    Bag red = bag("red", 1.5);
    Box box = new Box();
    box.left = red;
    box.right = red;
    box.bags.add(bag("blue", 2.0));
    box.bags.add(red);
    // The first constructor argument is not the written model name, which comes from the file name
    // boxes.
    Model<Box> model = new Model<>("any", "Storage");
    model.setRoot(box);
    model.setHistory(new Comment("Packed by hand\nin one go"));

    TestFiles.remove("boxes.mod");

    model.write(new File("boxes.mod"));

    // Ids follow the order of first visit: box is b1, red is b2 (reached through left), and blue
    // is b3, so each later use of red prints only b2.
    assertEquals(String.join(System.lineSeparator(),
        "# Packed by hand",
        "# in one go",
        "",
        "model boxes : Storage {",
        "   b1 : Box(left = ",
        "      b2 : Bag(colour = \"red\", size = 1.5), right = b2, bags = Bag[",
        "      b3 : Bag(colour = \"blue\", size = 2.0), b2])",
        "}", ""), TestFiles.read("boxes.mod"));
  }
}
