/*
 * Extends a buffered file writer with the indentation and line helpers the writers use. Without an
 * encoding, the platform default charset applies.
 */
package remodel.out;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

// buffered writer subclass
public class ModelStreamer extends BufferedWriter {

  /**
   * Written once per indent level; three spaces unless changed.
   */
  private String tabString;

  public ModelStreamer(File file) throws FileNotFoundException {
    super(new OutputStreamWriter(new FileOutputStream(file)));
    tabString = "   ";
  }

  public ModelStreamer(File file, 
    String encoding) throws FileNotFoundException, UnsupportedEncodingException {
      super(new OutputStreamWriter(new FileOutputStream(file), encoding));
      tabString = "   ";
  }

  @Override
  public void close() throws IOException {
    super.close();
  }

  public String getTabString() {
    return tabString;
  }

  public void setTabString(String tabString) {
    this.tabString = tabString;
  }

  @Override
  public void newLine() throws IOException {
    super.newLine();
  }

  public void writeIndent(int level) throws IOException {
    // A level of zero or less writes nothing.
    for ( ; level > 0 ; level--) {
      write(tabString);
    }
  }

  /**
   * Ends the line with the platform line separator, as BufferedWriter.newLine does.
   */
  public void writeLine(String block) throws IOException {
    write(block);
    super.newLine();
  }

  public void writeLine(char[] block) throws IOException {
    write(block);
    super.newLine();
  }

}
