package remodel.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

/**
 * The basic implementation of the collection behaviour for pure collections.
 * A mutable list type.
 * @param T the type of elements in this collection; type information does not need to exactly match.
 */
public class PureList<T> extends PureCollection<T> {

    private ArrayList<T> elements;
    
    protected ArrayList<T> getElements() {
        return elements;
    }

    public PureList() {
        elements = new ArrayList<T>();
    }

    public PureList(Class<?> elemType) {
        super(elemType);
        elements = new ArrayList<T>();
    }

    public PureList(T element) {
        // The element type is taken from the element's runtime class; a null element throws
        // NullPointerException.
        super(element.getClass());
        elements = new ArrayList<T>(Collections.singletonList(element));
    }

    public PureList(PureCollection<T> other) {
        // The element type is copied as it stands and may be null, unlike PureSet, which makes the
        // source infer it first.
        super(other.elemType);
        // A shallow copy: the new list has its own backing list but the same element objects.
        elements = new ArrayList<T>(other.getElements());
    }
    
    /**
     * Test for structural equivalence between this list and the specified collection.
     * @param other the specified collection
     * @return true when this list contains the same elements as the specified collection
     */
    public boolean equals(PureCollection<T> other) {
        // This is an overload, not an override of equals(Object), so which one runs depends on the
        // static type of the argument.
        if (other instanceof PureList<?>) {
            @SuppressWarnings("unchecked")
            PureList<T> listOther = (PureList<T>) other;
            return elements.equals(listOther.getElements());
        }
        else {
            // TODO this implementation assumes that both lists/sets are unique.
            //      If there are duplicates this equality check is wrong. 
            return other.getElements().equals(new HashSet<T>(elements));
        }
    }

    /**
     * Returns this list with an argument element added at the end, that is behind the last element.
     * @param element the specified element
     * @return a new list with an extra specified element as the new last element
     */
    public PureList<T> with(T element) {
        // A copy is changed and returned; this list is left as it was.
        PureList<T> result = new PureList<T>(this);
        result.elements.add(element);
        return result;
    }
    
    public PureList<T> without(T element) {
        PureList<T> result = new PureList<T>(this);
        // Removes only the first occurrence, so with a list [a, b, a], without(a) gives [b, a]. An
        // element that is not present gives an unchanged copy.
        result.elements.remove(element);
        return result;
    }
    
    /**
     * Returns the first element in this list.
     * @return the head of this list, or null if list is empty.
     */
    public T first() {
        if (elements.isEmpty()) {
            return null;
        }
        else {
            return elements.get(0);
        }
    }

    /**
     * Returns the list without the first element.
     * @return a <code>PureList</code> with the same elements as this, except for the first element.
     */
    public PureList<T> rest() {
        if (elements.isEmpty()) {
            // An empty list returns itself, not a copy, so a later add on the result also changes
            // this list.
            return this;
        }
        else {
            // Copies elements 1 to size-1 into a new list; for [a, b, c] the result is [b, c].
            PureList<T> result = new PureList<T>(this.elemType);
            result.elements.addAll(elements.subList(1, elements.size()));
            return result;
        }
    }
    
    /**
     * Extend this list with the elements of another list.
     * @param other the list to extend <code>this</code> with.
     * @return <code>this</code> list with elements of <code>other</code> appended.
     */
    public <S extends T> PureList<T> append(PureCollection<S> other) {
        PureList<T> result = new PureList<T>(this);  // copy!
        result.elements.addAll(other.getElements());
        return result;
    }
    
    /**
     * Collects only the elements that satisfy the specified predicate.
     * @param predicate the specified predicate
     * @return <code>this</code> set restricted to elements that satisfy the predicate
     */
    public <S extends T> PureList<S> select(Predicate<T> predicate) {
        // The result has no element type set, so its type is inferred from its own elements when
        // asked for.
        PureList<S> result = new PureList<S>();
        for (T element : elements) {
            if (predicate.apply(element)) {
                // This cast is unchecked and does nothing at runtime; S is not verified.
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
    public <S extends T> PureList<S> reject(Predicate<T> predicate) {
        PureList<S> result = new PureList<S>();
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
    public <S> PureList<S> collect(Function<T, S> function) {
        PureList<S> result = new PureList<S>();
        for (T elem : elements) {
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
    public <S> PureList<S> collate(Function<T, PureList<S>> function) {
        PureList<S> result = new PureList<S>();
        for (T elem : elements) {
            // All results are appended in order and duplicates are kept; a function returning null
            // throws NullPointerException.
            result.elements.addAll(function.apply(elem).elements);
        }
        return result;
    }
    
    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder();
        // Calls getElemType, which infers the element type and caches it on this list.
        buffer.append(getElemType().getSimpleName());
        buffer.append('[');
        int count = elements.size();
        for (T elem : elements) {
            count--;
            // A null element throws NullPointerException here.
            buffer.append(elem.toString());
            if (count>0) {
                buffer.append(", ");
            }
        }
        buffer.append(']');
        return buffer.toString();
    }

}
