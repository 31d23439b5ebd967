/*
 * A property kind with all of Property's defaults; its three-argument form lets Concept create the
 * predefined self member.
 */
package remodel.meta;

@SuppressWarnings("serial")
public class Reference extends Property {

	/*
	 * A reference is a property of a concept specifying non-ownable
	 * information contained in an instance of the concept. Syntactically,
	 * it is an association role end that does not own an association with
	 * a concept.
	 */

	public Reference(String name, String type) {
		super(name, type);
	}

	public Reference(String name, String type, boolean predefined) {
		super(name, type, predefined);
	}
}
