package remodel.cmp;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
import remodel.expr.MultipleExpression;
import remodel.expr.UnaryExpression;
import remodel.in.SemanticError;
import remodel.in.TokenCodes;
import remodel.meta.Concept;
import remodel.meta.Operation;
import remodel.meta.Property;
import remodel.out.ExpressionVisitor;

/**
 * ExpressionCompiler is a base-class for common services of all classes that compile
 * expressions, both concept and transformation expressions.
 */
public abstract class ExpressionCompiler extends FileCompiler implements ExpressionVisitor
{
	/**
	 * Operator symbols for unary expressions, keyed by token code and filled by the static block
	 * below; a code with no entry gives null from get.
	 */
	private static final Map<Integer, String> unary = new HashMap<Integer, String>();
	/**
	 * Operator symbols for binary expressions, keyed by token code; the String comparison path
	 * also reuses these entries as relational suffixes.
	 */
	private static final Map<Integer, String> binary;
	/**
	 * Built-in functions written in prefix form, with the receiver passed as the first argument
	 * instead of being used as a call target.
	 */
	private static List<String> functions;

	/**
	 * A nesting depth above this value puts a non-empty argument list on a new, further indented
	 * line.
	 */
	private static final int NESTING_LIMIT = 1;	// nesting depth before arguments start on a new line
	/**
	 * Set only while a lambda body is written, so that "self" inside the generated anonymous class
	 * is qualified with the enclosing type.
	 */
	private boolean innerClass;

	/**
	 * Constructs an ExpressionCompiler which is attached to a specific
	 * output file, with which the parent compiler is associated.
	 * @param file the given file to which compiled code is sent
	 * @throws FileNotFoundException in case of invalid file path
	 */
	public ExpressionCompiler(File file) throws FileNotFoundException
	{
		super(file);
	}

	/**
	 * Constructs an ExpressionCompiler which is attached to a specific
	 * output file, with which the parent compiler is associated.
	 * <br><br>N.B. make sure that the character set encoding given by the
	 * parameter also corresponds to that used in the text editor that views
	 * the output file, e.g. Eclipse/Preferences/General/Workspace/Text file encoding.
	 * @param file the given file to which compiled code is sent
	 * @param encoding the character set used to write the output text,
	 * e.g. based on Unicode, UTF-8, ASCII, Windows-1252, etc.
	 * @throws FileNotFoundException in case of invalid file path
	 * @throws UnsupportedEncodingException in case of invalid encoding
	 */
	public ExpressionCompiler(File file, String encoding) throws FileNotFoundException,
			UnsupportedEncodingException
	{
		super(file, encoding);
	}

	/**
	 * Looks up the RM type of the given expression.
	 * <br><br>The implementation of this method is provided by descendants of this class.
	 * @param expression the given expression
	 * @return name of its type (non-primitive)
	 */
	protected abstract String typeOf(Expression expression);

	/**
	 * Looks up the RM type of the given property.
	 * <br><br>The implementation of this method is provided by descendants of this class.
	 * @param property the given metamodel property
	 * @return name of its type (non-primitive)
	 */
	protected abstract String typeOf(Property property);

	/**
	 * Gets the name of the concept/type currently being compiled.
	 * <br><br>The implementation of this method is provided by descendants of this class.
	 * @return name of enclosing concept/type
	 */
	protected abstract String getEnclosingType();

	/**
	 * Writes Java source code for an identifier expression, e.g. "x".
	 * @param expression the given identifier expression
	 * @throws IOException in case of I/O failure
	 */
	@Override
	public void visitIdentifierExpression(IdentifierExpression expression) throws IOException
	{
		String name = expression.getName();
        // Inside an anonymous Reduction, Function or Predicate, a bare "this" would name the inner
        // object, so it is qualified as Type.this.
        if (name.equals("self"))
        {	if (innerClass)
				streamer.write(getEnclosingType() + ".");
			streamer.write("this");
        }
        else
        	streamer.write(name);
	}

