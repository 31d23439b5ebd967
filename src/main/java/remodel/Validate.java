/*
 * Reads a transform, metamodel or model file, chosen by its extension, and writes it back through
 * the matching writer. A completed run shows that the input parsed and lets the reproduced text be
 * compared with the original. Each branch reads the whole input before it opens the output.
 */
package remodel;

import java.io.File;
import java.io.IOException;

import remodel.in.MetamodelReader;
import remodel.in.ModelReader;
import remodel.in.TransformReader;
import remodel.meta.Metamodel;
import remodel.meta.Model;
import remodel.meta.Transform;
import remodel.out.MetamodelWriter;
import remodel.out.ModelWriter;
import remodel.out.TransformWriter;

/**
 * Validate a model syntax, and reproduce it.
 */
public class Validate {

  public static void main(String[] args) throws IOException, IllegalArgumentException {
    if (args.length == 0) {
      throw new IllegalArgumentException("Missing command-line argument for input path.");
    }

    String  inPath = args[0];
    int   slashPos = inPath.lastIndexOf('/');
    if (slashPos == -1) {
      throw new IllegalArgumentException("Missing directory prefix part of the input path.");
    }

    int    dotPos = inPath.lastIndexOf('.');
    if (dotPos == -1) {
      throw new IllegalArgumentException("Missing file extension part of the input path.");
    }
    // For "data/m.mod": slashPos is 4 and dotPos is 6, so prefix is "data/", suffix is ".mod",
    // fileExt is "mod", and outPath becomes "data/out.mod".
    String prefix  = inPath.substring(0, slashPos + 1);
    String suffix  = inPath.substring(dotPos);
    String fileExt = suffix.substring(1);

    // The output always goes to "out" plus the input's extension in the same directory, so
    // validating "dir/out.met" replaces its own input once it has been read.
    String outPath = prefix + "out" + suffix;
    File   inFile  = new File(inPath);
    File   outFile = new File(outPath);

    if (fileExt.equals("tra")) {
      // The output file is opened only after the input is read, since it may be the input itself.
      try (TransformReader reader = new TransformReader(inFile)) {
        Transform transform = reader.readTransform();
        System.out.println("Successfully read " + inFile);
        // The writer is closed by the inner try before the success message prints, so the message
        // follows a completed close.
        try (TransformWriter writer = new TransformWriter(outFile)) {
          writer.writeTransform(transform);
        }
        System.out.println("Successfully wrote " + outFile);
      }
    } else if (fileExt.equals("met")) {
      try (MetamodelReader reader = new MetamodelReader(inFile)) {
        Metamodel metamodel = reader.readMetamodel();
        System.out.println("Successfully read " + inFile);
        try (MetamodelWriter writer = new MetamodelWriter(outFile)) {
          writer.writeMetamodel(metamodel);
        }
        System.out.println("Successfully wrote " + outFile);
      }
    } else if (fileExt.equals("mod")) {
      try (ModelReader reader = new ModelReader(inFile)) {
        // The model is held with a wildcard type, because this code needs only to pass it on to
        // the writer.
        Model<?> model = reader.readModel();
        System.out.println("Successfully read " + inFile);
        try (ModelWriter writer = new ModelWriter(outFile)) {
          writer.writeModel(model);
        }
        System.out.println("Successfully wrote " + outFile);
      }
    } else {
      // Only "tra", "met" and "mod" are handled; any other extension ends the run before any file
      // is opened.
      throw new IllegalArgumentException("Unrecognised file extension in the input path.");
    }
  }
}
