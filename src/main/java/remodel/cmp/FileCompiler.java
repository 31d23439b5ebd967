package remodel.cmp;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import remodel.out.ModelStreamer;

/**
 * FileCompiler is a base-class for common services of all classes that compile
 * some kind of source file, e.g. class, operation or transform source code.
 */
public abstract class FileCompiler extends AbstractCompiler
{
    /**
     * Takes ownership of the output file; close releases it.
     */
    protected ModelStreamer streamer;
    /**
     * Current indentation depth, shared by the writers; every increment must be matched by a
     * decrement.
     */
    protected int indent;
    /**
     * Maps RM primitive types to Java primitives and RM collections to boxed Pure types; "{}"
     * marks a set and "[]" a list.
     */
    protected Map<String, String> typeMap = createTypeMap();

    private Map<String, String> createTypeMap()
    {	Map<String, String> map = new HashMap<String, String>();
    	map.put("Integer",		"int");
    	map.put("Decimal",		"double");
    	map.put("Boolean",		"boolean");
    	map.put("Character",	"char");
    	map.put("String",		"String");

    	map.put("Integer{}",	"PureSet<Integer>");
    	map.put("Decimal{}",	"PureSet<Double>");
    	map.put("Boolean{}",	"PureSet<Boolean>");
      	map.put("Character{}",	"PureSet<Character>");
    	map.put("String{}",		"PureSet<String>");

    	map.put("Integer[]",	"PureList<Integer>");
    	map.put("Decimal[]",	"PureList<Double>");
    	map.put("Boolean[]",	"PureList<Boolean>");
      	map.put("Character[]",	"PureList<Character>");
    	map.put("String[]",		"PureList<String>");
    	return map;
    }

	/**
	 * Constructs a FileCompiler attached to a specific output file,
	 * with which the compiler is associated.
	 * @param file the given file to which compiled code is sent
	 * @throws FileNotFoundException in case of invalid file path
	 */
	public FileCompiler(File file) throws FileNotFoundException
	{
		streamer = new ModelStreamer(file);
	}

	/**
	 * Constructs a FileCompiler attached to a specific output file,
	 * with which the compiler is associated.
	 * <br><br>N.B. make sure that the character set encoding given by the
	 * parameter also corresponds to that used in the text editor that views
	 * the output file, e.g. Eclipse/Preferences/General/Workspace/Text file encoding.
	 * @param file the given file to which compiled code is sent
	 * @param encoding the character set used to write the output text,
	 * e.g. based on Unicode, UTF-8, ASCII, Windows-1252, etc.
	 * @throws FileNotFoundException in case of invalid file path
	 * @throws UnsupportedEncodingException in case of invalid encoding
	 */
	public FileCompiler(File file, String encoding) throws FileNotFoundException,
			UnsupportedEncodingException
	{
		streamer = new ModelStreamer(file, encoding);
	}

	/**
	 * Flushes and closes the underlying model streamer on this compiler.
	 * @throws IOException in case of I/O failure
	 */
	@Override
	public void close() throws IOException
	{
		streamer.close();
	}

	/**
	 * Converts a non-primitive RM set or list type to its corresponding element type
	 * e.g. Integer{} --> Integer.
	 * @param type the given RM type
	 * @return corresponding RM element type
	 */
	protected String toElemType(String type)
	{
		// Strips the two-character "{}" or "[]" suffix, e.g. "String[]" becomes "String"; a type
		// shorter than two characters throws.
		return type.substring(0, type.length() - 2);
	}

	/**
	 * Converts an RM (remodel) type to a corresponding Java type.
	 * @param rmType the given RM type
	 * @return corresponding Java type, or rmType, if nothing suitable found
	 */
	protected abstract String toJavaType(String rmType);

	/**
	 * Converts an RM (remodel) type to a corresponding Java generic type,
	 * i.e. uses a boxed type if the RM type is primitive.
	 * @param rmType the given RM type
	 * @return corresponding Java generic type, or rmType, if nothing suitable found
	 */
	protected String toJavaGenericType(String rmType)
	{
		// Generic type arguments cannot be primitive, so Integer, Character and Boolean keep their
		// boxed names, and Decimal becomes Double.
		switch (rmType)
		{
			case "Character":
			case "Integer":
			case "Boolean":
				return rmType;
			case "Decimal":
				return "Double";
			default:
				return toJavaType(rmType);
		}
	}

	/*
	 * Some helper functions
	 */

	/**
	 * Converts the given text string to a capitalised form.
	 * @param name the given text string
	 * @return capitalised form, e.g. "join" --> "Join"
	 */
	protected String toCapitalCase(String name)
	{
		// An empty name throws StringIndexOutOfBoundsException.
		return Character.toUpperCase(name.charAt(0)) + name.substring(1);
	}

	/**
	 * Converts the given text string to an uncapitalised form,
	 * unless the whole string is upper-case, when it is wholly lower-cased.
	 * @param name the given text string
	 * @return uncapitalised form, e.g. "Join" --> "join", "ID" --> "id"
	 */
	protected String toCamelCase(String name)
	{
		// An all-upper-case name such as "ID" is lowered entirely, not only at its first letter.
		if (name.toUpperCase().equals(name))
			return name.toLowerCase();
		return Character.toLowerCase(name.charAt(0)) + name.substring(1);
	}

	/**
	 * Writes the copyright banner to a file just being created,
	 * i.e. each generated metamodel concept, datatype or generated transformation.
	 * @throws IOException in case of I/O failure
	 */
	protected void writeFileBanner() throws IOException
	{
		streamer.writeLine("/**");
		streamer.writeLine(" * ReMoDeL (Reusable Model Design Language) tools for developing");
		streamer.writeLine(" * and compiling metamodels, models and model transformations.");
    	streamer.writeLine(" *");
    	streamer.writeLine(" * Copyright (c) 2020-2025 Jane Q Example, Example Department,");
    	streamer.writeLine(" * Example University.  All rights reserved.");
    	streamer.writeLine(" *");
    	streamer.writeLine(" * DO NOT ALTER OR REMOVE COPYRIGHT NOTICES OR THIS FILE HEADER.");
    	streamer.writeLine(" *");
    	streamer.writeLine(" * This software is proprietary software, whose IP is owned by");
    	streamer.writeLine(" * Jane Q Example and the Example Department.  All use");
    	streamer.writeLine(" * of this software must be covered by a license drawn up with the");
    	streamer.writeLine(" * owners.");
    	streamer.writeLine(" *");
    	streamer.writeLine(" * Please contact the Example Department, Example University,");
    	streamer.writeLine(" * 1 Example Street, Example City or");
    	streamer.writeLine(" * visit www.university.example/dept if you need additional information");
    	streamer.writeLine(" * or have any questions.");
    	streamer.writeLine(" */");
	}

}
