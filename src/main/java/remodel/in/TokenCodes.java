/*
 * Defines the integer codes that the scanner returns and the parsers compare against, grouped by
 * tens according to kind. It also gives a reflective lookup from a code back to its constant name,
 * for error messages.
 */
package remodel.in;

import java.lang.reflect.Field;

public interface TokenCodes {
	
	/**
	 * Returned by ModelScanner.getToken once the input is exhausted.
	 */
	public static final int INPUT_END = -1;
	public static final int INPUT_START = 0;

	public static final int IDENTIFIER = 1;
	public static final int NAME_TOKEN = 2;
	public static final int TYPE_TOKEN = 3;

	public static final int INTEGER = 11;
	public static final int DECIMAL = 12;
	public static final int CHARACTER = 13;
	public static final int BOOLEAN = 14;
	public static final int STRING = 15;
	public static final int NULL = 16;

	public static final int COLON = 21;
	public static final int COMMA = 22;
	public static final int SEMICOLON = 23;
	public static final int PERIOD = 24;
	public static final int STROKE = 25;

	public static final int LEFT_BRACE = 31;
	public static final int RIGHT_BRACE = 32;
	public static final int LEFT_BRACK = 33;
	public static final int RIGHT_BRACK = 34;
	public static final int LEFT_PAREN = 35;
	public static final int RIGHT_PAREN = 36;

	public static final int ASSIGN = 41;
	public static final int EQUALS = 42;
	public static final int NOT_EQUALS = 43;
	public static final int LESS_THAN = 44;
	public static final int GREATER_THAN = 45;
	public static final int LESS_EQUALS = 46;
	public static final int GREATER_EQUALS = 47;

	public static final int PLUS = 51;
	public static final int MINUS = 52;
	public static final int MULTIPLY = 53;
	public static final int DIVIDE = 54;
	public static final int MODULO = 55;
	public static final int POWER = 56;

	public static final int IF = 61;
	public static final int THEN = 62;
	public static final int ELSE = 63;
	public static final int AND = 64;
	public static final int OR = 65;
	public static final int NOT = 66;
	public static final int CREATE = 67;

	public static final int KEYWORD = 70;
	public static final int MODEL = 71;
	public static final int METAMODEL = 72;
	public static final int TRANSFORM = 73;
	public static final int INHERIT = 74;
	public static final int CONCEPT = 75;
	public static final int ATTRIBUTE = 76;
	public static final int REFERENCE = 77;
	public static final int COMPONENT = 78;
	public static final int OPERATION = 79;
	public static final int MAPPING = 80;
	public static final int UPDATING = 81;
	public static final int MERGING = 82;
	public static final int FUNCTION = 83;

	/**
	 * Returned for '#' comments; the comment text comes from the scanner's getText.
	 */
	public static final int COMMENT = 84;

	/**
	 * Scans the public constants by reflection and returns the name of the one equal to code: 42
	 * gives "EQUALS", and a code with no constant gives null. Every code here is distinct, so at
	 * most one name can match.
	 */
	public static String toString(int code) {
		for (Field field : TokenCodes.class.getFields()) {
			try {
				// For a static field, getInt ignores its argument; fields that cannot be read as
				// int are skipped by the catches.
				if (field.getInt(field) == code)
					return field.getName();
			}
			catch (IllegalArgumentException e) {
				continue;
			}
			catch (IllegalAccessException e) {
				continue;
			}
		}
		return null;
	}

}
