/*
 * Turns an operation into a transform rule: naming, typing and name resolution go through the
 * owning transform instead of a concept, so setTransform must be called before those methods are
 * used. Subclasses change only the kind and whether the rule is idempotent.
 */
package remodel.meta;

import remodel.in.SemanticError;

@SuppressWarnings("serial")
public abstract class Rule extends Operation {

	/*
	 * A rule is an operation that is defined in the context of a transform.
	 * A rule maps source arguments to a target result and may or may not be
	 * idempotent.
	 */

	private Transform transform;		// containing transform
	private Comment comment;		// optional

	public Rule(String name, String type) {
		super(name, type);
	}

	@Override
	public String getQualifiedName() {
		StringBuilder builder = new StringBuilder();
		builder.append(getTransform().getName());
		builder.append('.');
		builder.append(getName());
		builder.append('(');
		builder.append(')');
		return builder.toString();
	}

	public boolean isIdempotent() {
		return true;
	}

	/**
	 * Cuts the lowercased class name before rule, so MappingRule gives mapping; a subclass name
	 * without Rule would make substring throw.
	 */
	@Override
	public String getKind() {
		String name = getClass().getSimpleName().toLowerCase();
		return name.substring(0, name.indexOf("rule"));
	}

	public Transform getTransform() {
		return transform;	
	}

	public void setTransform(Transform transform) {
		this.transform = transform;
	}

	/**
	 * Resolves only for a transform that is not exogeneous, where the first of its metamodels is
	 * taken as the source.
	 */
	@Override
	public Metamodel getMetamodel() {
		if (transform == null)
			throw new SemanticError(name + " rule not owned by any transform");

		else if (transform.isExogeneous())
			throw new SemanticError("unable to resolve source metamodel for rule");
		
		else
			return transform.getMetamodels().get(0);
	}

	public Variable getSource(int key) {
		return getArguments().get(key);
	}

	/**
	 * Builds a fresh variable named result on each call; it is not added to the arguments.
	 */
	public Variable getTarget() {
		return new Variable("result", getQualifiedType());
	}

	/**
	 * Prefixes with the transform's target role instead of an owner metamodel, so Foo becomes
	 * T_Foo when that role is T.
	 */
	@Override
	public String getQualifiedType() {
		if (isBasic(type) || isQualified(type)) {
			return type;
		}
		String modelType = transform.getMetaRole("target");
		return modelType + "_" + type;
	}

	@Override
	public Concept findConcept(String conceptName) throws SemanticError {
		return transform.findConcept(conceptName);
	}

	@Override
	public Property findProperty(String propName) {
		if (variables.containsKey(propName))
			return variables.get(propName);
		return transform.findProperty(propName);
	}

	public boolean hasComment() {
		if (comment != null) {
			return true;
		}
		else {
			return false;
		}
	}

	public Comment getComment() {
		return comment;
	}

	public void setComment(Comment comment) {
		this.comment = comment;
	}
}
