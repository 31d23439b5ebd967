package remodel.cmp;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import remodel.meta.Comment;
import remodel.meta.Metamodel;
import remodel.meta.Transform;

/**
 * PackageCompiler is a class which builds the package-info source file in Java
 * for a metamodel or a group of transformations, and writes the text out to a
 * connected streamer.
 */
public class PackageCompiler extends FileCompiler
{

	/**
	 * Constructs a PackageCompiler which is attached to a specific output file,
	 * with which the compiler is associated.
	 * @param file the given file to which compiled code is sent
	 * @throws FileNotFoundException in case of invalid file path
	 */
	public PackageCompiler(File file) throws FileNotFoundException
	{
		super(file);
	}

	/**
	 * Constructs a PackageCompiler which is attached to a specific output file,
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
	public PackageCompiler(File file, String encoding) throws FileNotFoundException,
			UnsupportedEncodingException
	{
		super(file, encoding);
	}

	/**
	 * Compiles a Java source file to contain the appropriate package declaration
	 * for the namespace that contains all metamodel concepts.
	 * @param metamodel the given metamodel to be compiled
	 * @throws IOException in case of I/O failure
	 */
	public void compileInfo(Metamodel metamodel) throws IOException
	{
		writeFileBanner();

		// A metamodel comment is optional; the group comment for a transformation is always
		// written.
		if (metamodel.hasComment())
			writeComment(metamodel.getComment());

		String pkgName = settings.getMetaPackage(metamodel.getName());

		streamer.write("package ");
		streamer.write(pkgName);
		streamer.writeLine(";");
	}

	/**
	 * Compiles a Java source file to contain the appropriate package declaration
	 * for the namespace that contains all transformation logic.
	 * @param transform the given transformation to be compiled
	 * @throws IOException in case of I/O failure
	 */
	public void compileInfo(Transform transform) throws IOException
	{
		writeFileBanner();

        // The newline splits the text into two lines of the Javadoc block.
        Comment comment = new Comment("This package contains transformations belonging to the\n" +
            transform.getGroup() + " group of transformations.");
		writeComment(comment);

		String pkgName = settings.getRulePackage(transform.getGroup());

		streamer.write("package ");
		streamer.write(pkgName);
		streamer.writeLine(";");
	}

	/*
	 * Some helper functions
	 */

	/**
	 * Writes a comment inside JavaDoc comment brackets, even if the
	 * comment only occupies a single line.
	 * @param comment the given comment
	 * @throws IOException in case of I/O failure
	 */
	protected void writeComment(Comment comment) throws IOException
	{
		// The Javadoc form is kept even for one line, so that it attaches to the package
		// declaration below.
		streamer.writeLine("/**");

		for (String line : comment.getLines())
		{
		 	streamer.write(" * ");
			// note that any <br> elements will be merely written along
			streamer.writeLine(line);
		}

		streamer.writeLine(" */");
	}

	/**
	 * Converts an RM (remodel) type to a corresponding Java type.
	 * Here the RM type is returned unchanged.
	 * @param rmType the given RM type
	 * @return the given RM type
	 */
	@Override
	protected String toJavaType(String rmType)
	{
		// Package files hold no typed code, so no conversion is needed.
		return rmType;
	}

}
