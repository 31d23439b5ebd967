/*
 * Base for output writers. It owns the ModelStreamer opened on the target file and an indent level
 * that subclasses raise and lower while writing nested structure, and close releases the stream.
 */
package remodel.out;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import remodel.meta.Comment;

public abstract class AbstractWriter implements Closeable {

  protected ModelStreamer streamer;
  protected int indent;

  public AbstractWriter(File file) throws FileNotFoundException {
    streamer = new ModelStreamer(file);
  }

  public AbstractWriter(File file, 
      String encoding) throws FileNotFoundException, UnsupportedEncodingException {
    streamer = new ModelStreamer(file, encoding);
  }

  @Override
  public void close() throws IOException {
    streamer.close();
  }

  protected void writeComment(Comment comment) throws IOException {
    // Each comment line is prefixed with "# ", and the block ends with a blank line.
    for (String line : comment.getLines()) {
      streamer.write("# ");
      streamer.write(line);
      streamer.newLine();
    }
    streamer.newLine();
  }

}
