/*
 * Parses operation-body expressions into Expression trees with one token of lookahead. Each read
 * method starts with lastToken on its first token and returns with lastToken on the first token it
 * did not consume, which is how the methods chain. readExpression reads a simple expression and
 * then extends it through readNestedExpression, whose right-hand parts call readExpression again.
 */
package remodel.in;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.List;

import remodel.expr.ApplicationExpression;
import remodel.expr.AssignmentExpression;
import remodel.expr.BinaryExpression;
import remodel.expr.BracketedExpression;
import remodel.expr.ConditionalExpression;
import remodel.expr.CreationExpression;
import remodel.expr.Expression;
import remodel.expr.IdentifierExpression;
import remodel.expr.InvocationExpression;
import remodel.expr.LambdaExpression;
import remodel.expr.LiteralExpression;
import remodel.expr.UnaryExpression;
import remodel.meta.Variable;

public abstract class ExpressionReader extends AbstractReader {

	// tokens that end an expression
	private static final List<Integer> closing = Arrays.asList(
		-1,
		32,
		36,
		22,
		62,
		63
	);
	
	public ExpressionReader(File file) throws FileNotFoundException {
		super(file);
	}
	
	public ExpressionReader(File file, String encoding) throws FileNotFoundException, UnsupportedEncodingException {
		super(file, encoding);
	}

	/**
	 * The closing codes -1, '}', ')', ',' and the two conditional separators are never consumed
	 * here; the caller checks them, as when the first argument in "f(a, b)" stops at the ','.
	 */
	protected Expression readExpression() throws IOException {
		// read first simpler expression block
		Expression expr = readSimpleExpression();
		
		// loop until closing token
		while (!closing.contains(lastToken)) {
			expr = readNestedExpression(expr);
		}
		return expr;
	}
	
	/**
	 * Literal codes 11 to 16, unary codes 51, 52 and 66, '(' and the conditional and creation
	 * tokens each start their own form; names and keyword codes above 70 become identifiers.
	 */
	protected Expression readSimpleExpression() throws IOException {
		switch (lastToken) {
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
		case 16:
			return readLiteralExpression();
		case 51:
		case 52:
		case 66:
			return readUnaryExpression();
		case 35:
			return readBracketedExpression();
		case 61:
			return readConditionalExpression();
		case 67:
			return readCreationExpression();
		case 2:
			return readIdentifierExpression();
		default:
			// keywords may be used as identifiers
			if (lastToken>70) {
				return readIdentifierExpression();
			}
			throw new SyntaxError("valid expression", 
					lastTokenInfo(), scanner.getLineNumber());
		}
	}
	
	/**
	 * Runs only after a complete expression, so 51 and 52 are read here as binary operators, while
	 * '(' means a function application rather than brackets.
	 */
	protected Expression readNestedExpression(Expression expr) throws IOException {
		switch (lastToken) {
		case 41:
			return readAssignmentExpression(expr);
		case 42:
		case 43:
		case 44:
		case 45:
		case 46:
		case 47:
		case 51:
		case 52:
		case 53:
		case 54:
		case 55:
		case 56:
		case 64:
		case 65:
			return readBinaryExpression(expr);
		case 35:
			return readApplicationExpression(expr);
		case 24:
			return readInvocationExpression(expr);
		case 25:
			return readLambdaExpression(expr);
			
		default:
			throw new SyntaxError("COMMA", 
					lastTokenInfo(), scanner.getLineNumber());
		}
	}
	
	/**
	 * A '[' ']' suffix appends "[]" and '{' '}' appends "{}", so Node followed by '[' ']' yields
	 * "Node[]". A '{' not followed by '}' is still consumed and the plain name returned.
	 */
	protected String readTypeName() throws IOException {
		assertEquals(lastToken, 3);
		String typeName = scanner.getText();
		lastToken = scanner.getToken();
		if (lastToken == 33) { // array type [].
			lastToken = scanner.getToken();
			assertEquals(lastToken, 34);
			lastToken = scanner.getToken();
			typeName += "[]";
		}
		else if (lastToken == 31) { // collection type {}.
			lastToken = scanner.getToken();
			if (lastToken == 32) {
				lastToken = scanner.getToken();
				typeName += "{}";
			}
		}
		return typeName;
	}

	/**
	 * The name text is saved before advancing; a following ':' adds a declared type read by
	 * readTypeName.
	 */
	protected IdentifierExpression readIdentifierExpression() throws IOException {
		String name = scanner.getText();
		
		// read next token
		lastToken = scanner.getToken();
		if (lastToken==21) {
			lastToken = scanner.getToken(); // skip ':' token
			String type = readTypeName();
			return new IdentifierExpression(name, type);
		}
		return new IdentifierExpression(name);
	}

	protected LiteralExpression readLiteralExpression() throws IOException {
		int typeCode = lastToken;
		String valueText = scanner.getText();
		
		// read next token
		lastToken = scanner.getToken();
		return new LiteralExpression(typeCode, valueText);
	}
	
	protected UnaryExpression readUnaryExpression() throws IOException {
		int operator = lastToken;
		
		lastToken = scanner.getToken();
		// The operator takes only the next simple expression and its invocations or applications,
		// so "-a + b" is (-a) + b.
		Expression operand = readSimpleExpression();
		while (lastToken == 24 || lastToken == 35) {
			operand = readNestedExpression(operand);
		}
		
		return new UnaryExpression(operator, operand);
	}
	