	/**
	 * Writes Java source code for a literal expression, e.g. 5, "text".
	 * @param expression the given literal expression
	 * @throws IOException in case of I/O failure
	 */
	@Override
	public void visitLiteralExpression(LiteralExpression expression) throws IOException
	{
		// Character and string literals arrive without their quotes and get Java quotes here;
		// every other literal is copied through as its text.
		switch (expression.getCode())
		{
			case 13:	// character literal
				streamer.write('\'');
				streamer.write(expression.getText());
				streamer.write('\'');
				break;
			case 15:	// string literal
				streamer.write('\"');
				streamer.write(expression.getText());
				streamer.write('\"');
				break;
			default:
				streamer.write(expression.getText());
		}
	}

	/**
	 * Writes Java source code for a unary expression, e.g. -x.
	 * @param expression the given unary expression
	 * @throws IOException in case of I/O failure
	 */
	@Override
	public void visitUnaryExpression(UnaryExpression expression) throws IOException
	{
		streamer.write(unary.get(expression.getOperator()));
		expression.getOperand().receive(this);
	}

	/**
	 * Writes Java source code for a binary expression, e.g. x op y.
	 * @param expression the given binary expression
	 * @throws IOException in case of I/O failure
	 */
	@Override
	public void visitBinaryExpression(BinaryExpression expression) throws IOException
	{	Expression left = expression.getLeftOperand();

		// The order of the tests matters: collection and String operands must be caught before an
		// exponent or a plain Java operator is written, because == on them would compare
		// references.
		if (left.isMultiple())
			writeCollectionComparison(expression);
		else if (typeOf(expression.getLeftOperand()).equals("String"))
			writeStringComparison(expression);
		else if (expression.getOperator() == 56)	// x ^ y
			writeExponential(expression);
		else
		{
			expression.getLeftOperand().receive(this);
			streamer.write(binary.get(expression.getOperator()));
			expression.getRightOperand().receive(this);
		}
	}

	/**
	 * Writes comparisons between a List or Set and another operand as method calls, since Java has
	 * no relational operators for collections.
	 */
	private void writeCollectionComparison(BinaryExpression expression)
			throws IOException
	{
		int operator = expression.getOperator();
		Expression left = expression.getLeftOperand();
		Expression right = expression.getRightOperand();

		switch (operator)
		{
			// "<>" is written as the negated equals call, e.g. "! x.equals(y)".
			case 42:			// x = y
			case 43:			// x <> y
				if (operator == 43)
					streamer.write("! ");
				left.receive(this);
				streamer.write(".equals(");
				right.receive(this);
				streamer.write(')');
				break;
			// The strict forms add a true flag to lessThan; the non-strict forms omit it.
			case 44:			// x < y
			case 46:			// x <= y
				left.receive(this);
				streamer.write(".lessThan(");
				right.receive(this);
				if (operator == 44)
					streamer.write(", true");
				streamer.write(')');
				break;
			// ">" and ">=" swap the operands, so x > y becomes y.lessThan(x, true).
			case 45:			// x > y
			case 47:			// x >= y
				right.receive(this);		// write y.lessThan(x)
				streamer.write(".lessThan(");
				left.receive(this);
				if (operator == 45)
					streamer.write(", true");
				streamer.write(')');
				break;
			default:
				// Arithmetic and logical operators have no meaning on collections and are rejected
				// here.
				throw new SemanticError("unexpected List or Set operator " +
						TokenCodes.toString(operator));
		}
	}

	/**
	 * Writes String comparisons through equals or compareTo, with relations becoming
	 * compareTo(...) op 0, e.g. x < y becomes x.compareTo(y) < 0.
	 */
	private void writeStringComparison(BinaryExpression expression)
			throws IOException
	{
		int operator = expression.getOperator();
		Expression left = expression.getLeftOperand();
		Expression right = expression.getRightOperand();

		// The negation is written before the left operand so that it applies to the whole equals
		// call.
		if (operator == 43)
			streamer.write("! ");
		left.receive(this);
		switch (operator)
		{
			case 42:			// x = y
			case 43:			// x <> y
				streamer.write(".equals(");
				right.receive(this);
				streamer.write(')');
				break;
			case 44:			// x < y
			case 45:			// x > y
			case 46:			// x <= y
			case 47:			// x >= y
				streamer.write(".compareTo(");
				right.receive(this);
				streamer.write(')');
				streamer.write(binary.get(operator));
				streamer.write("0");
				break;
			default:
				throw new SemanticError("unexpected String operator " +
						TokenCodes.toString(operator));
		}
	}

