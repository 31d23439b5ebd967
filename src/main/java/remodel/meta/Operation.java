/*
 * Extends a property with named arguments kept in declaration order and an optional defining
 * expression, both linked back to this operation when added. Name lookups from inside an operation
 * see its arguments before the owning concept's properties.
 */
package remodel.meta;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import remodel.cmp.DependencyFinder;
import remodel.expr.Expression;
import remodel.in.SemanticError;

@SuppressWarnings("serial")
public class Operation extends Property {

	/*
	 * An operation is a property of a concept that can be invoked on an
	 * instance of the concept. It may or may not have arguments, and may
	 * be defined by an expression.
	 */

	protected Map<String, Variable> variables = new LinkedHashMap<>();	// arguments by name
	protected Expression expression;	// defining expression, if any
	
	public Operation(String name, String type) {
		super(name, type);
	}

	public Operation(String name, String type, boolean predefined) {
		super(name, type, predefined);
	}

	/**
	 * Appends empty parentheses after Concept.name, with no argument types, for example
	 * String.concat().
	 */
	@Override
	public String getQualifiedName() {
		StringBuilder builder = new StringBuilder();
		builder.append(getConcept().getName());
		builder.append('.');
		builder.append(getName());
		builder.append('(');
		builder.append(')');
		return builder.toString();
	}

	@Override
	public Property findProperty(String propName) throws SemanticError {
		if (variables.containsKey(propName))
			return variables.get(propName);
			return getConcept().findProperty(propName);
	}

	/**
	 * Uses each variable's own name, so a duplicate replaces the earlier entry.
	 */
	public void addArguments(List<Variable> arguments) {
		for (Variable argument : arguments) {
			variables.put(argument.getName(), argument);
			argument.setOperation(this);
		}
	}

	/**
	 * Names arguments by position, arg0, arg1 and so on, starting again at arg0 on each call, so a
	 * second call replaces earlier arguments at the same positions; returns this to allow
	 * chaining.
	 */
	public Operation addArguments(String...arguments) {
		int i = 0;
		for (String argType : arguments) {
			String argName = "arg" + i++;
			Variable argument = new Variable(argName, argType);
			variables.put(argument.getName(), argument);
			argument.setOperation(this);
		}
		return this;
	}
	
	/**
	 * Returns a fresh list, so changes to it do not reach the argument map.
	 */
	@Override
	public List<Variable> getArguments() {
		return new ArrayList<Variable>(variables.values());
	}

	public void addExpression(Expression expression) {
		this.expression = expression;
		expression.setOperation(this);
	}

	public Expression getExpression() {
		return expression;
	}

	@Override
	public boolean isExecutable() {
		return true;
	}

	@Override
	public void receive(DependencyFinder visitor) {
		visitor.visitOperation(this);
	}
}
