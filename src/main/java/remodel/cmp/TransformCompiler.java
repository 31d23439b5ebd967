/*
 * Generates the Java source of one transformation class into the stream inherited from
 * ExpressionCompiler, using the shared Settings to choose the rule package and metamodel packages.
 * compileTransform stores the transformation in a field, then writes the file banner, package,
 * imports, class banner and class body in that order. The class body holds a static main() that
 * reads the input models, an apply() built from the top rule, one method per rule and an empty
 * constructor. The type-mapping overrides read the stored transformation and cache
 * rule-language-to-Java type names in typeMap, so they work only after compileTransform has set
 * it.
 */
package remodel.cmp;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.List;

import remodel.expr.Expression;
import remodel.in.SemanticError;
import remodel.meta.Comment;
import remodel.meta.Concept;
import remodel.meta.Metamodel;
import remodel.meta.Property;
import remodel.meta.Rule;
import remodel.meta.Transform;
import remodel.meta.Variable;

/**
 * The TransformCompiler class generates a Java class for a transformation.
 * <br/>The generated class extends TopRule and contains a main() method that reads the input
 * models and writes the output model, an apply() method derived from the first mapping rule,
 * one method for each rule of the transformation, and a default constructor.
 */
public class TransformCompiler extends ExpressionCompiler {
	/**
	 * Set only by compileTransform; getEnclosingType, findConcept and both typeOf overrides
	 * dereference it, so it must be set before any of them runs.
	 */
	private Transform transform;

	// Type mapping
	
	@Override
	protected String getEnclosingType() {
		return transform.getName();
	}
	
	protected Concept findConcept(String type) {
		return transform.findConcept(type);
	}

	/**
	 * Gets the metamodel name for a type: a qualified type such as "UML_Class" yields its prefix
	 * "UML", while an unqualified type is looked up as a concept in the transformation and yields
	 * the name of that concept's metamodel.
	 */
	protected String toMetaType(String rmType) throws SemanticError {
		String[] parts = rmType.split("_");
		if (parts.length > 1)
			return parts[0];
		else {
			Concept concept = findConcept(rmType);
			Metamodel meta = concept.getMetamodel();
			return meta.getName();
		}
	}

	/**
	 * Endogenous transformations read and write a single metamodel, so unqualified type names are
	 * used; otherwise the qualified form is used, which keeps types from different metamodels
	 * apart.
	 */
	@Override
	protected String typeOf(Expression expr) {
		if (transform.isEndogeneous())
			return expr.getType();
		else
			return expr.getQualifiedType();
	}

	@Override
	protected String typeOf(Property property) {
		if (transform.isEndogeneous())
			return property.getType();
		else
			return property.getQualifiedType();
	}

	/**
	 * Resolves a type in stages, stopping at the first typeMap hit: the name as given, then its
	 * unqualified part, then the qualified form built from the concept's metamodel. A miss is
	 * built and cached under the qualified name; for example, with default settings "UML_Class"
	 * becomes "meta.uml.Class".
	 */
	@Override
	protected String toJavaType(String rmType) {
		String javaType = typeMap.get(rmType);
		if (javaType != null)
			return javaType;
		String rmMeta = "";
		String rmFull = rmType;
		String[] parts = rmType.split("_");
		if (parts.length > 1) {
			rmMeta = parts[0];
			rmType = parts[1];
			javaType = typeMap.get(rmType);
			if (javaType != null)
				return javaType;
		} else {
			Concept concept = findConcept(rmType);
			Metamodel meta = concept.getMetamodel();
			rmMeta = meta.getName();
			rmFull = rmMeta + "_" + rmType;
			javaType = typeMap.get(rmFull);
			if (javaType != null)
				return javaType;
		}		
		// Suffix "[]" maps to PureList and "{}" to PureSet, with the element type taken from the
		// qualified name; e.g. "UML_Class[]" becomes PureList of the generic Java type for its
		// element.
		if (rmType.endsWith("[]")) {
			String gen = toJavaGenericType(toElemType(rmFull));
			javaType = "PureList<" + gen + ">";
		} else if (rmType.endsWith("{}")) {
			String gen = toJavaGenericType(toElemType(rmFull));
			javaType = "PureSet<" + gen + ">";			
		} else
			javaType = settings.getMetaPackage(rmMeta) + '.' + rmType;		
		typeMap.put(rmFull, javaType);
		return javaType;
	}

	public TransformCompiler(File output) throws FileNotFoundException {
		super(output);
	}
	public TransformCompiler(File output, final String encoding) 
							 throws FileNotFoundException, UnsupportedEncodingException {
		super(output, encoding);
	}
	
