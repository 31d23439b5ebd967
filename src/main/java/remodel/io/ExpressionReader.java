/*
 * Parses remodel expressions by recursive descent, keeping one token of lookahead in lastToken.
 * Each read method expects lastToken to hold the first token of its construct and leaves it on the
 * first token after that construct. readExpression reads a simple expression, then keeps wrapping
 * it in invocations, applications, lambdas, sequences or binary operators until one of the closing
 * tokens appears. That token is left for the caller to check and consume. Binary trees are built
 * with the whole remaining expression as the right operand and then handed to reorderTree.
 */
package remodel.io;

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
import remodel.expr.CompoundExpression;
import remodel.expr.ConditionalExpression;
import remodel.expr.CreationExpression;
import remodel.expr.Expression;
import remodel.expr.IdentifierExpression;
import remodel.expr.InvocationExpression;
import remodel.expr.LambdaExpression;
import remodel.expr.LiteralExpression;
import remodel.expr.UnaryExpression;
import remodel.meta.Variable;

/**
 * Reads a remodel expression.
 */
public abstract class ExpressionReader extends AbstractReader implements TokenCodes {
	
	/**
	 * Tokens at which an expression stops. They are left unconsumed, so enclosing constructs such
	 * as argument lists, brackets and conditionals can check them.
	 */
	private static final List<Integer> closing;
	
	static {
		closing = Arrays.asList(
			new Integer[] { EOF, RBRACE, RPAREN, COMMA, THEN, ELSE }
		);
	}
	
	public ExpressionReader(File file) throws FileNotFoundException {
		super(file);
	}
	
	public ExpressionReader(File file, String encoding) 
		throws FileNotFoundException, UnsupportedEncodingException {
			
		super(file, encoding);
	}
	
	protected Expression readExpression() throws IOException {
		Expression first = readSimpleExpression();
		// Each pass makes the expression read so far the left part of a larger one, so a.b(c).d is
		// built as successive nestings of a.
		while(!closing.contains(lastToken))
			first = readNestedExpression(first);
		return first;
	}
	
	protected Expression readSimpleExpression() throws IOException {
		switch(lastToken) {
			case IDENTIFIER: return readIdentifierExpression();
			
			// literal expressions:
			case 11:
			case 12:
			case 13:
			case 14:
			case 15:
			case 16: 				  return readLiteralExpression();
				
			case LPAREN: 			      return readBracketedExpression();
				
			// unary expressions:
			case NOT: 
			case PLUS:
			case MINUS:                        return readUnaryExpression();
			
			case IF:				    return readConditionalExpression();
			case NEW:		              	  return readCreationExpression();
			
			// Token codes above the threshold are read as identifiers as well; any other unmatched
			// token raises a SyntaxError.
			default:
				if (lastToken > 70) 
					return readIdentifierExpression(); 
				else throw new SyntaxError("valid token", 
					lastTokenInfo(), scanner.getLineNumber()
				);
		}
	}
	
	protected Expression readNestedExpression(Expression first) throws IOException {
		switch(lastToken) {
			// Any token not listed below shares the COMMA branch and raises the same SyntaxError.
			default: 
			case COMMA: 
				throw new SyntaxError("COMMA", lastTokenInfo(), scanner.getLineNumber());
				
			// compound expressions:
			case SEMICOL: 				     return readCompoundExpression(first);
			case DOT: 				  return readInvocationExpression(first);
			case QUEST:                             return readLambdaExpression(first);
			case LPAREN:                         return readApplicationExpression(first);
				
			// binary expressions:
			case ASSIGN:
			case EQ:
			case NE:
			case LT:
			case GT:
			case LE:
			case GE:
			case PLUS:
			case MINUS:
			case STAR:
			case SLASH:
			case MOD:
			case EXP:
			case AND:
			case OR:	
									return readBinaryExpression(first);
		}
	}
	
	/**
	 * Reads a type name with an optional suffix: [] is appended for square brackets and {} for an
	 * empty brace pair.
	 */
	protected String readTypeName() throws IOException {
		assertEquals(lastToken, 3);
		String name = scanner.getText();
		lastToken = scanner.getToken();
		if (lastToken == LSQBRA) {
			lastToken = scanner.getToken();
			assertEquals(lastToken, RSQBRA);
			lastToken = scanner.getToken();
			name += "[]";
		} else
		if (lastToken == LBRACE) {
			lastToken = scanner.getToken();
			if (lastToken == RBRACE) {
				lastToken = scanner.getToken();
				name += "{}";
			}
		}
		return name;
	}
	
	protected IdentifierExpression readIdentifierExpression() throws IOException {
		String name = scanner.getText();
		lastToken = scanner.getToken();
		// An identifier followed by a colon carries a declared type, as in x : Person.
		if (lastToken == COLON) {
			lastToken = scanner.getToken();
			String type = readTypeName();
			return new IdentifierExpression(name, type);
		}
		return new IdentifierExpression(name);
	}
	
	protected LiteralExpression readLiteralExpression() throws IOException {
		// The token code is kept so that the compiler can later tell character and string literals
		// apart from the rest.
		int code = lastToken;
		String text = scanner.getText();
		lastToken = scanner.getToken();
		return new LiteralExpression(code, text);
	}
	
