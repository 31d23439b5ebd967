/*
 * Holds what the recursive-descent readers share: a ModelScanner on the input file, lastToken as
 * the current token code not yet consumed, and Settings. Subclasses advance lastToken with
 * scanner.getToken() and check it with assertEquals, which throws SyntaxError naming the expected
 * and actual tokens and the scanner's line.
 */
package remodel.in;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import remodel.cmp.Settings;

public abstract class AbstractReader implements Closeable {

	protected Settings settings = new Settings();
	
	/** the scanner used by this reader */
	protected ModelScanner scanner;
	
	/** last token read by the scanner */
	protected int lastToken;
	
	public AbstractReader(File file) throws FileNotFoundException {
		scanner = new ModelScanner(file);
	}
	
	public AbstractReader(File file, String encoding) throws FileNotFoundException, UnsupportedEncodingException {
		scanner = new ModelScanner(file, encoding);
	}
	
	public void close() throws IOException {
		scanner.close();
	}
	
	protected void assertEquals(int actual, int expected) {
		if (actual!=expected) {
			throw new SyntaxError(TokenCodes.toString(expected), 
					TokenCodes.toString(actual), scanner.getLineNumber());
		}
	}

	/**
	 * Accepts the expected code or any code of 70 and above, so a keyword may stand where a name
	 * is expected.
	 */
	protected void assertEquals(int actual, int expected, boolean keyOK) {
		if (actual>=70 || actual==expected) return;
		throw new SyntaxError("NAME_TOKEN or KEYWORD", 
				TokenCodes.toString(actual), scanner.getLineNumber());
	}
	
	protected String lastTokenInfo() {
		String tokenString = TokenCodes.toString(lastToken);
		String textString = scanner.getText();
		if (textString.isEmpty()) return tokenString;
		return tokenString+" "+textString;
	}
	
	public Settings getSettings() {
		return settings;
	}
}