	/**
	 * Java has no exponent operator, so x ^ y becomes Math.pow; when both operands are Integer the
	 * double result is cast back to int.
	 */
	private void writeExponential(BinaryExpression expression)
			throws IOException
	{
		Expression left = expression.getLeftOperand();
		Expression right = expression.getRightOperand();

		if (typeOf(left).equals("Integer") && typeOf(right).equals("Integer"))
			streamer.write("(int) ");
		streamer.write("Math.pow(");
		left.receive(this);
		streamer.write(", ");
		right.receive(this);
		streamer.write(")");
	}

	/**
	 * Writes Java source code for a non-local assignment expression e.g. x = y,
	 * which appear inside let-expressions of logic and function rules.
	 * @throws IOException in case of I/O failure
	 */
	@Override
	public void visitAssignmentExpression(AssignmentExpression expression) throws IOException
	{
		// The left side must be an identifier; any other expression fails this cast with a
		// ClassCastException.
		IdentifierExpression identifier = (IdentifierExpression) expression.getLeftOperand();
		Expression initialiser = expression.getRightOperand();
		streamer.newLine();
		streamer.writeIndent(indent);

		// The assignment becomes a setter call chained onto the output written just before it,
		// e.g. x = y becomes ".setX(y)" on a new indented line.
		String setter = "set" + toCapitalCase(identifier.getName());
		streamer.write('.');
		streamer.write(setter);
		streamer.write('(');
		initialiser.receive(this);
	    streamer.write(')');
	}

	/**
	 * Writes Java source code for a bracketed expression, e.g. ( x )
	 * @param expression the given bracketed expression
	 * @throws IOException in case of I/O failure
	 */
	@Override
	public void visitBracketedExpression(BracketedExpression expression) throws IOException
	{
		streamer.write('(');
        expression.getExpression().receive(this);
        streamer.write(')');
	}

	/**
	 * Writes Java source code for a lambda expression e.g. \x: op: e.
	 * @throws IOException in case of I/O failure
	 */
	@Override
	public void visitLambdaExpression(LambdaExpression expression) throws IOException
	{
		// An accumulator marks a reduction; otherwise an owner message starting with "coll" needs
		// a mapping Function, and anything else needs a boolean Predicate.
		if (expression.getAccumulator() != null)
			writeReductionHead(expression);
		else
		if (expression.getOwner().getMessage().startsWith("coll"))
			writeFunctionHead(expression);
		else
			writePredicateHead(expression);

        writeLambdaBody(expression);
	}

	/**
	 * Opens an anonymous Reduction in which the accumulator, the element and the result all share
	 * one element type.
	 */
	private void writeReductionHead(LambdaExpression expression) throws IOException
	{
		String elemType = toJavaGenericType(typeOf(expression.getExpression()));
		String accumulator = expression.getAccumulator().getName();
		String variable = expression.getVariable().getName();

		streamer.write("new Reduction<");
		streamer.writeLine(elemType + ">() {");
		// Raised here and lowered again in writeLambdaBody, so every head must be followed by
		// exactly one body.
		indent++;
		streamer.writeIndent(indent);
		streamer.write("public " + elemType + " apply(");
		streamer.write(elemType + " " + accumulator + ", ");
		streamer.writeLine(elemType + " " + variable + ") {");
	}

	private void writeFunctionHead(LambdaExpression expression) throws IOException
	{
		String resType = toJavaGenericType(typeOf(expression.getExpression()));
		String argType = toJavaGenericType(typeOf(expression.getVariable()));
		String argName = expression.getVariable().getName();

		streamer.write("new Function<" + argType + ", ");
		streamer.writeLine(resType + ">() {");
		indent++;
		streamer.writeIndent(indent);
		streamer.write("public " + resType + " apply(");
		streamer.writeLine(argType + " " + argName + ") {");
	}

