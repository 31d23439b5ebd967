/*
 * Holds a named transformation as a list of rules, the metamodels it relates and a map from role
 * names to metamodel names. addRule both registers a rule and links it back to this transform.
 * Type names used in rules are resolved against the registered metamodels, either through a
 * metamodel-name prefix or by a unique search across all of them. Failed lookups throw
 * SemanticError instead of returning null.
 */
package remodel.meta;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import remodel.in.SemanticError;

public class Transform extends Namespace<Rule> {

  /**
   * The linked map keeps insertion order, which fixes the order of getMetamodels and the search
   * order in findSimpleConcept.
   */
  private Map<String, Metamodel> metaMap;
  private Map<String, String> roleMap;
  private String group;

  public Transform(String name, String group) {
    super(name);
    this.metaMap = new LinkedHashMap<>();
    this.roleMap = new LinkedHashMap<>();
    this.group = group;
  }

  public String getGroup() {
    return group;
  }

  public void addRule(Rule rule) {
    addElement(rule);
    rule.setTransform(this);
  }
 
  public List<Rule> getRules() {
    return getElements();
  }
 
  public Rule getTopRule() {
    // Needs at least one added rule.
    return getElements().get(0);
  }
 
  /**
   * With no metamodel registered, both this and isExogeneous return false.
   */
  public boolean isEndogeneous() {
    if (metaMap.size() == 1) {
      return true;
    } 
    return false;
  }
    
  public boolean isExogeneous() {
    if (metaMap.size() > 1) {
      return true;
    } 
    return false;
  }

  public void addMetamodel(Metamodel metamodel) {
    metaMap.put(metamodel.getName(), metamodel);
  }

  public Metamodel getMetamodel(String metaName) {
    return metaMap.get(metaName);
  }

  public void addMetaRole(String roleName, String metaName) {
    roleMap.put(roleName, metaName);
  }

  public String getMetaRole(String roleName) {
    return roleMap.get(roleName);
  }

  public List<Metamodel> getMetamodels() {
    return new ArrayList<>(metaMap.values());
  }

  public List<String> getMetaRoles() {
    return new ArrayList<>(roleMap.keySet());
  }

  public Concept findConcept(String qualType) {
    // Only the first two parts are used. "src_Person" looks up Person in metamodel src, while a
    // name without an underscore takes the unique search.
    String[] splitType = qualType.split("_");
    if (splitType.length > 1) {
      return findQualifiedConcept(splitType[0], splitType[1]);
    } 
    return findSimpleConcept(qualType);
  }  

  private Concept findQualifiedConcept(String metaName, String typeName) {
    Metamodel metamodel = metaMap.get(metaName);
    if (metamodel == null) {
      throw new SemanticError("no metamodel with name: " + metaName);
    }
    Concept concept = metamodel.getConcept(typeName);
    if (concept == null) {
      throw new SemanticError("no definition for concept: " + typeName);
    }
    return concept;
  }

  // predefined concepts are returned at once, others must be uniquely defined
  private Concept findSimpleConcept(String typeName) {
    Concept concept = null;
    int count = 0;
    for (Metamodel meta : metaMap.values()) {
      Concept found = meta.getConcept(typeName);
      if (found != null) {
        // A predefined match returns at once, even if a user concept was counted in an earlier
        // metamodel. Two user definitions of Person leave count at 2 and raise an error.
        if (found.isPredefined()) {
          return found;
        }
        count++;
        concept = found;
      }
    }
    if (count == 0) {
      throw new SemanticError("no definition for concept: " + typeName);
    }
    if (count > 1) {
      throw new SemanticError("multiple definitions of concept: " + typeName);
    }
    return concept;
  }

  public Property findProperty(String name) {
    Rule rule = getElement(name);
    if (rule == null) {
      throw new SemanticError("no definition for property: " + name);
    }
    return rule;
  }

}
