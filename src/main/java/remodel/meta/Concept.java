/*
 * Models a concept as a namespace of properties that starts with three predefined members and
 * resolves its parent by name through whichever metamodel currently owns it. Inherited lookups
 * walk the parent chain nearest first, while getAncestors orders it root first. The flattening
 * methods merge that chain into an unnamed scratch concept, where map replacement decides which
 * definition of a repeated name survives. setMetamodel must have been called before parents or
 * concepts can be resolved.
 */
package remodel.meta;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import remodel.cmp.DependencyFinder;
import remodel.in.SemanticError;

@SuppressWarnings("serial")
public class Concept extends Namespace<Property> {

	/*
	 * A concept describes instances of the same kind of thing. A concept
	 * references the metamodel it belongs to, and defines a namespace for
	 * properties.
	 */

	private Metamodel metasource;	// metamodel that first owned the concept
	private Metamodel metamodel;	// metamodel that currently owns the concept

	/**
	 * Skips addPredefined, which would fail on a null name; it serves only as the merge target for
	 * flattening.
	 */
	private Concept() {
		super(null);	// unnamed concept used to flatten ancestors
	}

	public Concept(String name) {
		super(name);
		addPredefined(name);
	}

	public Concept(String name, boolean predefined) {
		super(name, predefined);
		addPredefined(name);
	}

	/**
	 * Strips one [] or {} suffix, so both Foo and Foo[] get asList of type Foo[] and asSet of type
	 * Foo{}; all three members are predefined, so getDefined never lists them.
	 */
	private void addPredefined(String thisType) {

		String elemType = (thisType.endsWith("{}") || thisType.endsWith("[]")) ?
			thisType.substring(0, thisType.length()-2) : thisType;
		String listType = elemType + "[]";
		String setType = elemType + "{}";

		Property self = new Reference("self", thisType, true);
		Property asList = new Operation("asList", listType, true);
		Property asSet = new Operation("asSet", setType, true);

		addProperty(self);
		addProperty(asList);
		addProperty(asSet);
	}

	public Metamodel getMetamodel() {
		return metamodel;
	}

	public Metamodel getMetasource() {
		return metasource;
	}

	/**
	 * Moving a concept into another metamodel changes only the current owner, which then drives
	 * parent and concept lookups.
	 */
	public void setMetamodel(Metamodel metamodel) {
		if (this.metasource == null) {
			// set on first invocation only
			this.metasource = metamodel;
		}
		this.metamodel = metamodel;
	}

	public Concept getParentConcept() {
		if (metamodel == null) {
			// not owned by any metamodel, so the parent cannot be resolved
			return null;
		}
		else if (parent != null) {
			return metamodel.getConcept(parent);
		}
		else {
			return null;
		}
	}

	/**
	 * Prepends while walking up, so for C extends B extends A the result is [A, B, C]; the parent
	 * chain must end for the loop to stop.
	 */
	public List<Concept> getAncestors() {
		ArrayList<Concept> ancestors = new ArrayList<Concept>();
		Concept ancestor = this;
		while (ancestor != null) {
			ancestors.add(0, ancestor);
			ancestor = ancestor.getParentConcept();
		}
		return ancestors;
	}

	public void addProperty(Property property) {
		addElement(property);
		property.setConcept(this);
	}

	public Property getProperty(String name) {
		return getElement(name);
	}

	public List<Property> getProperties() {
		return getDefined();
	}

	/**
	 * Merges root first, so a derived redefinition replaces the inherited value but keeps the
	 * position where the root-most concept put that name; copied properties keep their original
	 * owner.
	 */
	public List<Property> getAllProperties() {
		Concept flatConcept = new Concept();
		for (Concept ancestor : getAncestors())
		flatConcept.addNamespace(ancestor);
		return flatConcept.getDefined();
	}

	/**
	 * Merges this concept first and the root last, so for a repeated name the root-most definition
	 * is kept, placed where the most derived concept put it.
	 */
	public List<Property> getAllDefinitions() {
		Concept flatConcept = new Concept();
		List<Concept> ancestors = getAncestors();
		Collections.reverse(ancestors);
		for (Concept ancestor : ancestors)
			flatConcept.addNamespace(ancestor);
		return flatConcept.getDefined();
	}

	public boolean hasProperty(String propName) {
		Property property = null;
		Concept concept = this;
		while (property == null && concept != null) {
			property = concept.getProperty(propName);
			concept = concept.getParentConcept();
		}
		if (property != null)
			return true;
		return false;
	}

	/**
	 * Compares by identity while walking up; a null argument yields true because the walk ends at
	 * null.
	 */
	public boolean isKindOf(Concept concept) {
		Concept sourceConcept = this;
		while (sourceConcept != null && sourceConcept != concept) {
			sourceConcept = sourceConcept.getParentConcept();
		}
		if (sourceConcept == concept) {
			return true;
		}
		else {
			return false;
		}
	}

	public Property findProperty(String propName) throws SemanticError {
		Property property = null;
		Concept concept = this;
		while (property == null && concept != null) {
			property = concept.getProperty(propName);
			concept = concept.getParentConcept();
		}
		if (property != null)
			return property;
		else
			throw new SemanticError("no definition for property: "
				+ propName + ", in: " + getMetamodel().getName()
				+ "_" + getName());
	}

	/**
	 * Drops everything up to the first underscore, so Meta_Foo and Foo both look up Foo, in the
	 * current metamodel only.
	 */
	public Concept findConcept(String conceptRef) throws SemanticError {
		conceptRef = conceptRef.substring(conceptRef.indexOf('_')+1);
		Concept concept = metamodel.getConcept(conceptRef);
		if (concept != null)
			return concept;
		else
			throw new SemanticError(metamodel.getName() + ": no definition "
				+ "for concept " + conceptRef);
	}

	public void receive(DependencyFinder visitor) {
		visitor.visitConcept(this);
	}
}