	protected UnaryExpression readUnaryExpression() throws IOException {
		int oper = lastToken;
		lastToken = scanner.getToken();
		// The operator takes only the next simple expression and its invocations or applications,
		// so "-a + b" is (-a) + b.
		Expression right = readSimpleExpression();
		while (lastToken == DOT || lastToken == LPAREN) right = readNestedExpression(right);
		return new UnaryExpression(oper, right);
	}
	
	protected BinaryExpression readBinaryExpression(Expression first) 
		throws IOException {
		
		int oper = lastToken;
		lastToken = scanner.getToken();
		// The right operand takes the whole rest of the expression, so a - b - c is first built as
		// a - (b - c) before reorderTree runs.
		Expression right = readExpression();
		// Assignments are returned without reordering.
		if (oper == ASSIGN) 
			return new AssignmentExpression(oper, first, right);
		BinaryExpression tree = new BinaryExpression(oper, first, right);
		return tree.reorderTree();	
	}
	
	protected CompoundExpression readCompoundExpression(Expression first) 
		throws IOException {
		
		CompoundExpression expr = new CompoundExpression();
		expr.addExpression(first);
		// Each part after a semicolon is read with readExpression. SEMICOL is not a closing token,
		// so that call also absorbs any later semicolons itself.
		while(lastToken == SEMICOL && lastToken != EOF) {
			lastToken = scanner.getToken();
			Expression next = readExpression();
			expr.addExpression(next);
		}
		return expr;
	}
	
	protected BracketedExpression readBracketedExpression() throws IOException {
		lastToken = scanner.getToken();
		Expression expr = readExpression();
		// The bracket must close before the token after it becomes the lookahead.
		assertEquals(lastToken, RPAREN);
		lastToken = scanner.getToken();
		return new BracketedExpression(expr);
	}
	
	protected LambdaExpression readLambdaExpression(Expression first) 
		throws IOException {
		
		// The lambda variable must be an identifier, because the cast fails otherwise. The body
		// runs to the next closing token, and no accumulator is set here.
		IdentifierExpression id = (IdentifierExpression) first;
		lastToken = scanner.getToken();
		Expression expr = readExpression();
		return new LambdaExpression(new Variable(id), expr);
	}
	
	protected ConditionalExpression readConditionalExpression() throws IOException {
		lastToken = scanner.getToken();
		Expression test = readExpression();
		// THEN and ELSE are closing tokens, which is what stops the test and then-branch reads at
		// the right place.
		assertEquals(lastToken, THEN);
		lastToken = scanner.getToken();
		Expression	then = readExpression();
		assertEquals(lastToken, ELSE);
		lastToken = scanner.getToken();
		Expression alt = readExpression();
		return new ConditionalExpression(test, then, alt);
	}
	
	protected CreationExpression readCreationExpression() throws IOException {
		lastToken = scanner.getToken();
		String type = readTypeName();
		CreationExpression expr = new CreationExpression(type);
		assertEquals(lastToken, LPAREN);
		lastToken = scanner.getToken();
		Expression next;
		while(lastToken != RPAREN && lastToken != EOF) {
			next = readExpression();
			// Every element inside the creation parentheses must be an assignment. Any other
			// element is reported as a SyntaxError with the scanner line number minus one.
			if (!(next instanceof AssignmentExpression)) 
				throw new SyntaxError("AssignmentExpression", 
					next.getClass().getSimpleName(),
					scanner.getLineNumber() - 1
				);
			expr.addExpression(next);
			if (lastToken == COMMA) 
				lastToken = scanner.getToken();
			else assertEquals(lastToken, RPAREN);
		}
		assertEquals(lastToken, RPAREN);
		lastToken = scanner.getToken();
		return expr;
	}
	
	protected InvocationExpression readInvocationExpression(Expression first) 
		throws IOException {
		
		lastToken = scanner.getToken();
		// A dot must be followed by an identifier naming the message.
		assertEquals(lastToken, IDENTIFIER, true);
		String name = scanner.getText();
		lastToken = scanner.getToken();
		InvocationExpression expr = new InvocationExpression(first, name);
		// Arguments are optional. Without parentheses the invocation has an empty argument list,
		// and each argument read stops at the COMMA or RPAREN closing tokens.
		if (lastToken == LPAREN) {
			lastToken = scanner.getToken();
			Expression next;
			while(lastToken != RPAREN && lastToken != EOF) {
				next = readExpression();
				expr.addExpression(next);
				if (lastToken == COMMA) 
					lastToken = scanner.getToken();
				else assertEquals(lastToken, RPAREN);
			}
			assertEquals(lastToken, RPAREN);
			lastToken = scanner.getToken();
		}
		return expr;
	}
	
	protected Expression readApplicationExpression(Expression first) 
		throws IOException {
		
		// Only an identifier can be applied, so its name becomes the rule name; the current LPAREN
		// is consumed by the next getToken.
		IdentifierExpression id = (IdentifierExpression) first;
		ApplicationExpression expr = new ApplicationExpression(id.getName());
		lastToken = scanner.getToken();
		Expression next;
		while(lastToken != RPAREN && lastToken != EOF) {
			next = readExpression();
			expr.addExpression(next);
			if (lastToken == COMMA) 
				lastToken = scanner.getToken();
			else assertEquals(lastToken, RPAREN);
		}
		assertEquals(lastToken, RPAREN);
		lastToken = scanner.getToken();
		return expr;
	}

}
