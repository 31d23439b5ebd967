/*
 * Base for compilers that write generated Java source to one output file, through a ModelStreamer
 * opened in the constructor and released by close. Subclasses share the streamer, the indent level
 * and typeMap, and they supply toJavaType. The helpers here convert model type names into Java
 * forms, adjust the case of identifiers and write a fixed licence banner.
 */
package remodel.io;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * Generic base compiler class for ReMoDeL models.
 */

public abstract class FileCompiler extends AbstractCompiler implements TokenCodes {

  /**
   * Opened on the output file during construction; every write goes through it until close
   * releases it.
   */
  protected ModelStreamer streamer;
  /**
   * The current indentation depth of subclass output, which starts at 0.
   */
  protected int indent;
  
  /**
   * Maps a model type name to its Java spelling: basic types become primitives, 'T{}' sets become
   * PureSet<T> and 'T[]' lists become PureList<T>. Decimal becomes Double when it is a type
   * argument.
   */
  protected Map<String, String> typeMap;
  
  private Map<String, String> createTypeMap() {
    
    Map<String, String> typemap = new HashMap<>();
    
    typemap.put("Integer", "int");
    typemap.put("Decimal", "double");
    typemap.put("Boolean", "boolean");
    typemap.put("Character", "char");
    typemap.put("String", "String");
    typemap.put("Integer{}", "PureSet<Integer>");
    typemap.put("Decimal{}", "PureSet<Double>");
    typemap.put("Boolean{}", "PureSet<Boolean>");
    typemap.put("Character{}", "PureSet<Character>");
    typemap.put("String{}", "PureSet<String>");
    typemap.put("Integer[]", "PureList<Integer>");
    typemap.put("Decimal[]", "PureList<Double>");
    typemap.put("Boolean[]", "PureList<Boolean>");
    typemap.put("Character[]", "PureList<Character>");
    typemap.put("String[]", "PureList<String>");
    
    return typemap;
  }
  
  public FileCompiler(File outfile) throws FileNotFoundException {
    
    this.typeMap = createTypeMap();
    this.streamer = new ModelStreamer(outfile);
  }
  
  public FileCompiler(File outfile, String encoding) throws FileNotFoundException, UnsupportedEncodingException {
    
    this.typeMap = createTypeMap();
    this.streamer = new ModelStreamer(outfile, encoding);
  }
  
  @Override
  public void close() throws IOException {
    
    // Closing the streamer releases the output file, so every write must happen before this call.
    streamer.close();
  }

  //----------Types----------
  
  protected String toElemType(String type) {
    
    // Strips the two-character collection suffix, so 'Integer{}' gives 'Integer' and 'Frame[]'
    // gives 'Frame'. Any other string simply loses its last two characters.
    return type.substring(0, type.length() - 2);
  }
  
  protected abstract String toJavaType(String pureType);
  
  /**
   * Convert type to Java generic (boxed) type.
   * 
   * @param pureType model type name.
   * @return boxed Java type for basic types, otherwise the Java type.
   */
  
  protected String toJavaGenericType(String pureType) {
    
    // Basic types need their boxed names when they are used as type arguments, so 'Decimal' gives
    // 'Double'. String and every other name pass to the subclass's toJavaType.
    switch (pureType) {
    case "Integer":
      return "Integer";
    case "Decimal":
      return "Double";
    case "Boolean":
      return "Boolean";
    case "Character":
      return "Character";
    }
    
    return toJavaType(pureType);
  }
  
  //----------Writing----------
  
  /**
   * Convert name to capital case identifier.
   * 
   * @param name nominalised name to be capitalised.
   * @return capital case identifier.
   */
  
  protected String toCapitalCase(String name) {
    
    // Only the first character is upper-cased, so 'frame' gives 'Frame'. An empty name throws
    // StringIndexOutOfBoundsException.
    return Character.toUpperCase(name.charAt(0)) + name.substring(1);
  }
  
  /**
   * Convert name to camel case identifier.
   * 
   * @param name nominalised name to be Camel caps.
   * @return camel case identifier.
   */
  
  protected String toCamelCase(String name) {
    
    // An all-capitals name such as 'ID' becomes 'id' rather than 'iD'. Otherwise only the first
    // character is lowered, so 'FrameSet' gives 'frameSet'.
    if (name.toUpperCase().equals(name))
      return name.toLowerCase();
    
    return Character.toLowerCase(name.charAt(0)) + name.substring(1);
  }
  
  /**
   * Write java file banner.
   */
  
  protected void writeFileBanner() throws IOException {
    
    // Writes a fixed licence comment block, line by line; its text never depends on the model
    // being compiled.
    streamer.writeLine("/**");
    streamer.writeLine(" * ReMoDeL (Reusable Model Design Languages) tools for developing");
    streamer.writeLine(" * and compiling metamodels, models and model transformations.");
    streamer.writeLine(" *");
    streamer.writeLine(" * Copyright (c) 2020-2025 Example Author");
    streamer.writeLine(" * Example University.  All rights reserved.");
    streamer.writeLine(" *");
    streamer.writeLine(" * DO NOT ALTER OR REMOVE COPYRIGHT NOTICES OR THIS FILE HEADER.");
    streamer.writeLine(" *");
    streamer.writeLine(" * This software is proprietary software, whose IP is owned by");
    streamer.writeLine(" * Example Author and Example University.  All use of");
    streamer.writeLine(" * this software must be covered by a license drawn up with the");
    streamer.writeLine(" * owners.");
    streamer.writeLine(" *");
    streamer.writeLine(" * Please contact the Department of Computer Science, Example");
    streamer.writeLine(" * University, 1 Example Street, Example City or"); 
    streamer.writeLine(" * visit www.university.example/cs if you need additional information");
    streamer.writeLine(" * or have any questions.");
    streamer.writeLine(" */");
  }
}
