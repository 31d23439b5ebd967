package remodel.util;

import java.util.Collection;
import java.util.Iterator;

/**
 * A collection behaviour implementation that satisfies the general contract for pure collections.
 * @param T the type of objects in this collection; type information does not need to exactly match.
 */
public abstract class PureCollection<T> implements Iterable<T> {

    /**
     * Subclasses return their own live backing collection; the operations here read and change it
     * directly.
     */
    protected abstract Collection<T> getElements();
    
    /**
     * May be null until getElemType infers it from the elements; once filled in, it is kept even
     * if the elements change later.
     */
    protected Class<?> elemType;
    
    public PureCollection() {
    }
    
    public PureCollection(Class<?> elemType) {
        this.elemType = elemType;
    }
    
    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public boolean equals(Object other) {
        if (other instanceof PureCollection) {
            PureCollection<?> collection = (PureCollection)other;
            // Equality depends only on the backing collections, so a list and a set compare by the
            // equals rules of their backing types, and the element type never affects it.
            return getElements().equals(collection.getElements());
        }
        else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Use elements hash as content is the key distinguishing them.
        // Type does not help in distinguishing.
        return getElements().hashCode();
    }

    @SuppressWarnings("unchecked")
    public Class<T> getElemType() {
        if (elemType==null) {
            // The inferred type is cached on first call. An empty collection caches Object, and
            // that stays even after elements are added.
            elemType = inferElemType();
        }
        return (Class<T>) elemType;
    }
    
    private Class<?> inferElemType() {
        Class<?> topClass = null;
        Class<?> elemClass = null;
        // A null element throws NullPointerException here.
        for (T elem : getElements()) {
            if (topClass==null) {
                topClass = elem.getClass();
            }
            elemClass = elem.getClass();
            // Try to go up in superclass tower to find a class
            // that is assignment compatible with all elements.
            while (!topClass.isAssignableFrom(elemClass)) {
                topClass = topClass.getSuperclass();
            }
        }
        // In case topClass is still null, use Object.
        return topClass==null ? Object.class : topClass;        
    }

    /* Note: add mutates this collection, while the update operations of
     * PureList and PureSet return a new collection. without/difference
     * behave differently on repeating elements. */
    
    /**
     * Modifies this collection by adding a single element.
     * @param element the element to add to the collection
     */
    public void add(T element) {
        // This changes this collection in place, unlike with and without in the subclasses.
        getElements().add(element);
    }
    
    @Override
    public Iterator<T> iterator() {
        return getElements().iterator();
    }

    /**
     * Returns the number of elements in this collection.
     * @return the size of the collection
     */
    public int size() {
        return getElements().size();
    }
    
    /**
     * Checks if this collection is nil/empty.
     * @return true for an empty collection, false otherwise
     */
    public boolean isEmpty() {
        return getElements().isEmpty();
    }

    /**
     * Checks if the specified element is a member of this collection.
     * @param element the specified element
     * @return true for a member; false otherwise
     */
    public boolean has(T element) {
        return getElements().contains(element);
    }
    
    /**
     * Tests if all elements in this collection are in the argument collection.
     * @param other the collection that should contain all elements of this set.
     * @return true if all elements of this collection are in the argument collection.
     */
    public boolean lessThan(PureCollection<T> other) {
        // TODO For bag/list, this may not be a correct implementation.
        return other.getElements().containsAll(getElements());  
    }
    
    /**
     * Tests if all elements in this collection are in the argument collection,
     * and the argument collection has elements that are not in this collection.
     * @param other the collection that should contain all elements of this set.
     * @param strict not used; the strict test is always performed
     * @return true if all elements of this collection are in the argument collection, but not the other way round.
     */
    public boolean lessThan(PureCollection<T> other, boolean strict) {
        // TODO For bag/list, this may not be a correct implementation.
        return other.getElements().containsAll(getElements()) 
                    && !getElements().containsAll(other.getElements());
    }
    
    /**
     * Returns the number of occurrences of <code>element</code> in this colleciton.
     * For a set, either 0 or 1 is returned, depending on whether 
     * or not <code>element</code> is a member.
     * @param element the specified element
     * @return the number of occurrences in the collection
     */
    public int count(T element) {
        int counter = 0;
        for (T occurrence : getElements()) {
            // A null element in the collection throws NullPointerException here; a null argument
            // simply matches nothing.
            if (occurrence.equals(element)) {
                counter++;
            }
        }
        return counter;
    }

    /**
     * Applies the query operation to each element and combines results with Boolean AND.
     * @param predicate the query operation for testing
     * @return true if all elements pass the test
     */
    public boolean forall(Predicate<T> predicate) {
        // An empty collection gives true. The loop stops at the first failing element, so the
        // predicate may not see every element.
        boolean result = true;
        for (T elem : getElements()) {
            result = predicate.apply(elem);
            if (!result) {
                break;
            }
        }
        return result;
    }
    
    /**
     * Applies the query operation to each element and combines results with Boolean OR.
     * @param predicate the query operation for testing
     * @return true if at least one element pass the test
     */
    public boolean exists(Predicate<T> predicate) {
        // An empty collection gives false. The loop stops at the first element that passes.
        boolean result = false;
        for (T elem : getElements()) {
            result = predicate.apply(elem);
            if (result) {
                break;
            }
        }
        return result;
    }

    /**
     * Selects one elements from the collection where the specified operation applied to that element returns true.
     * Thus, once a true is found, this element is returned as the actual argument to detect.
     * @param predicate the query operation for testing
     * @return an element where the operation returns true, or null if there is none
     */
    public T detect(Predicate<T> predicate) {
        // Returns null both when no element passes and when the matching element is null itself.
        T elem = null;
        for (T element : getElements()) {
            if (predicate.apply(element)) {
                elem = element;
                break;
            }
        }
        return elem;
    }
    
    /**
     * Combines a set of elements into one value.
     * Applies first element to second element. If third element is present,
     * then it applies the result of preceding operation to the 3rd element.
     * This process is repeated for all elements in the set.
     * @param reduction the operation to combine elements
     * @return the result value of the reduction (null if no elements)
     */
    public T reduce(Reduction<T> reduction) {
        T result = null;
        Iterator<T> iter = getElements().iterator();
        if (iter.hasNext()) {
            // One element is returned as it is, without calling the reduction; an empty collection
            // returns null. Elements are combined left to right in iteration order: for [1, 2, 3]
            // with addition this is (1+2)+3.
            result = iter.next();
            while (iter.hasNext()) {
                result = reduction.apply(result, iter.next());
            }
        }
        return result;
    }
    
}
