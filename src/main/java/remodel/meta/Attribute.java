/*
 * A property kind that keeps all of Property's defaults, passing its name and type straight
 * through.
 */
package remodel.meta;

@SuppressWarnings("serial")
public class Attribute extends Property {

	/*
	 * An attribute is a property of a concept that specifies information
	 * contained in an instance of the concept.
	 */

	public Attribute(String name, String type) {
		super(name,type);
	}
}
