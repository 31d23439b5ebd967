/*
 * Supplies the reflective helpers a model serializer needs. It hands out and remembers short ids
 * per object and names the model type of a value. It lists and reads an object's instance fields,
 * including inherited and private ones. It also classifies values as attributes, collections or
 * ignorable defaults. Ids and counters live in the instance, so ids are unique only within one
 * Marshaller.
 */
package remodel.out;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import remodel.in.SemanticError;
import remodel.util.PureCollection;
import remodel.util.PureList;

public class Marshaller {

  private static final Map<String, String> typeMap;

  /**
   * Maps each object to its assigned id. As a HashMap it matches keys by equals, so equal objects
   * share one id.
   */
  private Map<Object, String> objectMap;
  /**
   * Maps a lower-case initial to the last count handed out for it.
   */
  private Map<Character, Integer> indexMap;

  // run-time-type => type
  static {
    typeMap = new HashMap<>();
    typeMap.put("java.lang.Integer", "Integer");
    typeMap.put("java.lang.Double", "Decimal");
    typeMap.put("java.lang.Boolean", "Boolean");
    typeMap.put("java.lang.Character", "Character");
    typeMap.put("java.lang.String", "String");
  }

  public Marshaller() {
    this.objectMap = new HashMap<>();
    this.indexMap = new HashMap<>();
  }

  public String fetchID(Object object) {
    return objectMap.get(object);
  }

  /**
   * Returns the id so that creating and storing can be chained; storing again for the same object
   * replaces its id.
   */
  public String storeID(Object object, String id) {
    objectMap.put(object, id);
    return id;
  }

  // id is lower-case initial of type name followed by a running count per initial
  public String createID(String typeName) {
    StringBuilder buffer = new StringBuilder();
    // The counter is shared by all types with the same initial, so Person, Place, then Rule give
    // p1, p2, r1. typeName must be non-empty.
    Character firstChar = Character.toLowerCase(typeName.charAt(0));
    buffer.append(firstChar.charValue());
    Integer index = indexMap.get(firstChar);
    if (index == null) {
      indexMap.put(firstChar, 1);
      buffer.append(1);
    } else {
      index++;
      indexMap.put(firstChar, index);
      buffer.append(index.intValue());
    }
    return buffer.toString();
  }

  // returns model type name of an object, with collection suffix for collections
  public String getTypeName(Object object) {
    if (isCollection(object)) {
      PureCollection<?> collection = (PureCollection<?>) object;
      // The name comes from the collection's element class, so a PureList of Double gives
      // Decimal[], and any other collection gets the {} suffix.
      String typeName = collection.getElemType().getSimpleName();
      // hack to account for type renaming
      if (typeName.equals("Double")) {
        typeName = "Decimal";
      }
      if (collection instanceof PureList) {
        return typeName + "[]";
      } else {
        //TODO : PureSet
        return typeName + "{}";
      }
    } else {
      // hack to circumvent type renaming
      String typeName = object.getClass().getSimpleName();
      if (typeName.equals("Double")) {
        return "Decimal";
      } else {
        return typeName;
      } 
    }
  }

  public List<String> getPropertyNames(Object node) {
    List<String> result = new ArrayList<>(); 
    Class<?> search = node.getClass();
    // Walks from the runtime class up to, but not including, Object, skipping static and transient
    // fields.
    while (search != Object.class) {
      Field[] localFields = search.getDeclaredFields();
      int i = localFields.length;
      while (i > 0) {
        Field field = localFields[i - 1];
        int mod = field.getModifiers();
        if (!Modifier.isTransient(mod) && !Modifier.isStatic(mod)) {
          result.add(field.getName());
        }
        i--;
      }
      search = search.getSuperclass(); 
    }
    // Each class is read backwards and the whole list is then reversed, so superclass fields come
    // first. B(b1,b2) extending A(a1,a2) collects b2,b1,a2,a1 and returns a1,a2,b1,b2.
    Collections.reverse(result);
    return result;
  }

  // allow field to be private
  public Object getProperty(Object node, String property) throws SemanticError {
    Field field;
    Class<?> nodeType = node.getClass();
    try {
      field = getDeclaredField(nodeType, property);
      field.setAccessible(true);
      return field.get(node);
    } catch (NoSuchFieldException | SecurityException ex) {
      throw new SemanticError("No property " + property + " defined for " + nodeType.getName());
    } catch (IllegalAccessException ex) {
      throw new SemanticError("No access to property: " + property);
    } 
  }

  // get declared field, including in superclasses
  private Field getDeclaredField(Class<?> nodeType, String property) throws NoSuchFieldException {
    // The nearest declaration wins, so a subclass field hides a superclass field of the same name.
    for (Class<?> search = nodeType; search != Object.class; search = search.getSuperclass()) {
      try {
        return search.getDeclaredField(property);
      } catch (NoSuchFieldException | SecurityException ex) {
        // try the superclass next
      } 
    }
    throw new NoSuchFieldException(property);
  }

  // element is external primitive standard data type
  public boolean isAttribute(Object object) {
    // Null counts as an attribute, as do the five boxed types listed in typeMap.
    if (object == null || typeMap.containsKey(object.getClass().getName())) {
      return true;
    }
    return false;
  }

  // element is pure collection
  public boolean isCollection(Object object) {
    return (object instanceof PureCollection);
  }

  // element should not be written
  public boolean isIgnorable(Object object) {
    // Default-looking values are skipped: null, an empty collection, false, Integer 0 and an empty
    // string. A Double 0.0 or any other object is still written.
    if (object == null) {
      return true;
    } else if (isCollection(object)) {
      return ((PureCollection<?>) object).isEmpty();
    } else if (object instanceof Boolean) {
      if ((Boolean) object) {
        return false;
      } else {
        return true;
      }
    } else if (object instanceof Integer) {
      if (((Integer) object).intValue() == 0) {
        return true;
      } else {
        return false;
      }
    } else if (object instanceof String) {
      if (((String) object).isEmpty()) {
        return true;
      } else {
        return false;
      }
    } else {
      //TODO:more checks
      return false;
    } 
  }

}
