/*
 * Turns the characters of a file into a stream of integer token codes for the readers in this
 * package. One character of lookahead is kept in lastChar. Each get*Token helper consumes its
 * token and leaves lastChar on the first character after it, and getToken picks a helper from that
 * character once whitespace is skipped. getText returns the spelling of the most recent name,
 * number, literal or comment, and is empty after a symbol. Once the input is exhausted, every
 * later getToken call returns INPUT_END.
 */
package remodel.in;

import static remodel.in.TokenCodes.*;

import java.io.Closeable;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ModelScanner implements Closeable {
	
	/**
	 * Line-counting reader over the whole file; it supplies both the characters and the line
	 * number used in error messages.
	 */
	private LineNumberReader input;
	/**
	 * One-character lookahead as a code point: 0 means nothing has been read yet, -1 means end of
	 * input, and any other value is the first character not yet part of a token.
	 */
	private int lastChar = 0;
	/**
	 * Spelling of the last token that carries text, valid only until the next getToken call;
	 * returning INPUT_END leaves it unchanged.
	 */
	private String lastText;
	
	/**
	 * Start characters of operator tokens, held as Integer code points so that contains on the int
	 * lookahead boxes it and compares by value.
	 */
	private static final List<Integer> operators = Arrays.asList(new Integer[] {
			Character.codePointAt("=".toCharArray(), 0),
			Character.codePointAt("<".toCharArray(), 0),
			Character.codePointAt(">".toCharArray(), 0),
			Character.codePointAt("+".toCharArray(), 0),
			Character.codePointAt("-".toCharArray(), 0),
			Character.codePointAt("*".toCharArray(), 0),
			Character.codePointAt("/".toCharArray(), 0),
			Character.codePointAt("%".toCharArray(), 0),
			Character.codePointAt("^".toCharArray(), 0),
	});
			
	/**
	 * Start characters of punctuation tokens; ':' also begins the two-character ':=' token.
	 */
	private static final List<Integer> punctuation = Arrays.asList(new Integer[] {
			Character.codePointAt(":".toCharArray(), 0),
			Character.codePointAt(";".toCharArray(), 0),
			Character.codePointAt(",".toCharArray(), 0),
			Character.codePointAt(".".toCharArray(), 0),
			Character.codePointAt("|".toCharArray(), 0),
	});
			
	/**
	 * Characters that open a literal; the same character must close it, so a literal of one kind
	 * may contain the other quote.
	 */
	private static final List<Integer> quotation = Arrays.asList(new Integer[] {
			Character.codePointAt("\'".toCharArray(), 0),
			Character.codePointAt("\"".toCharArray(), 0),
	});
			
	/**
	 * Single-character bracket tokens, each mapped one-to-one in getBracketToken.
	 */
	private static final List<Integer> brackets = Arrays.asList(new Integer[] {
			Character.codePointAt("{".toCharArray(), 0),
			Character.codePointAt("}".toCharArray(), 0),
			Character.codePointAt("[".toCharArray(), 0),
			Character.codePointAt("]".toCharArray(), 0),
			Character.codePointAt("(".toCharArray(), 0),
			Character.codePointAt(")".toCharArray(), 0),
	});

	/**
	 * Reserved words, looked up only after a symbol is ruled out as a type or an identifier; both
	 * boolean words map to BOOLEAN, so a parser must read getText to tell them apart.
	 */
	private static final Map<String, Integer> keywords = new HashMap<String, Integer>();
	static {
		keywords.put("false", BOOLEAN);
		keywords.put("true", BOOLEAN);
		keywords.put("null", NULL);
		// Now declare keywords
		keywords.put("if", IF);
		keywords.put("then", THEN);
		keywords.put("else", ELSE);
		keywords.put("and", AND);
		keywords.put("or", OR);
		keywords.put("not", NOT);
		keywords.put("create", CREATE);
		keywords.put("model", MODEL);
		keywords.put("metamodel", METAMODEL);
		keywords.put("transform", TRANSFORM);
		keywords.put("inherit", INHERIT);
		keywords.put("concept", CONCEPT);
		keywords.put("attribute", ATTRIBUTE);
		keywords.put("reference", REFERENCE);
		keywords.put("component", COMPONENT);
		keywords.put("operation", OPERATION);
		keywords.put("mapping", MAPPING);
		keywords.put("updating", UPDATING);
		keywords.put("merging", MERGING);
		keywords.put("function", FUNCTION);
	}
	
	/**
	 * Decodes the file with the platform's default charset.
	 */
	public ModelScanner(File file) throws FileNotFoundException {
		super();
		this.input = new LineNumberReader(new InputStreamReader(new FileInputStream(file)));
	}

	/**
	 * Decodes with the named charset; an unknown name fails here with UnsupportedEncodingException
	 * rather than later while scanning.
	 */
	public ModelScanner(File file, String encoding) throws FileNotFoundException, UnsupportedEncodingException {
		super();
		this.input = new LineNumberReader(new InputStreamReader(new FileInputStream(file), encoding));
	}
	
	@Override
	public void close() throws IOException {
		// Closing the outer reader also closes the wrapped reader and file stream.
		this.input.close();
	}

	/**
	 * LineNumberReader counts from zero, hence the +1. Because lastChar is already read ahead,
	 * this is the line of the lookahead character, which after a token that ends a line is the
	 * following line.
	 */
	public int getLineNumber() {
		return input.getLineNumber() + 1;
	}

	public int getToken() throws IOException {
		// The tests run in a fixed order on the lookahead. -1 matches none of them, so end of
		// input falls through to INPUT_END, and any other unmatched character raises TokenError.
		this.skipWhitespace();
		if (lastChar == '#')
			return this.getCommentToken();
		if (Character.isUnicodeIdentifierStart(lastChar))
			return this.getSymbolToken();
		if (Character.isDigit(lastChar))
			return this.getNumberToken();
		if (quotation.contains(lastChar))
			return this.getQuotedToken();
		if (operators.contains(lastChar))
			return this.getOperatorToken();
		if (punctuation.contains(lastChar))
			return this.getPunctuationToken();
		if (brackets.contains(lastChar))
			return this.getBracketToken();
		// Don't know? It must be end of file...
		if (lastChar == -1)
			return INPUT_END;
		throw new TokenError(lastChar, this.getLineNumber());
	}

	public String getText() {
		return this.lastText;
	}

	private void skipWhitespace() throws IOException {
		// The first call primes the lookahead; later calls start from the character left by the
		// previous token.
		if (lastChar == 0)
			lastChar = input.read();
		while (Character.isWhitespace(lastChar))
			lastChar = input.read();
	}

	private int getCommentToken() throws IOException {
		StringBuilder buffer = new StringBuilder();
		// Consecutive comment lines merge into one COMMENT token when the next line starts with
		// '#' in its first column. For the lines '# a' and '# b', the text is 'a', newline, 'b',
		// newline.
		while (lastChar == '#') {
			// Strips every leading '#' and space, so '## note' yields 'note'.
			while (lastChar == '#' || lastChar == ' ')
				lastChar = input.read();
			while (lastChar != '\n' && lastChar != -1) {
				buffer.appendCodePoint(lastChar);
				lastChar = input.read();
			}
			// The newline is kept so that merged lines stay separate; at end of input none is
			// added.
			if (lastChar == '\n')
				buffer.appendCodePoint(lastChar);
			// Reads the first character of the next line, which decides whether the loop
			// continues.
			lastChar = input.read();
		}
		this.lastText = buffer.toString();
		return COMMENT;
	}

	private int getSymbolToken() throws IOException {
		// An upper-case first letter makes a TYPE_TOKEN, and this is tested before keywords, so
		// 'If' is a type, not IF.
		boolean isType = Character.isUpperCase(lastChar);
		// an identifier is a lower-case letter followed only by digits
		boolean isIdent = Character.isLowerCase(lastChar);
		StringBuilder buffer = new StringBuilder();
		buffer.appendCodePoint(lastChar);
		lastChar = input.read();
		while (Character.isUnicodeIdentifierPart(lastChar)) {
			// isIdent survives only if every later character is a digit: 'x12' becomes an
			// IDENTIFIER, while 'x1a' and 'if' do not.
			isIdent &= Character.isDigit(lastChar);
			buffer.appendCodePoint(lastChar);
			lastChar = input.read();
		}
		this.lastText = buffer.toString();
		if (isType)
			return TYPE_TOKEN;
		// A lone lower-case letter such as 'x' fails the length test and goes on to the keyword
		// lookup, then to NAME_TOKEN.
		if (isIdent && this.lastText.length() > 1)
			return IDENTIFIER;
		if (keywords.containsKey(this.lastText))
			return keywords.get(this.lastText);
		return NAME_TOKEN;
	}

	private int getNumberToken() throws IOException {
		boolean isFloat = false;
		StringBuilder buffer = new StringBuilder();
		buffer.appendCodePoint(lastChar);
		lastChar = input.read();
		// Digits and dots are taken as one run, and any dot makes the token DECIMAL: '42' gives
		// INTEGER and '3.14' gives DECIMAL. A leading dot never reaches here, because '.' is
		// punctuation.
		while (Character.isDigit(lastChar) || lastChar == '.') {
			isFloat |= (lastChar == '.');
			buffer.appendCodePoint(lastChar);
			lastChar = input.read();
		}
		this.lastText = buffer.toString();
		if (isFloat)
			return DECIMAL;
		else
			return INTEGER;
	}

	private int getQuotedToken() throws IOException {
		// The opening quote decides both the closing character and the token kind: a single quote
		// gives CHARACTER and a double quote gives STRING.
		int quoteChar = lastChar;
		boolean isChar = (quoteChar == '\'');
		lastChar = input.read();
		StringBuilder buffer = new StringBuilder();
		// No escape sequences are recognised, so the text ends at the first matching quote; the
		// quotes themselves are not stored.
		while (lastChar != quoteChar && lastChar != -1) {
			buffer.appendCodePoint(lastChar);
			lastChar = input.read();
		}
		// Reaching end of input inside a literal raises EOFException instead of returning a token.
		if (lastChar == -1)
			throw new EOFException(isChar ? "non-terminated char literal" : "non-terminated String literal");
		// Advance scanner
		lastChar = input.read();
		this.lastText = buffer.toString();
		if (isChar)
			return CHARACTER;
		else
			return STRING;
	}

	private int getOperatorToken() throws IOException {
		int thisChar = lastChar;
		lastChar = input.read();
		// A following '=' is consumed and selects the two-character forms '<=', '>=' and '/=', the
		// last meaning NOT_EQUALS; '==' yields EQUALS.
		boolean eqFlag = (lastChar == '=');
		if (eqFlag)
			lastChar = input.read(); // advance now
		// Default text not needed
		this.lastText = "";
		// Now determine the token type
		switch (thisChar) {
		case '=' :
			return EQUALS;
		case '<' :
			return eqFlag ? LESS_EQUALS : LESS_THAN;
		case '>' :
			return eqFlag ? GREATER_EQUALS : GREATER_THAN;
		case '+' :
			return PLUS;
		case '-' :
			return MINUS;
		case '*' :
			return MULTIPLY;
		case '/' :
			return eqFlag ? NOT_EQUALS : DIVIDE;
		case '%' :
			return MODULO;
		// Only '^' is left among the operator characters, so the default stands for POWER.
		default :
			return POWER;
		}
	}

	private int getPunctuationToken() throws IOException {
		int thisChar = lastChar;
		lastChar = input.read();
		// Default text not needed
		this.lastText = "";
		// Now determine the token type
		switch (thisChar) {
		case ':' :
		// Only the listed punctuation reaches this method, so default acts as ':'. When '='
		// follows, as in 'x := 1', the pair becomes ASSIGN.
		default :
			if (lastChar == '=') {
				// this case is unique
				lastChar = input.read();
				return ASSIGN;
			}
			else {
				return COLON;
			}
		case ',' :
			return COMMA;
		case ';' :
			return SEMICOLON;
		case '.' :
			return PERIOD;
		case '|' :
			return STROKE;
		}
	}

	private int getBracketToken() throws IOException {
		int thisChar = lastChar;
		lastChar = input.read();
		// Default text not needed
		this.lastText = "";
		// Now determine the token type
		switch (thisChar) {
		case '{' :
			return LEFT_BRACE;
		case '}' :
			return RIGHT_BRACE;
		case '[' :
			return LEFT_BRACK;
		case ']' :
			return RIGHT_BRACK;
		case '(' :
			return LEFT_PAREN;
		case ')' :
		// Only ')' is left among the bracket characters, so default returns RIGHT_PAREN.
		default :
			return RIGHT_PAREN;
		}
	}

}
