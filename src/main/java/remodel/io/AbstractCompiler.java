package remodel.io;

import java.io.Closeable;

/**
 * AbstractCompiler is a member of the content reading and writing type
 * hierarchies, defined in the remodel.io package.
 * 
 * @see AbstractCompiler
 */
public abstract class AbstractCompiler implements Closeable {
	/**
	 * This is static, so every compiler shares one Settings object. A change made through
	 * getSettings reaches all compilers.
	 */
	protected static Settings settings = new Settings();

	public Settings getSettings() {
		return settings;
	}

	protected void debug(String msg) {
		System.out.println("DEBUG " + msg);
	}

}
