/*
 * Base for concept features: a name, a declared type string that may carry a metamodel prefix
 * before an underscore, and the owning concept set by Concept.addProperty. Types are normalised
 * two ways, getType dropping the prefix and getQualifiedType adding the owner metamodel's name,
 * with the fixed basicTypes list exempt. Subclasses override the defaults for execution,
 * arguments, component status and name lookup.
 */
package remodel.meta;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import remodel.cmp.DependencyFinder;
import remodel.in.SemanticError;

@SuppressWarnings("serial")
public abstract class Property extends Nominal {

	/*
	 * A property is an element that is a feature of a concept, specifying
	 * a characteristic of instances of the concept.
	 */

	private static List<String> basicTypes = Arrays.asList (
			"Integer", "Decimal", "Boolean", "Character"
			, "String", "Integer[]", "Decimal[]", "Boolean[]"
			, "Character[]", "String[]", "Integer{}", "Decimal{}"
			, "Boolean{}", "Character{}", "String{}"
	);

	/**
	 * Matches only the exact strings in basicTypes; Null is not among them.
	 */
	protected boolean isBasic(String type) {
		return basicTypes.contains(type);
	}

	protected boolean isQualified(String type) {
		if (type.indexOf('_') != -1) {
			return true;
		}
		else return false;
	}

	private Concept concept;
	protected final String type;

	public Property(String name, String type) {
		super(name);
		this.type = type;
	}

	public Property(String name, String type, boolean predefined) {
		super(name, predefined);
		this.type = type;
	}

	public String getQualifiedName() {
		StringBuilder builder = new StringBuilder();
		builder.append(concept.getName());
		builder.append('.');
		builder.append(getName());
		return builder.toString();
	}

	public void setConcept(Concept concept) {
		this.concept = concept;
	}

	public Concept getConcept() {
		return concept;
	}

	public Metamodel getMetamodel() throws SemanticError {
		if (concept == null)
			throw new SemanticError(name + " property not owned by any concept");
		
		return concept.getMetamodel();
	}

	/**
	 * For Meta_Foo returns Foo; null and unprefixed types come back unchanged.
	 */
	public String getType() {
		if (type != null && isQualified(type)) {
			return type.substring(type.indexOf('_')+1);
		}
		return type;
	}

	/**
	 * For type Foo in a concept owned by metamodel Meta returns Meta_Foo; throws SemanticError
	 * through getMetamodel when no concept owns the property.
	 */
	public String getQualifiedType() {
		if (type == null || isBasic(type) || isQualified(type)) {
			return type;
		}
		Metamodel metamodel = getMetamodel();
		String modelName = metamodel.getName();
		return modelName + "_" + type;
	}

	/**
	 * Gives the lowercased simple class name, such as attribute, reference or operation.
	 */
	public String getKind() {
		return getClass().getSimpleName().toLowerCase();
	}

	public boolean isExecutable() {
		return false;
	}

	public List<Variable> getArguments() {
		return Collections.<Variable>emptyList();
	}

	/**
	 * Searches only the ancestors of the owning concept, not the concept itself, nearest first.
	 */
	public boolean isRedefined(String propName) {
		Concept parent = getConcept().getParentConcept();
		Property property = null;
		while (property == null && parent != null) {
			property = parent.getProperty(propName);
			parent = parent.getParentConcept();
		}
		if (property != null)
			return true;
		else
			return false;
	}

	/**
	 * True for list types ending in [] and set types ending in {}.
	 */
	public boolean isMultiple() {
		if (type.endsWith("{}") || type.endsWith("[]"))
			return true;
		else
			return false;
	}

	public boolean isComponent() {
		return false;
	}
	
	public Concept findConcept(String conceptName) throws SemanticError {
		return concept.findConcept(conceptName);
	}

	public Property findProperty(String propName) throws SemanticError {
		return concept.findProperty(propName);
	}

	public void receive(DependencyFinder visitor) {
		visitor.visitProperty(this);
	}
}
