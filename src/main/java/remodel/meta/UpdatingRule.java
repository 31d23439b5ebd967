/*
 * Declares a rule variant that adds nothing beyond Rule's name and type.
 */
package remodel.meta;

public class UpdatingRule extends Rule {

  public UpdatingRule(String name, String type) {
    super(name, type);
  }

}
