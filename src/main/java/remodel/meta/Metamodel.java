/*
 * Keeps a named, ordered namespace of concepts and owns one shared static metamodel named Basic
 * holding the built-in scalar, string, list and set concepts. Adding a concept makes this
 * metamodel its current owner. getConcept resolves a name in three steps: this metamodel's own
 * concepts, then the shared basic ones, then a list or set concept built on demand only when its
 * element type is defined here, and cached by adding it. The make methods build predefined
 * concepts whose operations carry result and argument types as plain strings, chained through
 * Operation.addArguments.
 */
package remodel.meta;

import java.util.List;

/*
 * A metamodel is a model that defines the language for expressing a
 * model. It defines a namespace for concepts.
 */

@SuppressWarnings("serial")
public class Metamodel extends Namespace<Concept> {



	/**
	 * Built once at class load by the private constructor; its concepts are shared by every
	 * metamodel and have this instance as their owner.
	 */
	private static Metamodel basicTypes = new Metamodel();

	/**
	 * Creates a predefined concept whose only members are self, asList and asSet.
	 */
	protected static Concept makeBasic(String thisType) {
		Concept concept = new Concept(thisType, true);
		return concept;
	}

	/**
	 * Adds the string operations to a predefined concept; split returns the list type of thisType,
	 * and the other string-valued results reuse thisType itself.
	 */
	protected static Concept makeString(String thisType) {
		String listType = thisType + "[]";
		Concept concept = new Concept(thisType, true);
		concept.addProperty(new Operation("isEmpty", "Boolean"));
		concept.addProperty(new Operation("startsWith", "Boolean").addArguments(thisType));
		concept.addProperty(new Operation("endsWith", "Boolean").addArguments(thisType));
		concept.addProperty(new Operation("contains", "Boolean").addArguments(thisType));
		concept.addProperty(new Operation("length", "Integer"));
		concept.addProperty(new Operation("charAt", "Character").addArguments("Integer"));
		concept.addProperty(new Operation("indexOf", "Integer").addArguments("Character"));
		concept.addProperty(new Operation("replace", thisType).addArguments(thisType,thisType));
		concept.addProperty(new Operation("concat", thisType).addArguments(thisType));
		concept.addProperty(new Operation("substring", thisType).addArguments("Integer","Integer"));
		concept.addProperty(new Operation("cutstring", thisType).addArguments("Integer"));
		concept.addProperty(new Operation("split", listType).addArguments(thisType));
		concept.addProperty(new Operation("asName", thisType));
		concept.addProperty(new Operation("asType", thisType));
		concept.addProperty(new Operation("asWords", thisType));
		return concept;
	}

	/**
	 * Builds the concept named thisType plus [], for example Integer[] from Integer, so
	 * single-element arguments use thisType and whole-list arguments use the list type.
	 */
	protected static Concept makeList(String thisType) {
		String listType = thisType + "[]";
		Concept concept = new Concept(listType, true);
		concept.addProperty(new Operation("isEmpty", "Boolean"));
		concept.addProperty(new Operation("has", "Boolean").addArguments(thisType));
		concept.addProperty(new Operation("equals", "Boolean").addArguments(listType));
		concept.addProperty(new Operation("lessThan", "Boolean").addArguments(listType));
		concept.addProperty(new Operation("count", "Integer").addArguments(thisType));
		concept.addProperty(new Operation("size", "Integer"));
		concept.addProperty(new Operation("first", thisType));
		concept.addProperty(new Operation("rest", listType));
		concept.addProperty(new Operation("append", listType).addArguments(listType));
		concept.addProperty(new Operation("with", listType).addArguments(thisType));
		concept.addProperty(new Operation("without", listType).addArguments(thisType));
		concept.addProperty(new Operation("forall", "Boolean").addArguments("Lambda"));
		concept.addProperty(new Operation("exists", "Boolean").addArguments("Lambda"));
		concept.addProperty(new Operation("detect", thisType).addArguments("Lambda"));
		concept.addProperty(new Operation("select", listType).addArguments("Lambda"));
		concept.addProperty(new Operation("reject", listType).addArguments("Lambda"));
		// Declared with a null result type, which Property.getQualifiedType passes through
		// unchanged.
		concept.addProperty(new Operation("collect", null).addArguments("Lambda"));
		concept.addProperty(new Operation("collate", null).addArguments("Lambda"));
		concept.addProperty(new Operation("reduce", thisType).addArguments("Lambda"));
		concept.addProperty(new Operation("toString", "String"));
		return concept;
	}

