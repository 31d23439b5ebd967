/*
 * A rule kind with all rule defaults, reporting kind mapping.
 */
package remodel.meta;

@SuppressWarnings("serial")
public class MappingRule extends Rule {

	public MappingRule(String name, String type) {
		super(name, type);
	}
}
