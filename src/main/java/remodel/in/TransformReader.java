/*
 * Parses a transform source file into a Transform: a header, one or more metamodel declarations,
 * then rules, and finally a type check of every rule body. It works by recursive descent over the
 * scanner inherited from ExpressionReader. lastToken serves as a shared one-token lookahead: each
 * read method expects it to hold its first token on entry and leaves it on the first token after
 * what it consumed. Each declared metamodel that the transform does not yet hold is loaded from
 * its own file by a MetamodelReader.
 */
package remodel.in;

import static remodel.in.TokenCodes.*;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import remodel.expr.Expression;
import remodel.meta.Comment;
import remodel.meta.FunctionRule;
import remodel.meta.MappingRule;
import remodel.meta.MergingRule;
import remodel.meta.Metamodel;
import remodel.meta.Rule;
import remodel.meta.Transform;
import remodel.meta.UpdatingRule;
import remodel.meta.Variable;

public class TransformReader extends ExpressionReader {
	
	// Constructor.
	public TransformReader(File file) throws FileNotFoundException {
		super(file);
	}

	public TransformReader(File file, String encoding) throws FileNotFoundException, UnsupportedEncodingException {
		super(file, encoding);
	}

	// Public method called externally, to load a Transform.
	// Also loads all Metamodels referenced by it that are not yet loaded.
	public Transform readTransform() throws IOException {
		// Accepted shape: an optional comment, 'transform Name : Group {', at least one 'metamodel
		// role : Meta', any number of rules, then '}' and end of input.
		lastToken = scanner.getToken();
		Comment comment = readComment();
		// Read the transform's header
		assertEquals(lastToken, TRANSFORM);
		lastToken = scanner.getToken();
		assertEquals(lastToken, TYPE_TOKEN);
		String transName = scanner.getText();
		lastToken = scanner.getToken();
		assertEquals(lastToken, COLON);
		lastToken = scanner.getToken();
		assertEquals(lastToken, TYPE_TOKEN);
		String transGroup = scanner.getText();
		Transform transform = new Transform(transName, transGroup);
		transform.setComment(comment);
		// Read the metamodel declarations
		lastToken = scanner.getToken();
		assertEquals(lastToken, LEFT_BRACE);
		lastToken = scanner.getToken();
		assertEquals(lastToken, METAMODEL);
		// readMetamodel advances past each declaration, so the loop stops at the first token that
		// is not METAMODEL.
		while (lastToken == METAMODEL)
			this.readMetamodel(transform);
		// Read the rule definitions
		while (lastToken != RIGHT_BRACE && lastToken != INPUT_END) {
			Rule rule = this.readGeneralRule();
			transform.addRule(rule);
		}
		assertEquals(lastToken, RIGHT_BRACE);
		lastToken = scanner.getToken();
		// Nothing may follow the closing brace, not even a comment, since comments arrive as
		// COMMENT tokens.
		assertEquals(lastToken, INPUT_END);
		// Type-check
		this.typeCheck(transform);
		return transform;
	}

	// Method used internally, to read the next comment.
	protected Comment readComment() throws IOException {
		// A comment is optional: with none, the lookahead is left untouched and null is returned.
		if (lastToken == COMMENT) {
			String text = scanner.getText();
			// Advance scanner
			lastToken = scanner.getToken();
			return new Comment(text);
		}
		else
			return null;
	}

	// Method used internally, to read a referenced Metamodel.
	protected void readMetamodel(Transform transform) throws IOException {
		// Read the metamodel declaration
		lastToken = scanner.getToken();
		// Entered with lastToken on METAMODEL, which was just skipped. It expects 'role : Meta',
		// so 'metamodel source : Family' gives the role 'source' and the metamodel 'Family'.
		assertEquals(lastToken, NAME_TOKEN);
		String roleName = scanner.getText();
		lastToken = scanner.getToken();
		assertEquals(lastToken, COLON);
		lastToken = scanner.getToken();
		assertEquals(lastToken, TYPE_TOKEN);
		String metaName = scanner.getText();
		// Advance scanner
		lastToken = scanner.getToken();
		// Add declaration
		transform.addMetaRole(roleName, metaName);
		// Also read actual metamodel?
		if (transform.getMetamodel(metaName) == null) {
			// The file is found as meta/<Meta>.met relative to the working directory, for example
			// meta/Family.met; try-with-resources closes the reader even if parsing fails.
			File directory = new File("meta/");
			File file = new File(directory, metaName + ".met");
			try (MetamodelReader reader = new MetamodelReader(file)) {
				Metamodel metamodel = reader.readMetamodel();
				transform.addMetamodel(metamodel);
			}
		}
	}

	// Method used internally, to read the next general Rule of any type.
	protected Rule readGeneralRule() throws IOException {
		// A comment just before a rule is attached to that rule; the rule keyword is still the
		// lookahead when the specific reader starts.
		Comment comment = this.readComment();
		switch (lastToken) {
		case MAPPING :
			return this.readMappingRule(comment);
		case MERGING :
			return this.readMergingRule(comment);
		case UPDATING :
			return this.readUpdatingRule(comment);
		case FUNCTION :
			return this.readFunctionRule(comment);
		default :
			// Any other token ends parsing with a SyntaxError that names it through
			// TokenCodes.toString.
			throw new SyntaxError("any valid Rule", TokenCodes.toString(lastToken), scanner.getLineNumber());
		}
	}
	
