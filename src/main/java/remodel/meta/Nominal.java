/*
 * Base of every named element: holds a final name and a final predefined flag; the one-argument
 * constructor marks the element as not predefined.
 */
package remodel.meta;

@SuppressWarnings("serial")
public abstract class Nominal {

	/*
	 * An element is a constituent of a model. A nominal element is one that
	 * has a name.
	 */

	protected final String name;
	protected final boolean predefined;

	public Nominal(String name) {
		this.name = name;
		this.predefined = false;
	}

	public Nominal(String name, boolean predefined) {
		this.name = name;
		this.predefined = predefined;
	}

	public String getName() {
		return name;
	}
	
	public boolean isPredefined() {
		return predefined;
	}
}
