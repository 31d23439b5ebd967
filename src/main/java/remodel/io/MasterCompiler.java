/*
 * Drives the per-file compilers that turn a metamodel or a transformation into Java source files
 * on disk. For a metamodel it writes package-info.java and one file per concept into the directory
 * that settings give for the model name. For a transformation it writes package-info.java and one
 * file for the transformation into the directory for its group. Each file compiler is closed by
 * try-with-resources before the next one opens, so close has nothing to release.
 */
package remodel.io;

import java.io.File;
import java.io.IOException;

import remodel.meta.Concept;
import remodel.meta.Metamodel;
import remodel.meta.Transform;

/**
 * Metamodel compiler for generating packages and classes
 * Java source code for metamodels, including metamodel transformations.
 */

public class MasterCompiler extends AbstractCompiler {
  
  private File directory;
  /**
   * Passed to each file compiler; it is UTF-8 unless the second constructor supplies another
   * encoding.
   */
  private String encoding = "UTF-8";
  
  public MasterCompiler() {
    
  }
  
  public MasterCompiler(String encoding) {
    
    this.encoding = encoding;
  }
  
  @Override
  public void close() throws IOException {
    // Do nothing  
  }
  
  public void compileModel(Metamodel model) throws IOException {
    
    directory = settings.getMetaDirectory(model.getName());
    
    // mkdirs also creates any missing parent directories.
    if (!directory.exists())
      directory.mkdirs();
    
    File infofile = new File(directory, "package-info.java");
    
    try (PackageCompiler compiler = new PackageCompiler(infofile, encoding)) {
      
      compiler.compileInfo(model);
    }
    
    for (Concept concept : model.getConcepts()) {
      
      // Each concept gets its own output file, named after the concept with '.java' added.
      String filename = concept.getName() + ".java";
      File outfile = new File(directory, filename);
      
      try (ConceptCompiler compiler = new ConceptCompiler(outfile, encoding)) {
        
        compiler.compileModel(concept);
      }
    }
  }
  
  public void compileModel(Transform transform) throws IOException {
    
    directory = settings.getRuleDirectory(transform.getGroup());
    
    if (!directory.exists())
      directory.mkdirs();

    File infofile = new File(directory, "package-info.java");
    
    try (PackageCompiler compiler = new PackageCompiler(infofile, encoding)) {
      
      compiler.compileInfo(transform);
    }

    String filename = transform.getName() + ".java";
    File outfile = new File(directory, filename);
    
    try (TransformCompiler compiler = new TransformCompiler(outfile, encoding)) {
      
      compiler.compileModel(transform);
    }
  }
}
