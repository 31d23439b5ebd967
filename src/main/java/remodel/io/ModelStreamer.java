/*
 * A BufferedWriter over a file that adds indentation and whole-line writes for the model and
 * metamodel writers; output is buffered until flush or close.
 */
package remodel.io;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

/**
 * The output stream used to write models.
 */

public class ModelStreamer extends BufferedWriter
{
    /**
     * Written once per indent level; three spaces by default, so level 2 gives six spaces.
     */
    private String tabString = "   ";

    public ModelStreamer(File file) throws FileNotFoundException {
        super(new OutputStreamWriter(new FileOutputStream(file)));
    }

    public ModelStreamer(File file, String code) 
            throws FileNotFoundException, UnsupportedEncodingException {
        super(new OutputStreamWriter(new FileOutputStream(file), code));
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

    /**
     * A zero or negative level writes nothing.
     */
    public void writeIndent(int indent) throws IOException {
        for (int i = 0; i < indent; i++) {
            write(tabString);
        }
    }

    /**
     * Each writeLine ends with the platform line separator from BufferedWriter.newLine.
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
