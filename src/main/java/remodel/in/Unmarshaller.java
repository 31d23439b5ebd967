/*
 * Builds an object model from scanned model text using reflection. Metamodel classes are loaded by
 * name under a configurable package prefix and instantiated through their no-argument
 * constructors. Properties are filled by calling public setters that match declared fields.
 * Objects are stored by id so that later references can be looked up, which means a definition
 * must be stored before it is fetched. setMetaPrefix has to be called before any class is created
 * by name. Every failure becomes a SemanticError, tagged with the scanner's current line number
 * where one is given.
 */
package remodel.in;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import remodel.util.PureCollection;
import remodel.util.PureList;
import remodel.util.PureSet;

public class Unmarshaller {

  /**
   * Maps the built-in datatype names to java.lang classes; any name not listed here is treated as
   * a metamodel class.
   */
  private static final Map<String,String> typeMap = new HashMap<String,String>();
  
  private ModelScanner scanner;               // concrete scanner used to parse the model
  private Map<String,Object> idMap = new HashMap<String,Object>(); // used to resolve references
  private String metaPrefix;                  // FQN prefix for metaclasses (all but built-ins)
  
  static {  // map datatype names to Java type names
    typeMap.put("Integer", "java.lang.Integer");
    typeMap.put("Decimal", "java.lang.Double");
    typeMap.put("Character", "java.lang.Character");
    typeMap.put("Boolean", "java.lang.Boolean");
    typeMap.put("String", "java.lang.String");
  }
  
  public Unmarshaller(ModelScanner scanner) {
    this.scanner = scanner;
  }

  public void setMetaPrefix(String metaPackage) {
    // The dot is appended here. With no call, the prefix stays null, and string concatenation
    // would produce names beginning with "null".
    metaPrefix = metaPackage+'.';
  }

  public Object fetchObject(String id) throws SemanticError {
    Object obj = idMap.get(id);
    // A missing id means it is used before being stored. Storing a null object would also end up
    // here.
    if ( obj == null )
      throw new SemanticError("usage before definition of " + id, 
              scanner.getLineNumber());
    return obj;
  }
  
  public Object storeObject(String id, Object o) {
    // A repeated id replaces the earlier object. The object is returned so the caller can store
    // and use it in one step.
    idMap.put(id, o);
    return o;
  }
  
  private Class<?> createType(String typeName) throws SemanticError {
    
    try {
      String javaType = typeMap.get(typeName);
      // For example, "Decimal" loads java.lang.Double, while any unmapped name such as "Person"
      // loads the class named by metaPrefix followed by "Person".
      if ( javaType == null )        // it is a user-defined type
        return Class.forName(metaPrefix + typeName);
      else
        return Class.forName(javaType);
        
    } catch (NoClassDefFoundError | ClassNotFoundException ex) {
      throw new SemanticError("No Metamodel class for " + metaPrefix + typeName,
              scanner.getLineNumber());
    } 
  }
  
  public Object createObject(String typeName) throws SemanticError {
    try {
      // Unlike createType, this never consults typeMap, so built-in datatype names are resolved
      // under the metamodel prefix too.
      Class<?> type = Class.forName(metaPrefix + typeName);
      // The class needs an accessible no-argument constructor; otherwise one of the exceptions
      // below is raised.
      return type.newInstance();   
      
    } catch (NoClassDefFoundError | ClassNotFoundException ex) {
      throw new SemanticError("no metamodel class for " + metaPrefix + typeName,
              scanner.getLineNumber());
    } catch (InstantiationException | IllegalAccessException ex) {
      throw new SemanticError("no default constructor for " + metaPrefix + typeName,
              scanner.getLineNumber());
    }
  }
  
  @SuppressWarnings("unchecked")
  public PureList<?> createList(String elemType) {
    return createTypedList(createType(elemType));
  }
  
  private <T> PureList<T> createTypedList(Class<?> type) {
    return new PureList<T>((Class<T>)type);
  }
  
  @SuppressWarnings("unchecked")
  public PureSet<?> createSet(String elemType) {
      return createTypedSet(createType(elemType));
  }
  
