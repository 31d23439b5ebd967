/*
 * Gives named elements a lookup table keyed by name that keeps insertion order, plus an optional
 * parent name and comment for concepts and metamodels. Elements flagged predefined stay reachable
 * by name but are filtered out of getDefined, which is what the listing methods of subclasses
 * return.
 */
package remodel.meta;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("serial")
public abstract class Namespace<T extends Nominal> extends Nominal {

	/*
	 * A namespace provides a means for resolving elements by their name
	 * within a given context.
	 */

	protected Map<String, T> namespace;
	protected String parent;
	protected Comment comment;

	public Namespace(String name) {
		super(name);
		namespace = new LinkedHashMap<String, T>();
	}

	public Namespace(String name, boolean predefined) {
		super(name, predefined);
		namespace = new LinkedHashMap<String, T>();
	}

	/**
	 * A second element with the same name replaces the first but keeps its original position in
	 * the order.
	 */
	protected void addElement(T element) {
		namespace.put(element.getName(), element);
	}

	protected T getElement(String name) {
		return namespace.get(name);
	}

	protected boolean hasElement(String name) {
		return namespace.containsKey(name);
	}

	protected List<T> getElements() {
		return new ArrayList<T>(namespace.values());
	}

	protected List<T> getDefined() {
		ArrayList<T> elements = new ArrayList<T>();
		for (T element : namespace.values()) {
			if (!element.isPredefined()) {
				elements.add(element);
			}
		}
		return elements;
	}

	/**
	 * Copies entries by reference, so for a shared name the namespace merged last wins.
	 */
	protected void addNamespace(Namespace<T> namespace) {
		this.namespace.putAll(namespace.namespace);
	}

	public boolean hasParent() {
		if (parent != null) {
			return true;
		}
		else {
			return false;
		}
	}

	public String getParent() {
		return parent;
	}

	public void setParent(String conceptName) {
		parent = conceptName;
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
