package remodel.util;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/** 
 * An abstract superclass for all R3 language classes that provides 
 * a small number of convenience operations.
 */
public abstract class TopRule extends Top {

    /**
     * One map per rule name, created on the first putEntry for that name.
     */
    private Map<String, Map<Object, Object>> context = new HashMap<String, Map<Object, Object>>();
    
    protected boolean hasEntry(String name, Object key) {
        Map<Object, Object> ruleMap = context.get(name);
        // Uses containsKey, so a key stored with a null value still counts as present.
        if (ruleMap!=null && ruleMap.containsKey(key)) {
            return true;
        }
        else {
            return false;
        }
    }
    
    protected <T> T getEntry(String name, Object key) {
        Map<Object, Object> ruleMap = context.get(name);
        @SuppressWarnings("unchecked")
        T result = (T) ruleMap.get(key);
        return result;
    }

    protected <T> T putEntry(String name, Object key, T value) {
        Map<Object, Object> ruleMap = context.get(name);
        if (ruleMap==null) {
            ruleMap = new HashMap<Object, Object>();
            context.put(name, ruleMap);
        }
        ruleMap.put(key, value);
        // Returns the stored value so a call can record and return its result in one expression.
        return value;
    }
    
    /**
     * Convenience method for creating keys.
     * Turns a single argument in its actual value, rather than putting
     * it into a list, which is otherwise what happens when assembling
     * multiple inputs with a single method.
     * @param args the arguments to be put into a collection
     * @return the single argument, or a list of all arguments
     */
    protected static Object getKey(Object ... args) {
        if (args.length==1) {
            // A single argument is its own key, so getKey(x) and getKey(x, y) never produce equal
            // keys. Several arguments become a list that compares element by element.
            return args[0];
        }
        else {
            return Arrays.asList(args);
        }
    }
    
    /**
     * Takes the input file path, and turns it into the path of the output file.
     * @param inPath the input path
     * @return the path of "out.mod" in the directory of the input path
     * @throws IOException if the path does not contain a directory part
     */
    protected static String toOutPath(String inPath) throws IOException {
        // Determine the necessary output directory from the input path.
        // Detect the last '/' (that indicates the directory of the input path).
        int pos = inPath.lastIndexOf('/');
        // Only '/' counts as a separator, so a path that uses only '\' is rejected here.
        if (pos==-1) {
            throw new IOException("Missing directory prefix part of the input path.");
        }
        // For "dir/sub/in.mod" the prefix is "dir/sub" and the result is "dir/sub/out.mod". For
        // "/in.mod" the prefix is empty and the result is "/out.mod".
        String prefix = inPath.substring(0, pos);
        // The output file is out.mod in the same directory.
        String outPath = prefix + "/out.mod";
        return outPath;
    }
    
}