  private <T> PureSet<T> createTypedSet(Class<?> type) {
    return new PureSet<T>((Class<T>)type);
  }
  
  public <T> void addElement(PureCollection<T> collection, Object element) {
    Class<T> type = collection.getElemType();
    try {
      // Class.cast lets null through, so the catch below, which calls getClass on the element,
      // runs only for a non-null element of the wrong type.
      collection.add(type.cast(element));
    } 
    catch (ClassCastException ex) {
      String colType = type.getName();
      String objType = element.getClass().getName();
      throw new SemanticError("Type mismatch adding to collection: " +
              "colType " + colType + ", objType " + objType,
              scanner.getLineNumber());
    }
  }
  
  public Object createValue(int typeCode, String valueText) throws SemanticError {
    Object element = null;
    
    try {  
      switch ( typeCode ) {
        // For the null code the value returned stays null.
        case 16:    // null
          break;
        case 11:    // integer
          element = Integer.valueOf(valueText);
          break;
        case 12:    // decimal
          element = Double.valueOf(valueText);
          break;
        case 14:    // boolean
          // Boolean.valueOf never throws: "true" in any letter case gives true, and any other text
          // gives false.
          element = Boolean.valueOf(valueText);
          break;
        case 13:    // character
          // Only the first character is kept. Empty text throws a StringIndexOutOfBoundsException,
          // which is caught below as IndexOutOfBoundsException.
          element = valueText.charAt(0);
          break;
        case 15:    // string
          element = valueText;
          break;
        default:
          throw new SemanticError("Bad literal type code: " + 
                  TokenCodes.toString(typeCode), scanner.getLineNumber());
      }
     
    } catch (NumberFormatException  ex) {
      throw new SemanticError("Bad number literal: " + valueText);
      
    } catch (IndexOutOfBoundsException  ex) {
      throw new SemanticError("Bad character literal: " + valueText);
    }
    return element;
  }

  public void setProperty(Object object, String property, Object value) {
    Class<?> nodeType = object.getClass();
    String nodeName = nodeType.getSimpleName();
    String setName = toSetterName(property);
    try {                                   // find setter method for property
      Field field = getDeclaredField(nodeType,property);   
      // The setter is matched by its exact parameter type, which is the declared field's type, and
      // must be public because getMethod is used.
      Method setMethod = nodeType.getMethod(setName, new Class<?>[] {field.getType()});
      
      // A failure inside the setter arrives wrapped in InvocationTargetException and is reported
      // as a failing set-method.
      setMethod.invoke(object, new Object[] {value});

    } catch ( NoSuchFieldException | SecurityException ex) {
      throw new SemanticError("Missing property: " + property + " in: "
              + nodeName, scanner.getLineNumber());
    } catch ( IllegalAccessException ex ) {
      throw new SemanticError("Private set-method: " + setName + " in: "
              + nodeName, scanner.getLineNumber());
    } catch (NoSuchMethodException ex) {
      throw new SemanticError("Missing set-method: " + setName + " in: "
              + nodeName, scanner.getLineNumber());
    } catch (InvocationTargetException ex) {
      throw new SemanticError("Failing set-method: " + setName + " in: "
              + nodeName, scanner.getLineNumber());
    }
  }
  
  private Field getDeclaredField(Class<?> nodeType, String property) 
      throws NoSuchFieldException {

    // Fields are searched from the object's own class up through its superclasses, stopping before
    // Object, so inherited and private fields are found too.
    while ( nodeType != Object.class ) {
      try {
          Field field = nodeType.getDeclaredField(property);
          return field;
        
      } catch ( NoSuchFieldException | SecurityException ex ) {
          nodeType = nodeType.getSuperclass();
      }
    }
    throw new NoSuchFieldException(property);
  }
  
  private String toSetterName(String property) {
    // For example, property "name" becomes "setName". An empty property name throws on charAt.
    return "set" + Character.toUpperCase(property.charAt(0)) + property.substring(1);
  }

}
