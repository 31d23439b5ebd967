package remodel.util;

/**
 * The type for predicates.
 * An interface type for the <i>apply</i> behaviour.
 * Intended to be used as an anonymous class for passing
 * the corresponding behaviour to internal iterators.
 * @param T predicate argument type. 
 */
public interface Predicate<T> {

    /**
     * The <i>apply</i> method.
     * @param arg the predicate argument
     * @return the predicate result
     */
    boolean apply(T arg);
    
}
