/*
 * Unchecked error giving the expected and the actual token, with the line number.
 */
package remodel.in;

public class SyntaxError extends Error {

	public SyntaxError(String expected, String actual, int lineNumber) {
		// --------------------------------------------- Constructor
		super("expected: " + expected + ", not: " + actual + ", at line " + lineNumber);
	}

}
