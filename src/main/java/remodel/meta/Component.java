/*
 * A property kind whose only change is that it counts as a component unless its declared type is
 * basic; for example, type String[] gives false and Foo gives true.
 */
package remodel.meta;

@SuppressWarnings("serial")
public class Component extends Property {

	/*
	 * A component is a property of a concept specifying composite or
	 * ownable information contained in an instance of the concept.
	 * Syntactically, it is an association role end that owns an association
	 * with a concept.
	 */

	public Component(String name, String type) {
		super(name,type);
	}

	@Override
	public boolean isComponent() {
		return !isBasic(type);
	}
}