	/**
	 * Mirrors makeList with the {} suffix; sets add union, intersection, difference and pick, and
	 * have no first, rest or append.
	 */
	protected static Concept makeSet(String thisType) {
		String setType = thisType + "{}";
		Concept concept = new Concept(setType, true);
		concept.addProperty(new Operation("isEmpty", "Boolean"));
		concept.addProperty(new Operation("has", "Boolean").addArguments(thisType));
		concept.addProperty(new Operation("equals", "Boolean").addArguments(setType));
		concept.addProperty(new Operation("lessThan", "Boolean").addArguments(setType));
		concept.addProperty(new Operation("count", "Integer").addArguments(thisType));
		concept.addProperty(new Operation("size", "Integer"));
		concept.addProperty(new Operation("union", setType).addArguments(setType));
		concept.addProperty(new Operation("intersection", setType).addArguments(setType));
		concept.addProperty(new Operation("difference", setType).addArguments(setType));
		concept.addProperty(new Operation("with", setType).addArguments(thisType));
		concept.addProperty(new Operation("without", setType).addArguments(thisType));
		concept.addProperty(new Operation("pick", thisType));
		concept.addProperty(new Operation("forall", "Boolean").addArguments("Lambda"));
		concept.addProperty(new Operation("exists", "Boolean").addArguments("Lambda"));
		concept.addProperty(new Operation("detect", thisType).addArguments("Lambda"));
		concept.addProperty(new Operation("select", setType).addArguments("Lambda"));
		concept.addProperty(new Operation("reject", setType).addArguments("Lambda"));
		concept.addProperty(new Operation("collect", null).addArguments("Lambda"));
		concept.addProperty(new Operation("collate", null).addArguments("Lambda"));
		concept.addProperty(new Operation("reduce", thisType).addArguments("Lambda"));
		concept.addProperty(new Operation("toString", "String"));
		return concept;
	}

	/**
	 * Fills the shared Basic metamodel: five scalar concepts and String, then a list and a set for
	 * each of Boolean, Integer, Decimal, Character and String; Null gets no list or set.
	 */
	private Metamodel() {
		super("Basic");
		addConcept(makeBasic("Null"));
		addConcept(makeBasic("Boolean"));
		addConcept(makeBasic("Integer"));
		addConcept(makeBasic("Decimal"));
		addConcept(makeBasic("Character"));
		addConcept(makeString("String"));
		addConcept(makeList("Boolean"));
		addConcept(makeList("Integer"));
		addConcept(makeList("Decimal"));
		addConcept(makeList("Character"));
		addConcept(makeList("String"));
		addConcept(makeSet("Boolean"));
		addConcept(makeSet("Integer"));
		addConcept(makeSet("Decimal"));
		addConcept(makeSet("Character"));
		addConcept(makeSet("String"));
	}

	public Metamodel(String name) {
		super(name);
	}

	/**
	 * Copies only non-predefined concepts, so on-demand lists and sets stay behind, and makes this
	 * metamodel their current owner while the source metamodel still maps them.
	 */
	public void addMetamodel(Metamodel metamodel) {
		for (Concept concept : metamodel.getConcepts())
			addConcept(concept);
	}

	public void addConcept(Concept concept) {
		addElement(concept);
		concept.setMetamodel(this);
	}

	public List<Concept> getConcepts() {
		return getDefined();
	}

	/**
	 * For Foo[] with Foo defined here, the first call builds and stores Foo[] and later calls find
	 * it in the first step; returns null when no step matches.
	 */
	public Concept getConcept(String conceptName) {
		Concept concept = getElement(conceptName);
		if (concept == null) {
			concept = getBasicConcept(conceptName);
			if (concept == null) {
				// lists and sets of defined concepts are created on demand
				if (conceptName.endsWith("[]"))
					concept = getListConcept(conceptName);
				else if (conceptName.endsWith("{}"))
					concept = getSetConcept(conceptName);
			}
		}
		return concept;
	}

	private Concept getBasicConcept(String conceptName) {
		return basicTypes.getElement(conceptName);
	}

	/**
	 * hasElement checks only this metamodel, so a nested name such as Foo[][] resolves only after
	 * Foo[] has been built here; the new concept is predefined and so is left out of getConcepts.
	 */
	private Concept getListConcept(String conceptName) {
		Concept concept = null;
		String elemType = conceptName.substring(0, conceptName.length()-2);
		if (hasElement(elemType)) {
			concept = makeList(elemType);
			addConcept(concept);
		}
		return concept;
	}

	/**
	 * Same as getListConcept with the {} suffix, for example Foo{} from Foo.
	 */
	private Concept getSetConcept(String conceptName) {
		Concept concept = null;
		String elemType = conceptName.substring(0, conceptName.length()-2);
		if (hasElement(elemType)) {
			concept = makeSet(elemType);
			addConcept(concept);
		}
		return concept;


	}
}
