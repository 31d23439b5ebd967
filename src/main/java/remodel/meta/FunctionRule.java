/*
 * A rule kind that reports itself as not idempotent, with kind function.
 */
package remodel.meta;

@SuppressWarnings("serial")
public class FunctionRule extends Rule {

	/*
	 * A function rule is not idempotent.
	 */

	public FunctionRule(String name, String type) {
		super(name, type);
	}

	@Override
	public boolean isIdempotent() {
		return false;
	}
}
