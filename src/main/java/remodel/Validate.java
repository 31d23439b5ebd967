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
    // For "dir/in.met", the prefix is "dir/" and the suffix ".met", giving the output path
    // "dir/out.met".
    String prefix  = inPath.substring(0, slashPos + 1);
    String suffix  = inPath.substring(dotPos);
    String fileExt = suffix.substring(1);

    // The output always goes to "out" plus the input's extension in the same directory, so
    // validating "dir/out.met" overwrites its own input.
    String outPath = prefix + "out" + suffix;
    File   inFile  = new File(inPath);
    File   outFile = new File(outPath);

    if (fileExt.equals("tra")) {
      // Both resources open before reading, so the output file is created or truncated even when
      // the input then fails to parse.
      try (TransformReader reader = new TransformReader(inFile); TransformWriter writer = new TransformWriter(outFile)) {
        Transform transform = reader.readTransform();
        System.out.println("Successfully read " + inFile);
        writer.writeTransform(transform);
        System.out.println("Successfully wrote " + outFile);
      }
    } else if (fileExt.equals("met")) {
      try (MetamodelReader reader = new MetamodelReader(inFile); MetamodelWriter writer = new MetamodelWriter(outFile)) {
        Metamodel metamodel = reader.readMetamodel();
        System.out.println("Successfully read " + inFile);
        writer.writeMetamodel(metamodel);
        System.out.println("Successfully wrote " + outFile);
      }
    } else if (fileExt.equals("mod")) {
      try (ModelReader reader = new ModelReader(inFile); ModelWriter writer = new ModelWriter(outFile)) {
        // The wildcard type is kept because the model's element type is known only after reading
        // it.
        Model<?> model = reader.readModel();
        System.out.println("Successfully read " + inFile);
        writer.writeModel(model);
        System.out.println("Successfully wrote " + outFile);
      }
    } else {
      throw new IllegalArgumentException("Unrecognised file extension in the input path.");
    }
  }
}
