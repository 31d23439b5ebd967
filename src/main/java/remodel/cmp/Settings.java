package remodel.cmp;

import java.io.File;

/**
 * The Settings class holds the source root directory and the root packages used to locate
 * the packages for the metamodels and rule sets. By default the source root is <code>src/</code>
 * and the root packages are <code>meta.</code> and <code>rule.</code>. A metamodel package is the
 * meta root extended by the metamodel name in lower case; a rule package is the rule root extended
 * by the rule group name in lower case.
 */
public class Settings {
	private String sourceRoot = "src/";
	private String metaRoot = "meta.";
	private String ruleRoot = "rule.";

	/**
	 * Sets the source root directory. 
	 * 
	 * @param root the root directory (normally "src/")
	 */
	public void setSourceRoot(String root) {
		sourceRoot = root;
	}
	/**
	 * Returns the source root directory. 
	 * 
	 * @return the root directory (normally "src/")
	 */
	public String getSourceRoot() {
		return sourceRoot;
	}
	/**
	 * Sets the meta root package prefix (normally "meta.").
	 * The root is extended by the metamodel name in lower case to form the package.
	 * <br/>Example: meta.sourcecode, meta.uml.
	 * 
	 * @param root the root package 
	 */
	public void setMetaRoot(String root) {
		metaRoot = root;
	}
	/**
	 * Returns the meta root package prefix (normally "meta.").
	 *  
	 * @return the root package 
	 */
	public String getMetaRoot() {
		return metaRoot;
	}
	/**
	 * Returns the meta package name for a metamodel name.
	 *  
	 * @param metaName name of metamodel 
	 * @return the meta package name 
	 */
	public String getMetaPackage(String metaName) {
		// No separator is added, so the meta root must end with its own dot; a root of "meta." and
		// metamodel "UML" give "meta.uml".
		return metaRoot + metaName.toLowerCase();		
	}
	/**
	 * Returns the meta package directory under the source root, for a metamodel name.
	 *  
	 * @param metaName name of metamodel 
	 * @return the meta directory under the source root (is not created nor assured by this method)
	 */
	public File getMetaDirectory(String metaName) {
		String metaPackage = getMetaPackage(metaName);
		// Dots become slashes and the source root is prepended as is, so "src/" with "meta.uml"
		// gives "src/meta/uml"; the source root must carry its own trailing slash.
		String metaPath = sourceRoot + metaPackage.replace('.', '/'); 
		return new File(metaPath);
	}
	/**
	 * Sets the rule root package prefix (normally "rule.").
	 * The root is extended by the rule group name in lower case to form the package.
	 * <br/>Example: rule.sourcetouml, rule.umltocode.
	 * 
	 * @param root the root package 
	 */
	public void setRuleRoot(String root) {
		ruleRoot = root;
	}
	/**
	 * Returns the rule root package prefix (normally "rule.").
	 *  
	 * @return the root package 
	 */
	public String getRuleRoot() {
		return ruleRoot;
	}
	/**
	 * Returns the rule package name for a rule group name.
	 *  
	 * @param group name of rule group 
	 * @return the rule package name 
	 */
	public String getRulePackage(String group) {
		// As with metamodels, the rule root must end in a dot; "rule." and group "SourceToUml"
		// give "rule.sourcetouml".
		return ruleRoot + group.toLowerCase();		
	}
	/**
	 * Returns the rule package directory under the source root, for a rule group name.
	 *  
	 * @param group name of rule group 
	 * @return the rule directory under the source root (is not created nor assured by this method)
	 */
	public File getRuleDirectory(String group) {
		String rulePackage = getRulePackage(group);
		// With the defaults, group "UmlToCode" maps to "src/rule/umltocode"; the directory is only
		// named here, never checked or created.
		String rulePath = sourceRoot + rulePackage.replace('.', '/'); 
		return new File(rulePath);
	}
}
