package remodel.util;

import java.util.Collections;
import java.util.LinkedHashSet;

/**
 * The basic implementation of the collection behaviour for pure collections.
 * An mutable set type.
 * @param T the type of elements in this collection; type information does not need to exactly match.
 */
public class PureSet<T> extends PureCollection<T> {

    /**
     * LinkedHashSet keeps elements unique and in insertion order, so iteration, pick and toString
     * follow the order in which elements were added.
     */
    private LinkedHashSet<T> elements;
    
    protected LinkedHashSet<T> getElements() {
        return elements;
    }

    public PureSet() {
        elements = new LinkedHashSet<T>();
    }

    public PureSet(Class<?> elemType) {
        super(elemType);
        elements = new LinkedHashSet<T>();
    }

    public PureSet(T element) {
        super(element.getClass());
        elements = new LinkedHashSet<T>(Collections.singleton(element));
    }

    public PureSet(PureCollection<T> other) {
        // getElemType is called, not the field, so the source infers and caches its element type
        // if it has none yet.
        super(other.getElemType());
        elements = new LinkedHashSet<T>(other.getElements());
    }
    
    /**
     * Test for structural equivalence between this set and the specified collection.
     * @param other the specified collection
     * @return true when this set contains the same elements as the specified collection
     */
    public boolean equals(PureCollection<T> other) {
        if (other instanceof PureSet<?>) {
            @SuppressWarnings("unchecked")
            PureSet<T> setOther = (PureSet<T>) other;
            // Set equality ignores order.
            return elements.equals(setOther.getElements());
        }
        else {
            // With a non-set argument this hands over to the other collection's equals(Object),
            // which compares its backing list with this set and so returns false for the
            // collection types shown.
            return other.equals(this);
        }
    }

    /**
     * Creates a new set with an added element behind the last one.
     * @param element the element to add to the set
     * @return a new set with an element added to this set
     */
    public PureSet<T> with(T element) {
        PureSet<T> result = new PureSet<T>(this);
        // Adding an element already present leaves the copy equal to this set and keeps its
        // original position.
        result.elements.add(element);
        return result;
    }
    
    public PureSet<T> without(T element) {
        PureSet<T> result = new PureSet<T>(this);
        result.elements.remove(element);
        return result;
    }
    
    /**
     * Returns an arbitrary element from this set.
     * @return an arbitrary element, or null when empty.
     */
    public T pick() {
        if (elements.isEmpty()) {
            return null;
        }
        else {
            // Because the backing set keeps insertion order, this always returns the oldest
            // element still present.
            return elements.iterator().next();
        }
    }

    /**
     * Extend this set with the elements of another set.
     * @param other the set of elements to extend <code>this</code> with.
     * @return <code>this</code> set with elements of <code>other</code> added.
     * A new instance returned.
     */
    public <S extends T> PureSet<T> union(PureCollection<S> other) {
        PureSet<T> result = new PureSet<T>(this);
        // New elements are added after the existing ones; duplicates keep their first position.
        result.elements.addAll(other.getElements());
        return result;
    }
    
    /**
     * Perform the intersection operation with an argument set of elements.
     * @param other the set that is used for intersection with <code>this</code>
     * @return a new set with the elements that are in both sets
     */
    public <S extends T> PureSet<T> intersection(PureCollection<S> other) {
        PureSet<T> result = new PureSet<T>(this);
        // Keeps this set's order. Repeated elements in a list argument make no difference.
        result.elements.retainAll(other.getElements());
        return result;
    }
    
    /**
     * Remove all elements of the argument collection from this set.
     * @param other the elements to remove from <code>this</code>
     * @return a new set with the specified elements removed
     */
    public <S extends T> PureSet<T> difference(PureCollection<S> other) {
        PureSet<T> result = new PureSet<T>(this);
        // Removes every element found in other, however often it occurs there.
        result.elements.removeAll(other.getElements());
        return result;
    }
    
    /**
     * Collects only the elements that satisfy the specified predicate.
     * @param predicate the specified predicate
     * @return <code>this</code> set restricted to elements that satisfy the predicate
     */
    public <S extends T> PureSet<S> select(Predicate<T> predicate) {
        PureSet<S> result = new PureSet<S>();
        for (T element : elements) {
            if (predicate.apply(element)) {
                result.elements.add((S) element);
            }
        }
        return result;
    }
    
    /**
     * Collects only the elements that do <i>not</i> satisfy the specified predicate.
     * @param predicate the specified predicate
     * @return <code>this</code> set restricted to elements that do not satisfy the predicate
     */
    public <S extends T> PureSet<S> reject(Predicate<T> predicate) {
        PureSet<S> result = new PureSet<S>();
        for (T element : elements) {
            if (!predicate.apply(element)) {
                result.elements.add((S) element);
            }
        }
        return result;
    }
    
    /**
     * Collects the elements of this set, applies a function to each one, and produces
     * a new set containing the results.
     * @param function the function to apply to each elements
     * @return <code>this</code> set with a function applied to each element
     */
    public <S> PureSet<S> collect(Function<T, S> function) {
        PureSet<S> result = new PureSet<S>();
        for (T elem : elements) {
            // Results that are equal collapse into one, so the result may be smaller than this
            // set.
            result.elements.add(function.apply(elem));
        }
        return result;
    }
    
    /**
     * Collects the elements of this set, applies a function to each one, which is itself a collection,
     * and collates the results into one set.
     * @param function the function to apply to each elements
     * @return <code>this</code> set with a collection function applied to each element and collected
     */
    public <S> PureSet<S> collate(Function<T, PureSet<S>> function) {
        PureSet<S> result = new PureSet<S>();
        for (T elem : elements) {
            result.elements.addAll(function.apply(elem).elements);
        }
        return result;
    }
    
    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder();
        buffer.append(getElemType().getSimpleName());
        buffer.append('{');
        int count = elements.size();
        for (T elem : elements) {
            count--;
            buffer.append(elem.toString());
            if (count>0) {
                buffer.append(", ");
            }
        }
        buffer.append('}');
        return buffer.toString();
    }
    
}
