/*
 * Unchecked error for input that parses but breaks a meaning rule; the second constructor appends
 * the line.
 */
package remodel.in;

public class SemanticError extends Error {

	public SemanticError(String message) {
		// --------------------------------------------- Constructor
		super(message);
	}

	public SemanticError(String message, int lineNumber) {
		// --------------------------------------------- Constructor
		super(message + ", at line " + lineNumber);
	}

}
