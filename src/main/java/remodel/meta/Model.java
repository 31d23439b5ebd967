/*
 * Holds one model: a name, a fixed root type, a root node of any type, an optional history comment
 * and the path of its last file. read and write both take the path and name from the file before
 * delegating to ModelReader or ModelWriter, so both change even when the I/O fails; the reader and
 * writer are closed even if they throw. read keeps only the root and history of the model it gets
 * back, not its name or type.
 */
package remodel.meta;

import java.io.File;
import java.io.IOException;

import remodel.in.ModelReader;
import remodel.out.ModelWriter;

public class Model<T> {

	private String name;		// model name
	private final String type;	// root element type
	private T root;				// root element node
	private String path;		// as last read from or written to disk
	private Comment history;	// control information

	public Model(String name, String type) {
		this.name = name;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public T getRoot() {
		return root;
	}

	public void setRoot(T root) {
		this.root = root;
	}

	public String getPath() {
		return path;
	}

	public boolean hasHistory() {
		if (history != null) {
			return true;
		}
		else {
			return false;
		}
	}

	public Comment getHistory() {
		return history;
	}
	
	public void setHistory(Comment comment) {
		this.history = comment;
	}

	public void read(File file) throws IOException {

		path = toUnixPath(file);
		name = toModelName(path);

		try (ModelReader reader = new ModelReader(file)) {
			Model<T> model = reader.readModel();
			setRoot(model.getRoot());
			setHistory(model.getHistory());
		}
	}

	public void write(File file) throws IOException {

		path = toUnixPath(file);
		name = toModelName(path);

		try (ModelWriter writer = new ModelWriter(file)) {
			writer.writeModel(this);
		}
	}

	private String toUnixPath(File file) {
		String anyPath = file.getPath();
		String unixPath = anyPath.replace('\\','/');
		return unixPath;
	}

	/**
	 * For dir\sub\Foo.model.xml the path becomes dir/sub/Foo.model.xml and the name Foo, cut at
	 * the first dot; a file name with no dot is kept whole.
	 */
	private String toModelName(String path) {
		String fileName = path.substring(path.lastIndexOf('/') + 1);
		int extension = fileName.indexOf('.');
		String modelName = extension != -1 ? fileName.substring(0, extension) : fileName;
		return modelName;
	}
}
