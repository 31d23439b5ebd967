package remodel.io;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * AbstractReader is a member of the content reading and writing type
 * hierarchies, defined in the remodel.io package.
 * 
 * @see AbstractReader
 * @see AbstractWriter
 */
public abstract class AbstractReader implements Closeable {
	/**
	 * Each reader holds its own Settings, unlike compilers, which share a static one.
	 */
	protected Settings settings = new Settings();
	protected ModelScanner scanner;
	protected int lastToken;

	/**
	 * Creates a reader to parse the given file.
	 */
	public AbstractReader(File contentFile) throws FileNotFoundException {
		scanner = new ModelScanner(contentFile);
	}

	/**
	 * Creates a reader to parse the given file.
	 */
	public AbstractReader(File contentFile, String encoding)
			throws FileNotFoundException, UnsupportedEncodingException {
		scanner = new ModelScanner(contentFile, encoding);
	}

	@Override
	public void close() throws IOException {
		scanner.close();
	}

	/**
	 * Throws SyntaxError naming the expected and the found token, with the scanner's current line.
	 */
	protected void assertEquals(int token, int test) {
		if (token != test)
			throw new SyntaxError(TokenCodes.toString(test),
					TokenCodes.toString(token), scanner.getLineNumber());
	}

	/**
	 * Below 70 only an exact match passes, and the error then names the expected kind generically.
	 */
	protected void assertEquals(int token, int test, boolean keyword) {
		// Codes from 70 upwards are accepted as names or keywords
		if (token < 70)
			if (token != test)
				throw new SyntaxError("NAME_TOKEN or KEYWORD",
						TokenCodes.toString(token), scanner.getLineNumber());
	}

	/**
	 * Gives the last token's name, followed by the scanner's current text when that text is not
	 * empty.
	 */
	protected String lastTokenInfo() {
		String info = TokenCodes.toString(lastToken);
		String text = scanner.getText();
		if (text.isEmpty())
			return info;
		else
			return info + " " + text;
	}

	public Settings getSettings() {
		return settings;
	}
}
