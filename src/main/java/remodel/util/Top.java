package remodel.util;

/** 
 * An abstract superclass for all R3 language classes that provides 
 * a small number of convenience operations.
 */
public abstract class Top {

    /**
     * Casting convenience for single element.
     * @param element the element to turn into a set.
     * @return A set containing the single argument element.
     */
    protected static <T> PureSet<T> asSet(T element) {
        // A null element throws NullPointerException when the element type is taken.
        return new PureSet<T>(element);
    }
    
    protected static <T> PureSet<T> asSet(PureList<T> list) {
        // Duplicates in the list collapse; the first occurrence decides the position.
        return new PureSet<T>(list);
    }
    
    protected static <T> PureSet<T> asSet(PureSet<T> set) {
        // Returns the same instance, not a copy, so changes made through the result affect the
        // argument.
        return set;
    }
    
    /**
     * Casting convenience for single element.
     * @param element the element to turn into a list.
     * @return A list containing the single argument element.
     */
    protected static <T> PureList<T> asList(T element) {
        return new PureList<T>(element);
    }
    
    protected static <T> PureList<T> asList(PureSet<T> set) {
        return new PureList<T>(set);
    }
    
    protected static <T> PureList<T> asList(PureList<T> list) {
        // Returns the same instance, not a copy.
        return list;
    }
    
    protected static String asName(String string) {
        if (string.indexOf(' ')>-1) {
            string = compact(string);
        }
        // An empty string throws StringIndexOutOfBoundsException. Only the first character is
        // changed, so "first name" becomes "firstName".
        return Character.toLowerCase(string.charAt(0)) + string.substring(1);
    }

    protected static String asType(String string) {
        if (string.indexOf(' ')>-1) {
            string = compact(string);
        }
        // Same as asName but upper-cases the first character: "first name" becomes "FirstName".
        return Character.toUpperCase(string.charAt(0)) + string.substring(1);
    }
    
    protected static String asWords(String string) {
        return unpack(string);
    }
    
    protected static PureList<String> split(String string, String regex) {
        // String.split drops trailing empty strings, so "a,b,," with "," gives [a, b].
        String[] array = string.split(regex);
        PureList<String> result = new PureList<String>(String.class);
        for (String elt : array) {
            result.add(elt);
        }
        return result;
    }
    
    private static String compact(String string) {
        StringBuilder buffer = new StringBuilder();
        String[] array = string.split(" ");
        // Get first word.
        buffer.append(array[0]);
        // Get other words.
        for (int i=1; i<array.length; i++) {
            // Two spaces in a row yield an empty word, and charAt(0) then throws
            // StringIndexOutOfBoundsException.
            buffer.append(Character.toUpperCase(array[i].charAt(0)));
            buffer.append(array[i].substring(1));
        }
        return buffer.toString();
    }

    private static String unpack(String string) {
        StringBuilder buffer = new StringBuilder();
        char[] array = string.toCharArray();
        // Keep the first character as is; its case decides the case of the rest.
        boolean lc = Character.isLowerCase(array[0]);
        buffer.append(array[0]);
        for(int i=1; i<array.length; i++) {
            char ch = array[i];
            if (Character.isUpperCase(ch)) {
                buffer.append(' ');
            }
            // A space goes before each upper-case letter. When the first character is lower case
            // the rest is lowered too: "firstName" becomes "first name", while "FirstName" stays
            // "First Name".
            buffer.append(lc ? Character.toLowerCase(ch) : ch);
        }
        return buffer.toString();
    }
    
    /* IO and Debugging */
    
    protected void debug(String message) {
        System.out.println(message);
    }
    
}