	private void writePredicateHead(LambdaExpression expression) throws IOException
	{
		String argType = toJavaGenericType(typeOf(expression.getVariable()));
		String argName = expression.getVariable().getName();

		streamer.write("new Predicate<");
		streamer.writeLine(argType + ">() {");
		indent++;
		streamer.writeIndent(indent);
		streamer.write("public boolean apply(");
		streamer.writeLine(argType + " " + argName + ") {");
	}

	/**
	 * Writes the return statement, then closes the method and the anonymous class; each head left
	 * the indent raised by one, and this method lowers it again.
	 */
	private void writeLambdaBody(LambdaExpression expression) throws IOException
	{
		// Restored after the returned expression is written, so "self" is qualified inside the body
		// and stays qualified after a nested lambda.
		boolean outerClass = innerClass;
		innerClass = true;
		indent++;
		streamer.writeIndent(indent);
		streamer.write("return ");
		expression.getExpression().receive(this);
		streamer.writeLine(";");
		indent--;
		streamer.writeIndent(indent);
		innerClass = outerClass;
		streamer.writeLine("}");
		indent--;
		streamer.writeIndent(indent);
		streamer.write("}");
	}

	/**
	 * Writes Java source code for a conditional expression,
	 * e.g. if x then y else z
	 * @param expression the given conditional expression
	 * @throws IOException in case of I/O failure
	 */
	@Override
	public void visitConditionalExpression(ConditionalExpression expression) throws IOException
	{
		// Written as a bracketed Java ternary spread over three lines, so that it stays one
		// expression wherever it is embedded.
		streamer.write("(");
		expression.getTestExpression().receive(this);
		streamer.writeLine(" ? ");
		indent++;
		streamer.writeIndent(indent);
		expression.getThenExpression().receive(this);
		streamer.writeLine(" : ");
		streamer.writeIndent(indent);
		expression.getElseExpression().receive(this);
		indent--;
		streamer.write(")");
	}

	/**
	 * Writes Java source code for a concept/class instance creation
	 * e.g. C.new() or C.new {a=x, b=y}
	 * @param expression the given creation expression
	 * @throws IOException in case of I/O failure
	 */
	@Override
	public void visitCreationExpression(CreationExpression expression) throws IOException
	{	streamer.write("new ");
		streamer.write(toJavaType(typeOf(expression)));
		// A collection is constructed from its element class, e.g. a PureSet of Integer elements
		// gets "(int.class)" through toJavaType.
		if (expression.isMultiple())
		{	String elemType = toElemType(typeOf(expression));
			streamer.write("(");
			streamer.write(toJavaType(elemType));
			streamer.write(".class)");
		}
		else
			streamer.write("()");

		// The initialisers are written straight after the constructor call, so each one must emit
		// its own chained call, such as a setter.
		indent++;	// for collection elements
		for (Expression initialiser : expression.getExpressions())
		{
            initialiser.receive(this);
		}
		indent--;
	}

	/**
	 * Writes Java source code for a concept/class operation invocation
 	 * e.g. e.m(args) or str.toUpperCase()
	 * @param expression the given invocation-expression
	 * @throws IOException in case of I/O failure
	 */
	@Override
	public void visitInvocationExpression(InvocationExpression expression) throws IOException
	{
		Expression receiver		= expression.getReceiver();
		String message			= expression.getMessage();

		// A built-in is written as a static-style call, e.g. asSet(x); only split also takes an
		// argument, its first expression.
		if (functions.contains(message))
		{
			streamer.write(message + "(");
			receiver.receive(this);
			if (message.equals("split"))
			{	streamer.write(", ");	// only applies to split(s)
				Expression argument = expression.getExpressions().get(0);
				argument.receive(this);
			}
			streamer.write(")");
		}
		else
		{
			String typeName			= typeOf(receiver);
			// Looks up the receiver's concept to decide between a method call and a getter; a
			// missing concept or property makes this throw.
			Concept concept			= expression.findConcept(typeName);
			Property property		= concept.findProperty(message);

			receiver.receive(this);
			streamer.write('.');
			if (property.isExecutable())
			{	if (message.equals("cutstring"))
					streamer.write("substring");
				else
					streamer.write(message);
			}
			else
			{
				// A plain attribute is read through its getter, e.g. name becomes getName().
				streamer.write("get");
				streamer.write(toCapitalCase(message));
			}
			writeArguments(expression);
		}
	}

