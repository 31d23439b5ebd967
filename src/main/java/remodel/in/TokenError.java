/*
 * Unchecked error naming an unrecognised input character and its line.
 */
package remodel.in;

public class TokenError extends Error {

	public TokenError(int lastChar, int lineNumber) {
		// ----------------------------------- Constructor
		super("Unrecognised input '" + (char) lastChar + "' at line " + lineNumber);
	}

}