	// Method used internally, to read the next MappingRule.
	protected MappingRule readMappingRule(Comment comment) throws IOException {
		// Shape shared by all four rule kinds: keyword, name, optional argument list, ':', result
		// type, then the body; only the Rule subclass that gets built differs.
		lastToken = scanner.getToken();
		assertEquals(lastToken, NAME_TOKEN);
		String ruleName = scanner.getText();
		// Advance scanner
		lastToken = scanner.getToken();
		List<Variable> arguments = this.readArguments();
		assertEquals(lastToken, COLON);
		lastToken = scanner.getToken();
		String ruleType = readTypeName();
		MappingRule rule = new MappingRule(ruleName, ruleType);
		rule.setComment(comment);
		rule.addArguments(arguments);
		Expression ruleBody = this.readRuleBody();
		rule.addExpression(ruleBody);
		return rule;
	}

	// Method used internally, to read the next MergingRule.
	protected MergingRule readMergingRule(Comment comment) throws IOException {
		// Same steps as readMappingRule, building a MergingRule.
		lastToken = scanner.getToken();
		assertEquals(lastToken, NAME_TOKEN);
		String ruleName = scanner.getText();
		// Advance scanner
		lastToken = scanner.getToken();
		List<Variable> arguments = this.readArguments();
		assertEquals(lastToken, COLON);
		lastToken = scanner.getToken();
		String ruleType = readTypeName();
		MergingRule rule = new MergingRule(ruleName, ruleType);
		rule.setComment(comment);
		rule.addArguments(arguments);
		Expression ruleBody = this.readRuleBody();
		rule.addExpression(ruleBody);
		return rule;
	}

	// Method used internally, to read the next UpdatingRule.
	protected UpdatingRule readUpdatingRule(Comment comment) throws IOException {
		// Same steps as readMappingRule, building an UpdatingRule.
		lastToken = scanner.getToken();
		assertEquals(lastToken, NAME_TOKEN);
		String ruleName = scanner.getText();
		// Advance scanner
		lastToken = scanner.getToken();
		List<Variable> arguments = this.readArguments();
		assertEquals(lastToken, COLON);
		lastToken = scanner.getToken();
		String ruleType = readTypeName();
		UpdatingRule rule = new UpdatingRule(ruleName, ruleType);
		rule.setComment(comment);
		rule.addArguments(arguments);
		Expression ruleBody = this.readRuleBody();
		rule.addExpression(ruleBody);
		return rule;
	}

	// Method used internally, to read the next FunctionRule.
	protected FunctionRule readFunctionRule(Comment comment) throws IOException {
		// Same steps as readMappingRule, building a FunctionRule.
		lastToken = scanner.getToken();
		assertEquals(lastToken, NAME_TOKEN);
		String ruleName = scanner.getText();
		// Advance scanner
		lastToken = scanner.getToken();
		List<Variable> arguments = this.readArguments();
		assertEquals(lastToken, COLON);
		lastToken = scanner.getToken();
		String ruleType = readTypeName();
		FunctionRule rule = new FunctionRule(ruleName, ruleType);
		rule.setComment(comment);
		rule.addArguments(arguments);
		Expression ruleBody = this.readRuleBody();
		rule.addExpression(ruleBody);
		return rule;
	}

	protected Expression readRuleBody() throws IOException {
		// The opening brace is optional but the closing one is required, so both '{ expr }' and
		// 'expr }' are accepted.
		if (lastToken == LEFT_BRACE)
			// skip the optional opening brace
			lastToken = scanner.getToken();
		Expression expression = this.readExpression();
		assertEquals(lastToken, RIGHT_BRACE);
		lastToken = scanner.getToken();
		return expression;
	}

	private List<Variable> readArguments() throws IOException {
		// With no '(' the list is empty and the lookahead is not moved; '()' also gives an empty
		// list.
		List<Variable> arguments = new ArrayList<Variable>();
		if (lastToken == LEFT_PAREN) {
			lastToken = scanner.getToken();
			// Stopping at INPUT_END lets an unclosed list reach the closing-paren check instead of
			// looping.
			while (lastToken != RIGHT_PAREN && lastToken != INPUT_END) {
				Variable variable = this.readVariable();
				arguments.add(variable);
				// Each argument must be followed by ',' or ')'.
				if (lastToken == COMMA)
					lastToken = scanner.getToken();
				else
					assertEquals(lastToken, RIGHT_PAREN);
			}
			assertEquals(lastToken, RIGHT_PAREN);
			lastToken = scanner.getToken();
		}
		return arguments;
	}

	private Variable readVariable() throws IOException {
		// Read the variable name
		assertEquals(lastToken, NAME_TOKEN, true);
		String argName = scanner.getText();
		lastToken = scanner.getToken();
		assertEquals(lastToken, COLON);
		lastToken = scanner.getToken();
		String argType = this.readTypeName();
		// Return the new variable
		return new Variable(argName, argType);
	}

	protected void typeCheck(Transform transform) throws SemanticError {
		// One TypeChecker is used for all rules and visits each rule's root expression in rule
		// order.
		TypeChecker checker = new TypeChecker();
		for (Rule rule : transform.getRules()) {
			Expression rootExpression = rule.getExpression();
			checker.visitRootExpression(rootExpression);
		}
	}

}
