package remodel.cmp;

import java.io.File;
import java.io.IOException;

import remodel.meta.Concept;
import remodel.meta.Metamodel;
import remodel.meta.Transform;

/**
 * MasterCompiler is a controller class that invokes compilers to translate
 * a parsed ReMoDeL specification from the IR storage model to one that generates
 * Java source files + Javadoc for all concepts, and all data types.
 */
public class MasterCompiler extends AbstractCompiler
{
    /**
     * Used for every file compiled by this controller unless the constructor overrides it.
     */
    private String			encoding = "UTF-8";
	/**
	 * Reset by each compile call to the target directory of the current metamodel or
	 * transformation group.
	 */
	private File	directory;

	/**
	 * Constructs a MasterCompiler object primed to use UTF-8 encoding.
	 */
	public MasterCompiler()
	{
	}

	/**
	 * Constructs a MasterCompiler object primed to use the specified encoding.
	 * @param encoding the character set used to write the output text,
	 * e.g. based on Unicode, UTF-8, ASCII, Windows-1252, etc.
	 */
	public MasterCompiler(String encoding)
	{
		this.encoding = encoding;
	}

	/**
	 * Compiles all classes and types of the given metamodel, along with
	 * a corresponding package object.
	 * @param metamodel the given metamodel
     * @throws IOException in the case of file i/o failure
	 */
	public void compileMetamodel(Metamodel metamodel) throws IOException
	{
		directory = settings.getMetaDirectory(metamodel.getName());

		// mkdirs also creates missing parents; its result is not checked, so a failure shows up
		// when the file is opened.
		if (!directory.exists())
			directory.mkdirs();

		File docfile = new File(directory, "package-info.java");

		// try-with-resources closes each compiler, flushing its file, before the next file is
		// started.
		try (PackageCompiler compiler = new PackageCompiler(docfile, encoding))
		{
			compiler.compileInfo(metamodel);
		}

		// Each concept gets its own Java file named after the concept.
		for (Concept concept : metamodel.getConcepts())
		{
			String fileName = concept.getName() + ".java";
			File file = new File(directory, fileName);

			try (ConceptCompiler compiler = new ConceptCompiler(file, encoding))
			{
				compiler.compileConcept(concept);
			}
		}
    }

	/**
	 * Compiles the given transformation along with its package object.
	 * @param transform the given transformation
     * @throws IOException in the case of file i/o failure
	 */
	public void compileTransform(Transform transform) throws IOException
	{
		// All transformations of one group share a directory, and package-info is rewritten for
		// each one.
		directory = settings.getRuleDirectory(transform.getGroup());

		if (!directory.exists())
			directory.mkdirs();

		File docfile = new File(directory, "package-info.java");

		try (PackageCompiler compiler = new PackageCompiler(docfile, encoding))
		{
			compiler.compileInfo(transform);
		}

		String fileName = transform.getName() + ".java";
		File file = new File(directory, fileName);

		try (TransformCompiler compiler = new TransformCompiler(file, encoding))
		{
			compiler.compileTransform(transform);
		}
	}

	/**
	 * Closes the MasterCompiler when all compilation has been done - a no-op,
	 * since all compilers are closed up after use.
	 * @throws IOException in case of I/O failure
	 */
	@Override
	public void close() throws IOException
	{
	}

}