	/**
	 * The field must be assigned first, because the later steps reach the type-mapping overrides
	 * that read it.
	 */
	public void compileTransform(Transform trans) throws IOException {
		transform = trans;
		writeFileBanner();
		streamer.newLine();
		writePackageDeclaration(trans);
		streamer.newLine();
		writeImportDeclaration(trans);
		streamer.newLine();
		writeClassBanner(trans);
		writeClassDefinition(trans);
	}
	/**
	 * The package comes from the transformation's group, e.g. group "UmlToCode" gives
	 * "rule.umltocode" with the default rule root.
	 */
	protected void writePackageDeclaration(Transform trans)
								throws IOException {
		String group = trans.getGroup();
		String pack = settings.getRulePackage(group);
		streamer.write("package ");
		streamer.write(pack);
		streamer.writeLine(";");
	}
	protected void writeImportDeclaration(Transform trans)
								throws IOException {
		streamer.writeLine("/**");
		streamer.writeLine(" * Requires the root rule remodel.util.TopRule and");
		streamer.writeLine(" * may require other list, set and lambda utilities.");
		streamer.writeLine(" * Requires the model-wrapper remodel.meta.Model.");
		streamer.writeLine(" */");
		streamer.writeLine("import remodel.util.*;");
		streamer.writeLine("import remodel.meta.Model;");
		streamer.writeLine("import remodel.meta.Comment;");
		streamer.writeLine("import java.io.File;");
		streamer.writeLine("import java.io.IOException;");
	}
	/**
	 * The transformation's own comment lines, if any, go between the derivation line and the
	 * generation date.
	 */
	protected void writeClassBanner(Transform trans) throws IOException {
		final String name = trans.getName();
		final String banner1 = " * " + name + " is derived from the" +
							   " transformation \"" + name + "\".";
		final String banner2 = " * Generated by ReMoDeL on " + new Date() + ".";
		final String banner3 = " * @author ReMoDeL by Jane Doe";
		final String banner4 = " * @version 3.4";
		streamer.writeLine("/**");
		streamer.writeLine(banner1);
		if (trans.hasComment()) {
			Comment cmt = trans.getComment();
			for (String line : cmt.getLines())
				streamer.writeLine(" * " + line);
		}
		streamer.writeLine(banner2);
		streamer.writeLine(" * ");
		streamer.writeLine(banner3);
		streamer.writeLine(banner4);
		streamer.writeLine(" */");
	}		
	/**
	 * Raising the indent here makes every member written below sit one level inside the class; it
	 * is lowered again before the closing brace.
	 */
	protected void writeClassDefinition(Transform trans) throws IOException {
		streamer.write("public class ");
		streamer.write(trans.getName());
		streamer.writeLine(" extends TopRule {");
		streamer.newLine();
		indent++;
		writeMainMethod(trans);
		writeApplyMethod(trans);
		for (Rule rule : trans.getRules()) {
			streamer.newLine();
			writeRuleMethod(rule);
		}
		streamer.newLine();
		writeDefaultConstructor(trans);
		indent--;
		streamer.newLine();
		streamer.writeLine("}");
	}	
	/**
	 * Emits a main() whose argument count follows the top rule's parameters: args[0] to args[n-1]
	 * are input model paths, and an optional args[n] is the output path.
	 */
	protected void writeMainMethod(Transform trans) throws IOException {
		String text = "The main() method reads one or more model files on the command line.";
		writeMethodBanner(text);
		streamer.writeIndent(indent);
		streamer.writeLine("public static void main(String[] args) throws IOException {");
		indent++;
		Rule topRule = trans.getTopRule();
		List<Variable> sources = topRule.getArguments();
	   	int nSources = sources.size();		
		streamer.writeIndent(indent);
		// With two sources the generated guard is "if (args.length < 2)", and the output file is
		// args[2] when given, else toOutPath(args[0]).
		streamer.writeLine("if (args.length < " + nSources + ")");
		streamer.writeIndent(indent+1);
		if (nSources == 1)
			streamer.writeLine(	"throw new IOException(\"Missing args[] path to input model.\");");
		else
			streamer.writeLine(	"throw new IOException(\"Missing args[] paths to input models.\");");
		for (int i = 0; i < sources.size(); i++) {
			streamer.writeIndent(indent);
			Variable source = sources.get(i);
			String rmType = source.getQualifiedType();
			String inType = toJavaGenericType(rmType);
			// The metamodel name is the prefix before the first underscore of the qualified type,
			// and its camel-case form becomes the model name passed to Model.
			String inMeta = rmType.split("_")[0];
			String inMod = toCamelCase(inMeta);
			streamer.write(	"Model<" + inType + "> source" + i + " = ");
			streamer.writeLine("new Model<>(\"" + inMod +	"\", \"" + inMeta +	"\");");
			streamer.writeIndent(indent);
			streamer.writeLine(	"source" + i + ".read(new File(args[" +	i +
							"]));");
			streamer.writeIndent(indent);
			streamer.writeLine(	"System.out.println(\"Successfully read: \" + "+
							"source" + i + ".getPath());");
		}
		streamer.writeIndent(indent);
		String transName = trans.getName();
		streamer.writeLine( transName + " transform = new " + transName + "();");
		String outType = toJavaGenericType(topRule.getQualifiedType());
		streamer.writeIndent(indent);
		streamer.write(	"Model<" + outType + "> target = ");
		streamer.write( "transform.apply(");
		// The sources are passed to apply() in the same order as the top rule's parameters.
		for (int i = 0; i < sources.size(); i++) {
			if (i > 0)
				streamer.write(", ");
			streamer.write("source" + i);
		}
		streamer.writeLine(");");
		streamer.writeIndent(indent);
		streamer.writeLine(	"File out = args.length > " + nSources + " ? new File(args["+
						nSources + "]) : " +
						"new File(toOutPath(args[0]));");
		streamer.writeIndent(indent);
		streamer.writeLine(	"target.write(out);");
		streamer.writeIndent(indent);
		streamer.writeLine( "System.out.println(\"Successfully wrote: \" + " +
						"target.getPath());");
		indent--;
		streamer.writeIndent(indent);
		streamer.writeLine("}");
		streamer.newLine();
	}	
	/**
	 * Emits apply(), which takes one Model per top-rule parameter, named after the camel-cased
	 * metamodel of that parameter; the same name is recomputed in each of the three loops below so
	 * the signature, path list and root arguments agree.
	 */
	protected void writeApplyMethod(Transform trans) throws IOException {
		Rule topRule = trans.getTopRule();
		String ruleName = topRule.getName();
		String ruleType = topRule.getQualifiedType();
		String outMeta = toMetaType(ruleType);
		String outName = toCamelCase(outMeta);
		String outType = toJavaGenericType(topRule.getQualifiedType());
		String text = "The apply() method is derived from the first mapping rule \"" +
					  ruleName + "()\".";
		writeMethodBanner(text);
		streamer.writeIndent(indent);
		streamer.write(	"public Model<" + outType + "> apply(");
		boolean comma = false;
		for (Variable source : topRule.getArguments()) {
			String rmType = source.getQualifiedType();
			String inType = toJavaGenericType(rmType);
			String inMeta = toMetaType(rmType);
			String inName = toCamelCase(inMeta); 
			// Parameters after the first start on a new line, indented three levels deeper than
			// the method.
			if (comma) {
				streamer.writeLine(", ");
				streamer.writeIndent(indent+3);
			}
			streamer.write(	"Model<" + inType + "> " + inName);
			comma = true;
		}		
		streamer.writeLine(") {");
		streamer.writeIndent(indent+1);
		// The generated code joins the input paths with single spaces, e.g. a.getPath() + " " +
		// b.getPath(), for the history comment.
		streamer.write(	"String paths = ");
		comma = false;
		for (Variable source : topRule.getArguments()) {
			String rmType = source.getQualifiedType();
			String inMeta = toMetaType(rmType);
			String inName = toCamelCase(inMeta);
			if (comma)
				streamer.write(	" + \" \" + ");
			streamer.write(	inName + ".getPath()");
			comma = true;
		}		
		streamer.writeLine(";");
		streamer.writeIndent(indent+1);
		streamer.write(	"Model<" + outType + "> model = new Model<>(");
		streamer.writeLine("\"" + outName + "\", \"" + outMeta + "\");");
		streamer.writeIndent(indent+1);
		// The top rule is called on the root of each input model, and its result becomes the root
		// of the new output model.
		streamer.write(	outType + " root = " + ruleName + "(");
		comma = false;
		for (Variable source : topRule.getArguments()) {
			String rmType = source.getQualifiedType();
			String inMeta = toMetaType(rmType);
			String inName = toCamelCase(inMeta);
			if (comma)
				streamer.write(	", ");
			streamer.write(	inName + ".getRoot()");
			comma = true;
		}
		streamer.writeLine(");");
		streamer.writeIndent(indent+1);
		streamer.write(	"Comment history = new Comment(\"");
		streamer.write(	"Created by: " + trans.getName() +	" \" + paths");
		streamer.writeLine(");");
		streamer.writeIndent(indent+1);
		streamer.writeLine("model.setRoot(root);");
		streamer.writeIndent(indent+1);
		streamer.writeLine(	"model.setHistory(history);");
		streamer.writeIndent(indent+1);
		streamer.writeLine( "return model;");
		streamer.writeIndent(indent);
		streamer.writeLine( "}");
	}	
	/**
	 * Writes a one-line Javadoc block at the current indent.
	 */
	protected void writeMethodBanner(String header) throws IOException {
			streamer.writeIndent(indent);
			streamer.writeLine( "/**");
			streamer.writeIndent(indent);
			streamer.write(	" * ");
			streamer.writeLine(header);
			streamer.writeIndent(indent);
			streamer.writeLine( " */");
	}
	/**
	 * The rule's kind is named in the banner text, and the rule's own comment lines follow at the
	 * same indent.
	 */
	protected void writeRuleBanner(Rule rule) throws IOException {
		String name = rule.getName();
		String kind = rule.getKind();
		String banner = "Method " + name + "() is derived from the " +
						 kind + " rule \"" + name + "()\".";
		streamer.writeIndent(indent);
		streamer.writeLine("/**");
		streamer.writeIndent(indent);
		streamer.writeLine(" * " + banner);
		if (rule.hasComment()) {
			Comment cmt = rule.getComment();
			for (String line : cmt.getLines()) {
				streamer.writeIndent(indent);
				streamer.writeLine(" * " + line);
			}
		}
		streamer.writeIndent(indent);			
		streamer.writeLine(" */");
	}
	/**
	 * The indent is written before the body because both writeIdempotentBody and the expression's
	 * returnUsing start on that already-indented line.
	 */
	protected void writeRuleMethod(Rule rule) throws IOException {
		String name = rule.getName();
		String type = toJavaType(rule.getQualifiedType());
		writeRuleBanner(rule);
		streamer.writeIndent(indent);
		streamer.write(	"public " + type + " " + name);
		writeArguments(rule);
		streamer.writeLine(	" {");
		indent++;
		streamer.writeIndent(indent);
		if (rule.isIdempotent())
			writeIdempotentBody(rule);
		else {
			Expression body = rule.getExpression();
			body.returnUsing(this);
		}
		indent--;
		streamer.writeIndent(indent);
		streamer.writeLine("}");
	}
	/**
	 * Emits a memoised body: the generated code builds a key from the arguments, returns the
	 * stored entry if one exists for that rule name and key, and otherwise evaluates the
	 * expression into result and returns what putEntry gives back.
	 */
	protected void writeIdempotentBody(Rule rule) throws IOException {
		Expression body = rule.getExpression();
		Variable target = rule.getTarget();
		streamer.writeLine(	"final String ruleName = \"" + rule.getName() + "\";");		
		streamer.writeIndent(indent);
		streamer.writeLine(	"Object ruleKey = getKey(" + getArguments(rule) +")" + ";");
		streamer.writeIndent(indent);
		streamer.writeLine(	"if (hasEntry(ruleName, ruleKey))");
		streamer.writeIndent(indent+1);
		streamer.writeLine(	"return getEntry(ruleName, ruleKey);");
		streamer.writeIndent(indent);
		// The expression is written inline as the right side of the assignment, so the terminating
		// semicolon is added after it.
		streamer.write( toJavaType(target.getQualifiedType()) + " result = ");
		body.receive(this);
		streamer.writeLine(	";");
		streamer.writeIndent(indent);
		streamer.writeLine(	"return putEntry(ruleName, ruleKey, result);");
	}
	/**
	 * Joins argument names with ", "; a rule with no arguments gives "" and so "getKey()".
	 */
	private String getArguments(Rule rule) {		
		StringBuilder buffer = new StringBuilder();
		boolean comma = false;
		for (Variable var : rule.getArguments()) {
			if (comma)
				buffer.append(", ");
			buffer.append(var.getName());
			comma = true;
		}
		return buffer.toString();
	}
	/**
	 * Writes the parenthesised parameter list with Java types; like apply(), each later parameter
	 * starts on a new line three levels deeper.
	 */
	private void writeArguments(Rule rule) throws IOException {
		streamer.write('(');
		boolean comma = false;
		for (Variable var : rule.getArguments()) {
			if (comma) {
				streamer.writeLine(	", ");
				streamer.writeIndent(indent+3);	
			}
			streamer.write(toJavaType(var.getQualifiedType()));
			streamer.write(' ');
			streamer.write(var.getName());
			comma = true;				
		}
		streamer.write(')');			
	}
	/**
	 * The constructor's closing brace goes at the same indent as its header, so its body is empty.
	 */
	protected void writeDefaultConstructor(Transform trans) throws IOException {
		String name = trans.getName();
		String text = "Default constructor " + name + "() is derived from " + 
		"the transformation \"" + name + "\".";
		writeMethodBanner(text);
		streamer.writeIndent(indent);
		streamer.writeLine("public " + name + "() {");
		streamer.writeIndent(indent);
		streamer.writeLine("}");
	}
}
