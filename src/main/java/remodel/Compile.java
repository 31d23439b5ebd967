/*
 * Reads a transform (.tra) or metamodel (.met) file named on the command line and hands it to a
 * MasterCompiler. For a transform, each metamodel it refers to is compiled first, and then the
 * transform itself. Model files (.mod) and unknown extensions are refused with
 * IllegalArgumentException.
 */
package remodel;

import java.io.File;
import java.io.IOException;

import remodel.cmp.MasterCompiler;
import remodel.in.MetamodelReader;
import remodel.in.TransformReader;
import remodel.meta.Metamodel;
import remodel.meta.Transform;

/**
 * Compile a transform or a metamodel.
 */
public class Compile {

  public static void main(String[] args) throws IOException, IllegalArgumentException {
    if (args.length == 0) {
      throw new IllegalArgumentException("Missing command-line argument for input path.");
    }

    String inPath = args[0];
    // The path must contain a '/', so a bare name such as "x.tra" is refused; slashPos is not used
    // after this check.
    int    slashPos = inPath.lastIndexOf('/');
    if (slashPos == -1) {
      throw new IllegalArgumentException("Missing directory prefix part of the input path.");
    }

    // The last '.' anywhere in the path is taken, so "dir.v2/file" yields the extension "v2/file"
    // and is refused as unrecognised.
    int    dotPos = inPath.lastIndexOf('.');
    if (dotPos == -1) {
      throw new IllegalArgumentException("Missing file extension part of the input path.");
    }
    String fileExt = inPath.substring(dotPos + 1);
    File   inFile  = new File(inPath);

    if (fileExt.equals("tra")) {
      // Try-with-resources closes the compiler and then the reader, even when reading or compiling
      // throws.
      try (TransformReader reader = new TransformReader(inFile); MasterCompiler compiler = new MasterCompiler()) {
        Transform transform = reader.readTransform();
        System.out.println("Successfully read " + inFile);

        for (Metamodel metamodel : transform.getMetamodels()) {
          // The "meta/<name>.met" path is built only for the progress message; compileMetamodel
          // receives the in-memory metamodel, not this file.
          String   metaPath = "meta/" + metamodel.getName() + ".met";
          File     metaFile = new File(metaPath);
          compiler.compileMetamodel(metamodel);
          System.out.println("Successfully recompiled " + metaFile);
        }
        compiler.compileTransform(transform);
        System.out.println("Successfully compiled " + inFile);
      }
    } else if (fileExt.equals("met")) {
      try (MetamodelReader reader = new MetamodelReader(inFile); MasterCompiler writer = new MasterCompiler()) {
        Metamodel metamodel = reader.readMetamodel();
        System.out.println("Successfully read " + inFile);
        writer.compileMetamodel(metamodel);
        System.out.println("Successfully compiled " + inFile);
      }
    } else if (fileExt.equals("mod")) {
      throw new IllegalArgumentException("Inappropriate model data submitted for compilation");
    } else {
      throw new IllegalArgumentException("Unrecognised file extension in the input path.");
    }
  }

}
