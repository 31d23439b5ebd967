/*
 * A rule kind with all rule defaults, reporting kind merging.
 */
package remodel.meta;

@SuppressWarnings("serial")
public class MergingRule extends Rule {

	public MergingRule(String name, String type) {
		super(name, type);
	}
}
