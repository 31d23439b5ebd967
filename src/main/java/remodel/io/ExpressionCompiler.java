/*
 * Turns a parsed remodel expression tree into Java source text, written through the inherited
 * streamer at the current indent. Each expression node calls back into the matching write method
 * (by way of writeUsing), so output comes from a recursive walk of the tree. Subclasses supply
 * type names for expressions and properties, and the name of the enclosing type. Those type names
 * choose the Java form: collection comparisons, String comparisons, exponentials, getter or setter
 * calls, and the kind of anonymous class a lambda becomes. The innerClass flag and the indent
 * counter are shared state, and every method that raises either one restores it before returning.
 */
package remodel.io;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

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
import remodel.expr.MultipleExpression;
import remodel.expr.UnaryExpression;
import remodel.meta.Concept;
import remodel.meta.Property;

/**
 * Implements remodel expressions in Java syntax.
 */
public abstract class ExpressionCompiler extends FileCompiler
	implements ExpressionVisitor {
	
	/**
	 * Maps a unary operator token code to its Java symbol, written directly in front of the
	 * operand with no space.
	 */
	private static final Map<Integer, String> unary;
	private static final Map<Integer, String> binary;
	
	static {
		unary = new HashMap<Integer, String>();
		unary.put(NOT, "!");
		unary.put(PLUS, "+");
		unary.put(MINUS, "-");
		
		// Binary symbols carry their own surrounding spaces, so callers write them between
		// operands as they are, and the String comparison path reuses them before a literal 0.
		binary = new HashMap<Integer, String>();
		binary.put(ASSIGN, " = " );
		binary.put(AND, " && "  );
		binary.put(OR,  " || "  );
		binary.put(EQ,  " == "  );
		binary.put(NE,  " != "  );
		binary.put(LT,  " < "   );
		binary.put(GT,  " > "   );
		binary.put(LE,  " <= "  );
		binary.put(GE,  " >= "  );
		binary.put(PLUS, " + "  );
		binary.put(MINUS, " - " );
		binary.put(STAR, " * "  );
		binary.put(SLASH, " / " );
		binary.put(MOD, " % "   );
		binary.put(EXP, " ^ "   );
	}
		
	/**
	 * Messages written as a call on the receiver, so x.asSet is emitted as asSet(x) rather than as
	 * a property access.
	 */
	private static List<String> functions = Arrays.asList(
		"asSet", "asList", "asName", "asType"
	);
	
	/**
	 * When a lambda's owner invocation uses one of these messages, the lambda becomes a Function;
	 * otherwise, without an accumulator, it becomes a Predicate.
	 */
	private static List<String> mappers = Arrays.asList(
		"collect", "collate", "perform"
	);
	
	/**
	 * Argument lists on expressions whose nesting is greater than this start on a new,
	 * further-indented line.
	 */
	private static final int NESTING_LIMIT = 1;
	
	/**
	 * True while a lambda body is being written, because that body sits inside an anonymous class
	 * where a bare this would refer to the wrong object.
	 */
	private boolean innerClass;
	
	public ExpressionCompiler(File file) throws FileNotFoundException {
		super(file);
	}
	
	public ExpressionCompiler(File file, String encoding)
		throws FileNotFoundException, UnsupportedEncodingException {
		
		super(file, encoding);
	}
	
	/**
	 * Must return the remodel type name, since the results are compared with "String" and
	 * "Integer" and passed through toJavaType.
	 */
	protected abstract String typeOf(Expression e);
	
	protected abstract String typeOf(Property p);
	
	/**
	 * Used to qualify "this" inside anonymous lambda classes, as in Outer.this.
	 */
	protected abstract String getEnclosingType();
	
	public void writeIdentifierExpression(IdentifierExpression expr) throws IOException {
		String name = expr.getName();
		// Inside a lambda, self becomes EnclosingType.this so that it still names the outer
		// instance; elsewhere it is plain this.
		if (name.equals("self")) {
			if (innerClass) streamer.write(getEnclosingType() + ".");
			streamer.write("this");
		}
		else streamer.write(name);
	}
	
	public void writeLiteralExpression(LiteralExpression expr) throws IOException {
		int code = expr.getCode();
		// Character and string literals are wrapped in the matching quotes, and their text is
		// written between them unchanged, with no escaping added here; every other literal code is
		// written as its raw text.
		switch(code) {
			case CHAR_LITERAL:
				streamer.write('\'');
				streamer.write(expr.getText());
				streamer.write('\'');
				break;
			case STRING_LITERAL:
				streamer.write('"');
				streamer.write(expr.getText());
				streamer.write('"');
				break;
			default:
				streamer.write(expr.getText());
				break;
		}
	}
	
	public void writeUnaryExpression(UnaryExpression expr) throws IOException {
		streamer.write(unary.get(expr.getOperator()));
		expr.getOperand().writeUsing(this);
	}
	
	public void writeBinaryExpression(BinaryExpression expr) throws IOException {
		// The cases are checked in this order: a multiple left operand first, then a String left
		// operand, then the power operator, and only then the plain infix form. A String or
		// collection left operand therefore never reaches writeExponential.
		if (expr.getLeftOperand().isMultiple())
			writeCollectionComparison(expr);
		else
		if (typeOf(expr.getLeftOperand()).equals("String"))
			writeStringComparison(expr);
		else
		if (expr.getOperator() == EXP) writeExponential(expr);
		else {
			expr.getLeftOperand().writeUsing(this);
			streamer.write(binary.get(expr.getOperator()));
			expr.getRightOperand().writeUsing(this);
		}
	}
	
	private void writeCollectionComparison(BinaryExpression expr) throws IOException {
		int operator = expr.getOperator();
		Expression left = expr.getLeftOperand();
		Expression right = expr.getRightOperand();
		switch(operator) {
			// NE writes the negation and then falls through into the EQ case, so a != b becomes !
			// a.equals(b).
			case NE: streamer.write("! ");
			case EQ: left.writeUsing(this);
			 		 streamer.write(".equals(");
			 		 right.writeUsing(this);
			 		 streamer.write(')');
			 		 break;
			// LT and LE both become left.lessThan(right); only LT passes an extra true argument.
			case LT: 
			case LE: 
					 left.writeUsing(this);
					 streamer.write(".lessThan(");
					 right.writeUsing(this);
					 if (operator == LT) streamer.write(", true");
					 streamer.write(')');
					 break;
			case GT: 
			case GE: 
					 // GT and GE swap the operands, so a > b becomes b.lessThan(a, true) and a >=
					 // b becomes b.lessThan(a).
					 right.writeUsing(this);
					 streamer.write(".lessThan(");
					 left.writeUsing(this);
					 if (operator == GT) streamer.write(", true");
					 streamer.write(')');
					 break;
			default: throw new SemanticError(
						"unexpected List or Set operator " 
							+ TokenCodes.toString(operator));
		}
	}
	
	private void writeStringComparison(BinaryExpression expr) throws IOException {
		int operator = expr.getOperator();
		Expression left = expr.getLeftOperand();
		Expression right = expr.getRightOperand();
		// The negation has to come before the left operand, so it is written ahead of the switch;
		// the NE case then shares the EQ code.
		if (operator == NE) streamer.write("! ");
		left.writeUsing(this);
		switch(operator) {
			case NE: 
			case EQ: streamer.write(".equals(");
			 		 right.writeUsing(this);
			 		 streamer.write(')');
			 		 break;
			case LT: 
			case GT: 
			case LE: 
			// Ordering operators compare the compareTo result with zero using the same symbol, so
			// a < b becomes a.compareTo(b) < 0.
			case GE: streamer.write(".compareTo(");
					 right.writeUsing(this);
					 streamer.write(')');
					 streamer.write(binary.get(operator));
					 streamer.write("0");
					 break;
			default: throw new SemanticError(
						"unexpected String operator " 
							+ TokenCodes.toString(operator));
		}
	}
	
	private void writeExponential(BinaryExpression expr) throws IOException {
		Expression left = expr.getLeftOperand();
		Expression right = expr.getRightOperand();
		// With two Integer operands, the double from Math.pow is cast back, so 2 ^ 3 becomes (int)
		// Math.pow(2, 3); any other mix stays a double.
		if (typeOf(left).equals("Integer") && typeOf(right).equals("Integer"))
			streamer.write("(int) ");
		streamer.write("Math.pow(");
		left.writeUsing(this);
		streamer.write(", ");
		right.writeUsing(this);
		streamer.write(")");
	}
	
	public void writeAssignmentExpression(AssignmentExpression expr) throws IOException {
		// The left side must be an invocation (the cast fails otherwise), and assignment is
		// written as a setter on its receiver, so p.age := 5 becomes p.setAge(5).
		InvocationExpression lefty = (InvocationExpression) expr.getLeftOperand();
		String name = "set" + toCapitalCase(lefty.getMessage());
		lefty.getReceiver().writeUsing(this);			
		streamer.write('.');
		streamer.write(name);
		streamer.write('(');
		expr.getRightOperand().writeUsing(this);
		streamer.write(')');
	}
	
	public void writeCompoundExpression(CompoundExpression expr) throws IOException {
		Expression result = expr.getResult();
		// A sequence becomes an evalSeq call with one argument per line; the element identical to
		// getResult() closes the call instead of adding a comma.
		streamer.writeLine("evalSeq(");
		indent++;		
		Iterator<Expression> it = expr.getExpressions().iterator();
		Expression e;
		while(it.hasNext()) {
			e = it.next();
			streamer.writeIndent(indent);
			e.writeUsing(this);
			// The test uses identity against the result expression, not its position in the list.
			if (e != result) streamer.writeLine(",");				
			else streamer.write(")");
		}
		indent--;
	}
	
	public void writeBracketedExpression(BracketedExpression expr) throws IOException {
		streamer.write('(');
		expr.getExpression().writeUsing(this);
		streamer.write(')');
	}
	
	public void writeLambdaExpression(LambdaExpression expr) throws IOException {
		// The head is chosen by these rules: an accumulator gives a Reduction, an owner message in
		// mappers gives a Function, and anything else gives a Predicate.
		if (expr.getAccumulator() != null)
			writeLambdaReductionHead(expr);
		else
		if (mappers.contains(expr.getOwner().getMessage()))
			writeLambdaFunctionHead(expr); 
		else writeLambdaPredicateHead(expr);
		// Each head has already opened two blocks and raised indent by one; the body adds one more
		// level, and the two closing braces below undo both. The flag is restored afterwards, so
		// "self" stays qualified after a nested lambda.
		boolean outerClass = innerClass;
		innerClass = true;
		indent++;
		streamer.writeIndent(indent);
		streamer.write("return ");
		expr.getExpression().writeUsing(this);
		streamer.writeLine(";");
		indent--;
		streamer.writeIndent(indent);
		innerClass = outerClass;
		streamer.writeLine("}");
		indent--;
		streamer.writeIndent(indent);
		streamer.write("}");			
	}
	
	private void writeLambdaPredicateHead(LambdaExpression expr) throws IOException {
		// Writes new Predicate<T>() { public boolean apply(T name) {, where T is the Java type of
		// the lambda variable.
		String type = toJavaType(typeOf(expr.getVariable()));
		String name = expr.getVariable().getName();
		streamer.write("new Predicate<");
		streamer.writeLine(type + ">() {");
		indent++;
		streamer.writeIndent(indent);
		streamer.write("public boolean apply(");
		streamer.writeLine(type + " " + name + ") {");
	}
	
	private void writeLambdaFunctionHead(LambdaExpression expr) throws IOException {
		// The return type comes from the body expression and the parameter type from the variable,
		// as in new Function<A, R>() { public R apply(A x) {.
		String rtype = toJavaType(typeOf(expr.getExpression()));
		String type = toJavaType(typeOf(expr.getVariable()));
		String name = expr.getVariable().getName();
		streamer.write("new Function<" + type + ", ");
		streamer.writeLine(rtype + ">() {");
		indent++;
		streamer.writeIndent(indent);
		streamer.write("public " + rtype + " apply(");
		streamer.writeLine(type + " " + name + ") {");
	}
	
	private void writeLambdaReductionHead(LambdaExpression expr) throws IOException {
		// Accumulator, element and return value all use the body's type, as in public T apply(T
		// acc, T var).
		String type = toJavaType(typeOf(expr.getExpression()));
		String acc = expr.getAccumulator().getName();
		String var = expr.getVariable().getName();
		streamer.write("new Reduction<");
		streamer.writeLine(type + ">() {");
		indent++;
		streamer.writeIndent(indent);
		streamer.write("public " + type + " apply(");
		streamer.write(type + " " + acc + ", ");
		streamer.writeLine(type + " " + var + ") {");
	}
	
	public void writeConditionalExpression(ConditionalExpression expr) throws IOException {
		// The ternary is wrapped in parentheses, and its then and else parts go on their own lines
		// one level deeper, so it can sit inside larger expressions.
		streamer.write("(");
		expr.getTestExpression().writeUsing(this);
		streamer.writeLine(" ? ");
		indent++;
		streamer.writeIndent(indent);
		expr.getThenExpression().writeUsing(this);
		streamer.writeLine(" : ");
		streamer.writeIndent(indent);
		expr.getElseExpression().writeUsing(this);
		indent--;
		streamer.write(")");
	}
	
	public void writeCreationExpression(CreationExpression expr) throws IOException {
		streamer.write("new ");
		streamer.write(toJavaType(typeOf(expr)));
		// A multiple type is constructed with its element class, as in new X(Elem.class); a single
		// type uses a no-argument constructor. Initialisers then follow as chained calls.
		if (expr.isMultiple()) {
			String type = toElemType(typeOf(expr));
			streamer.write("(");
			streamer.write(toJavaType(type));
			streamer.write(".class" + ")");
		} else streamer.write("()");
		indent++;
		Iterator<Expression> it = expr.getExpressions().iterator();
		Expression e;
		// assume that each expression is assignment expression:
		while(it.hasNext()) {
			e = it.next();
			writeInitialiserExpression((AssignmentExpression) e);
		}
		indent--;
	}
	
	/**
	 * Each initialiser goes on its own line as a chained setter on the newly created object, so
	 * name := "Ann" gives .setName("Ann"); the left side must be an identifier.
	 */
	private void writeInitialiserExpression(AssignmentExpression expr) throws IOException {
		Expression left = expr.getLeftOperand();
		Expression right = expr.getRightOperand();
		streamer.newLine();
		streamer.writeIndent(indent);
		IdentifierExpression lefty = (IdentifierExpression) left;
		String name = "set" + toCapitalCase(lefty.getName());
		streamer.write('.');
		streamer.write(name);
		streamer.write('(');
		right.writeUsing(this);
		streamer.write(')');
	}
	
	public void writeInvocationExpression(InvocationExpression expr) throws IOException {
		String name = expr.getMessage();
		// Calls named in functions wrap the receiver and take no further arguments.
		if (functions.contains(name)) {
			streamer.write(name + "(");
			expr.getReceiver().writeUsing(this);
			streamer.write(")");
		} else {
			expr.getReceiver().writeUsing(this);
			streamer.write('.');
			// Executable properties keep their name, and other properties become getters;
			// writeArguments then always adds the parentheses, so p.age becomes p.getAge().
			Property prp = getPropertyDefinition(expr);
			if (prp.isExecutable()) streamer.write(name);
			else { 
				streamer.write("get");
				streamer.write(toCapitalCase(name));
			}
			writeArguments(expr);
		}
	}

	/**
	 * Resolves the property by the receiver's type name: it looks up the concept for that type,
	 * then the property named by the message.
	 */
	private Property getPropertyDefinition(InvocationExpression expr) {
		String tname = typeOf(expr.getReceiver()); 
		Concept concept = expr.findConcept(tname);
		Property prp = concept.findProperty(expr.getMessage());
		return prp;
	}
	
	public void writeApplicationExpression(ApplicationExpression expr) throws IOException {
		// A rule application is written as a plain call of the rule name with its arguments.
		streamer.write(expr.getRuleName());
		writeArguments(expr);
	}

	private void writeArguments(MultipleExpression expr) throws IOException {
		List<Expression> arguments = expr.getExpressions();
		// A line break is only added when there are arguments and the expression is nested beyond
		// NESTING_LIMIT; an empty list always stays as ().
		boolean newLine = !arguments.isEmpty() && 
			expr.getNesting() > NESTING_LIMIT;
		streamer.write('(');
		if (newLine) {
			indent++;
			streamer.newLine();
			streamer.writeIndent(indent);
		}
		boolean comma = false;
		for(Expression argExpr : arguments) {
			if (comma) streamer.write(", ");
			argExpr.writeUsing(this);
			comma = true;
		}
		streamer.write(')');
		// The extra indent is undone after the closing parenthesis, so the following output
		// returns to the caller's level.
		if (newLine) indent--;
	}
	
	public void writeReturnExpression(Expression expression) throws IOException {
		streamer.write("return ");
		// When a single-valued operation's declared type differs from the expression's type, a
		// cast to the operation's Java type is written before the value.
		boolean multiple = expression.getOperation().isMultiple();
		String opType = typeOf(expression.getOperation());
		String exType = typeOf(expression);
		if (!multiple && !opType.equals(exType)) {
			streamer.write("(");
			streamer.write(toJavaType(opType));
			streamer.write(") ");
		}
		expression.writeUsing(this);
		streamer.writeLine(";");
	}

	public void writeReturnCompound(CompoundExpression expression) throws IOException {
		// The caller has already indented the first statement, so only the later statements write
		// their own indent.
		boolean needsIndent = false;
		Expression result = expression.getResult();
		for(Expression statement : expression.getExpressions()) {
			if (needsIndent) streamer.writeIndent(indent);
			needsIndent = true;
			// The result statement goes through returnUsing and so becomes a return (or an if/else
			// of returns); every other statement is written as a plain statement ending in ;.
			if (statement == result) statement.returnUsing(this);
			else {
				statement.writeUsing(this);
				streamer.writeLine(";");
			}
		}
	}

	public void writeReturnConditional(ConditionalExpression expression) throws IOException {
		// A conditional in return position becomes an if/else block whose branches each return
		// through returnUsing, so nested conditionals turn into nested if blocks instead of
		// ternaries.
		streamer.write("if (");
		expression.getTestExpression().writeUsing(this);
		streamer.writeLine(") {");
		indent++;
		streamer.writeIndent(indent);
		Expression thenExpression = expression.getThenExpression();
		thenExpression.returnUsing(this);
		indent--;
		streamer.writeIndent(indent);
		streamer.writeLine("} else {");
		indent++;
		streamer.writeIndent(indent);
		Expression elseExpression = expression.getElseExpression();
		elseExpression.returnUsing(this);
		indent--;
		streamer.writeIndent(indent);
		streamer.writeLine("}");
	}
}