	/**
	 * operand2 runs to the next closing token, so "a - b - c" is first built as a - (b - c);
	 * reorderTree regroups it by operator priority and may return a different root, which is why
	 * its result is returned.
	 */
	protected BinaryExpression readBinaryExpression(Expression operand1) throws IOException {
		int operator = lastToken;

		lastToken = scanner.getToken();
		Expression operand2 = readExpression();

		BinaryExpression binExp = new BinaryExpression(operator, operand1, operand2);
		// restructure tree according to operator priority rules
		// and return tree root
		return binExp.reorderTree();
	}

	protected AssignmentExpression readAssignmentExpression(Expression operand1) throws IOException {
		int operator = lastToken;

		lastToken = scanner.getToken();
		Expression operand2 = readExpression();
		
		return new AssignmentExpression(operator, operand1, operand2);
	}

	protected BracketedExpression readBracketedExpression() throws IOException {
		lastToken = scanner.getToken();
		Expression expr = readExpression();
		assertEquals(lastToken, 36);
		lastToken = scanner.getToken(); // skip ')' token 

		return new BracketedExpression(expr);
	}
	
	protected LambdaExpression readLambdaExpression(Expression expr) throws IOException {
		// The left side must be an IdentifierExpression, possibly typed, or the cast throws
		// ClassCastException; it becomes the lambda's parameter.
		IdentifierExpression idexpr = (IdentifierExpression) expr;
		lastToken = scanner.getToken(); // skip arrow token
		Expression body = readExpression();
		
		return new LambdaExpression(new Variable(idexpr), body);
	}
	
	/**
	 * Because 62 and 63 are closing tokens, the test stops at 62 and the then-branch at 63, while
	 * the else-branch runs to the next closing token.
	 */
	protected ConditionalExpression readConditionalExpression() throws IOException {
		lastToken = scanner.getToken(); // skip conditional token
		Expression testExpr = readExpression();
		assertEquals(lastToken, 62);
		lastToken = scanner.getToken(); // skip separator before then branch
		Expression thenExpr = readExpression();
		assertEquals(lastToken, 63);
		lastToken = scanner.getToken(); // skip separator before else branch
		Expression elseExpr = readExpression();

		return new ConditionalExpression(testExpr, thenExpr, elseExpr);
	}

	/**
	 * Entries inside the parentheses must each parse as an AssignmentExpression; "()" gives a
	 * creation with no entries, and a comma before ')' is tolerated since the loop rechecks for
	 * ')'.
	 */
	protected CreationExpression readCreationExpression() throws IOException {
		lastToken = scanner.getToken(); // skip creation token
		String typeName = readTypeName();		
		CreationExpression newExpr = new CreationExpression(typeName);
		
		assertEquals(lastToken, 35);
		lastToken = scanner.getToken(); // skip '(' token
			
		while (lastToken!=36 && lastToken!=-1) {
			// parse next assignment expression
			Expression expr = readExpression();
			if (!(expr instanceof AssignmentExpression)) {
				throw new SyntaxError("AssignmentExpression", 
						expr.getClass().getSimpleName(), scanner.getLineNumber()-1);
			}
			newExpr.addExpression(expr);
			
			// did we read a comma?
			if (lastToken==22) {
				lastToken = scanner.getToken(); // skip ',' token
			}
			else {
				assertEquals(lastToken, 36);
			}
		}
		// sanity check
		assertEquals(lastToken, 36);
		lastToken = scanner.getToken(); // skip ')' token
		
		return newExpr;
	}
	
	/**
	 * The invocation token must be followed by a name or keyword; the parenthesized argument list
	 * is optional, so without it the invocation has no arguments.
	 */
	protected InvocationExpression readInvocationExpression(Expression target) throws IOException {
		lastToken = scanner.getToken(); // skip invocation token
		assertEquals(lastToken, 2, true);
		String message = scanner.getText();
		
		// read next token
		lastToken = scanner.getToken();
		
		InvocationExpression invoke = new InvocationExpression(target, message);
		
		if (lastToken==35) {
			lastToken = scanner.getToken(); // skip '(' token
			
			while (lastToken!=36 && lastToken!=-1) {
				// parse next expression
				Expression expr = readExpression();
				invoke.addExpression(expr);
				
				// did we read a comma?
				if (lastToken==22) {
					lastToken = scanner.getToken(); // skip ',' token
				}
				else {
					assertEquals(lastToken, 36);
				}
			}
			// sanity check
			assertEquals(lastToken, 36);
			lastToken = scanner.getToken(); // skip ')' token
		}
		return invoke;
	}
	
	protected Expression readApplicationExpression(Expression expr) throws IOException {
		// Only an IdentifierExpression may be applied; any other expression before '(' makes the
		// cast throw ClassCastException, and its name becomes the function name.
		IdentifierExpression idexpr = (IdentifierExpression) expr;
		ApplicationExpression function = new ApplicationExpression(idexpr.getName());
					
		// skip '(' token
		lastToken = scanner.getToken();
			
		while (lastToken!=36 && lastToken!=-1) {
			// parse next argument expression
			expr = readExpression();
			function.addExpression(expr);
			
			// did we read a comma?
			if (lastToken==22) {
				// skip ',' token
				lastToken = scanner.getToken();
			}
			else {
				assertEquals(lastToken, 36);
			}
		}
		// sanity check
		assertEquals(lastToken, 36);
		// skip ')' token
		lastToken = scanner.getToken();
		
		return function;
	}
}
