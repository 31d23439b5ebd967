package remodel.io;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * AbstractWriter is a member of the content reading and writing type
 * hierarchies, defined in the remodel.io package.
 * 
 * @see AbstractReader
 * @see AbstractWriter
 */
public abstract class AbstractWriter implements Closeable {
	protected ModelStreamer streamer;
	/**
	 * Current indentation level.
	 */
	protected int indent;
	
	/**
	 * Creates a writer to save the given file.
	 */
	public AbstractWriter(File contentFile) throws FileNotFoundException {
		// The stream is opened here, when the writer is constructed, so one writer serves one
		// file.
		streamer = new ModelStreamer(contentFile);
	}

	/**
	 * Creates a writer to save the given file.
	 */
	public AbstractWriter(File contentFile, String encoding)
			throws FileNotFoundException, UnsupportedEncodingException {
		streamer = new ModelStreamer(contentFile, encoding);
	}

	@Override
	public void close() throws IOException {
		// Closing the writer closes the underlying stream, after which nothing more can be
		// written.
		streamer.close();
	}

}
