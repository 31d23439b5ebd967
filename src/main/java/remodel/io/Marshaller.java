/*
 * Inspects model objects by reflection so that a writer can emit them. It names their types in
 * model notation, lists and reads their non-static, non-transient fields, and classifies values as
 * attributes, collections or ignorable defaults. It also hands out short identifiers: objectMap
 * remembers the identifier stored for each object, and indexMap numbers new identifiers per
 * initial letter. These identifiers are unique only within one Marshaller instance.
 */
package remodel.io;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import remodel.util.PureCollection;
import remodel.util.PureList;

/**
 * Generic base class for model reflection officers.
 * Determines properties and values for model nodes.
 */

public class Marshaller {

  /**
   * Java class names of the value types that count as attributes; isAttribute reads only the keys.
   */
  private static final Map<String, String> typeMap = new HashMap<>();
  static {
    typeMap.put("java.lang.Integer", "Integer");
    typeMap.put("java.lang.Double", "Decimal");
    typeMap.put("java.lang.Boolean", "Boolean");
    typeMap.put("java.lang.Character", "Character");
    typeMap.put("java.lang.String", "String");
  }
  
  private Map<Object, String> objectMap;
  private Map<Character, Integer> indexMap;
  
  public Marshaller() {
    
    objectMap = new HashMap<>();
    indexMap = new HashMap<>();
  }

  //----------Model identifiers----------
  
  public String fetchID(Object object) {
    
    // Returns null for an object whose id was never stored. The lookup uses the object's equals
    // and hashCode.
    return objectMap.get(object);
  }
  
  public String storeID(Object object, String id) {
    
    // Returns the id unchanged, so a caller can store the id and use it in one expression.
    objectMap.put(object, id);
    
    return id;
  }
  
  public String createID(String typeName) {
    
    StringBuilder buffer = new StringBuilder();
    // Counters are keyed by the lower-cased first letter, so 'Frame' and 'field' share one
    // sequence: the first call gives 'f1' and the next gives 'f2'. The id is not stored here;
    // storeID binds it to an object.
    Character firstChar = Character.toLowerCase(typeName.charAt(0));
    buffer.append((char) firstChar);
    Integer index = indexMap.get(firstChar); 
    if (index == null) {
      indexMap.put(firstChar, 1);
      buffer.append(1);
    }
    else {
      index++;
      indexMap.put(firstChar, index);
      buffer.append((int) index);
    }
    return buffer.toString();
  }
  
  //----------Node reflection----------
  
  /**
   * Obtain the type name of a node, using the collection-type notation:
   * 
   * e.g.  Integer{}, Frame[], etc.
   * 
   * @param object node object to be examined.
   * @return type name of the node.
   */
  
  public String getTypeName(Object object) {
    
    if (isCollection(object)) {
      PureCollection<?> collection = (PureCollection<?>) object;
      // Collections are named after their element class. For example, a PureList of Double gives
      // 'Decimal[]', and any other PureCollection of String gives 'String{}'.
      String typeName =collection.getElemType().getSimpleName();
      if (typeName.equals("Double"))
        typeName = "Decimal";
      if (collection instanceof PureList)
        return typeName + "[]";
      return typeName + "{}";
    }
    
    String typeName = object.getClass().getSimpleName();
    if (typeName.equals("Double"))
      return "Decimal";
    return typeName;
  }
  
  public List<String> getPropertyNames(Object node) {
    
    List<String> result = new ArrayList<>();
    
    // Walks from the object's class up to Object, without including Object. Each class's fields
    // are added last to first and the whole list is then reversed, so superclass fields come first
    // and each class keeps the order that getDeclaredFields returned.
    for (Class<?> search = node.getClass(); search != Object.class; search = search.getSuperclass()) {
      
      Field[] localFields = search.getDeclaredFields();
      
      for (int f = localFields.length; f > 0; f--) {
        
        Field field = localFields[f - 1];
        int mod = field.getModifiers();
        
        if (!Modifier.isTransient(mod) && !Modifier.isStatic(mod)) {
          result.add(field.getName());
        }
      }
    }
    
    Collections.reverse(result);
    
    return result;
  }
  
  public Object getProperty(Object node, String property) throws SemanticError {
    
    Class<?> nodeType = node.getClass();
    
    try {
      Field field = getDeclaredField(nodeType, property);

      // setAccessible lets private fields be read. A missing field or a security refusal becomes a
      // SemanticError that names the property.
      field.setAccessible(true);
      return field.get(node);
    }
    catch (NoSuchFieldException | SecurityException ex) {
      throw new SemanticError("No property " + property + " defined for " + nodeType.getName());
    }
    catch (IllegalAccessException ex) {
      throw new SemanticError("No access to property: " + property);
    }
  }
  
  private Field getDeclaredField(Class<?> nodeType, String property) throws NoSuchFieldException {
    
    // Tries each class up the hierarchy, so inherited fields are found. Reaching Object throws
    // NoSuchFieldException, which getProperty turns into a SemanticError.
    while (nodeType != Object.class) {
      try {
        Field field = nodeType.getDeclaredField(property);
        
        return field;
      }
      catch (NoSuchFieldException | SecurityException ex) {
        nodeType = nodeType.getSuperclass();
      }
    }
    
    throw new NoSuchFieldException(property);
  }
  
  //----------Queries----------
  
  public boolean isAttribute(Object object) {
    
    // Null counts as an attribute, and so do boxed Integer, Double, Boolean and Character values
    // and String. Anything else, including collections, does not.
    if (object != null && !typeMap.containsKey(object.getClass().getName()))
      return false;
    
    return true;
  }
 
  public boolean isCollection(Object object) {
    
    return object instanceof PureCollection;
  }
  
  public boolean isIgnorable(Object object) {
    
    // Null, an empty collection, false, an Integer 0 and an empty String are ignorable. Other
    // values, including a Double 0.0 and any Character, are not.
    if (object == null)
      return true;
    if (isCollection(object))
      return ((PureCollection<?>) object).isEmpty();
    if (object instanceof Boolean) {
      if ((boolean) (Boolean) object)
        return false;
      return true;
    }
    if (object instanceof Integer) {
      if ((int) (Integer) object == 0)
        return true;
      return false;
    }
    if (object instanceof String) {
      if (((String) object).isEmpty())
        return true;
      return false;
    }
    return false;
  }
}