	/**
	 * Writes Java source code for an application of a universal rule
	 * e.g. find(Member, i) or exists(x in Member)
	 * @param expression the given application-expression
	 * @throws IOException in case of I/O failure
	 */
	@Override
	public void visitApplicationExpression(ApplicationExpression expression) throws IOException
	{
		streamer.write(expression.getRuleName());
		writeArguments(expression);
	}

    private void writeArguments(MultipleExpression expression) throws IOException
	{
		List<Expression> arguments = expression.getExpressions();
		// An empty argument list always stays on one line, as "()", whatever the nesting depth.
		boolean newLine = !arguments.isEmpty() && expression.getNesting() > NESTING_LIMIT;

		streamer.write('(');
		if (newLine)
		{	indent++;
			streamer.newLine();
			streamer.writeIndent(indent);
		}
        boolean comma = false;
        for (Expression argExpr : arguments)
        {
			if (comma)
				streamer.write(", ");
			argExpr.receive(this);
			comma = true;
        }
        streamer.write(')');
		if (newLine) indent--;
	}

	/**
	 * Writes Java source code for a return statement which tails
	 * the given expression inside a generated redex. As such, the expression
	 * must already have been transformed to entails various nested tests over
	 * sets and calls upon other rules.
	 * @param expression the given entails-expression
	 * @throws IOException in case of I/O failure
	 */
	public void writeReturnExpression(Expression expression) throws IOException
	{	streamer.write("return ");
		Operation operation = expression.getOperation();
		boolean multiple = operation.isMultiple();
		String opType = typeOf(operation);
		String exType = typeOf(expression);

		// A cast is added only for a single result whose type differs from the operation's
		// declared type; collection results are never cast.
		if (! multiple && ! opType.equals(exType))
		{	streamer.write("(");
			streamer.write(toJavaType(opType));
			streamer.write(") ");
		}

		expression.receive(this);
		streamer.writeLine(";");
	}

	/**
	 * Writes Java source code for an if-statement which returns the value of the
	 * given conditional expression as the value of an operation.
	 * @param expression the given entails-expression
	 * @throws IOException in case of I/O failure
	 */
	public void writeReturnConditional(ConditionalExpression expression) throws IOException
	{
		streamer.write("if (");
		expression.getTestExpression().receive(this);
		streamer.writeLine(") {");
        indent++;
		streamer.writeIndent(indent);
		Expression thenExpression = expression.getThenExpression();
		// Each branch writes its own return, so nested conditionals become nested if-else
		// statements.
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

	/**
	 * Hash table of operation-symbols for unary operations.
	 * @see remodel.in.TokenCodes
	 */
	static
	{
        // These keys are token codes from TokenCodes; they must match the codes the parser gives
        // to the operators.
        unary.put(66			, "!" );

        unary.put(51			, "+" );
        unary.put(52			, "-" );
	}

	/**
	 * Hash table of operation-symbols for binary operations.
	 * @see remodel.in.TokenCodes
	 */
	static
	{
        // 41 is assignment; 42 and 43 are the equality tests "=" and "<>", written here as == and
        // !=.
        binary = new HashMap<Integer, String>();

        binary.put(41			, " = " );

        binary.put(64			, " && " );
        binary.put(65			, " || " );

        binary.put(42			, " == " );
        binary.put(43			, " != " );
        binary.put(44			, " < " );
        binary.put(45			, " > " );
        binary.put(46			, " <= " );
        binary.put(47			, " >= " );

        binary.put(51			, " + " );
        binary.put(52			, " - " );
        binary.put(53			, " * " );
        binary.put(54			, " / " );
        binary.put(55			, " % " );
        // Only kept for completeness, since visitBinaryExpression sends code 56 to Math.pow.
        binary.put(56			, " ^ " );
	}

	/**
	 * Static list of built-in functions, which take their receiver as first argument.
	 */
	static
	{
        // Fixed list; adding a name means prefix-call syntax is also needed for it in the
        // generated runtime.
        functions = Arrays.asList("asSet", "asList", "asName",
			"asType", "asWords", "split");
	}

}
