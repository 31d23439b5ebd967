package remodel.cmp;

import java.io.Closeable;

/**
 * Base class for compilers, holding the shared settings and debug output.
 */
public abstract class AbstractCompiler implements Closeable {

  /**
   * Static, so every compiler instance shares and mutates one settings object.
   */
  protected static Settings settings = new Settings();

  public AbstractCompiler() {
  }

  public Settings getSettings() {
    return settings;
  }

  protected void debug(String message) {
    System.out.println("DEBUG " + message);
  }
}
