package remodel.util;

/**
 * The type for functions.
 * An interface type for the <i>apply</i> behaviour.
 * Intended to be used as an anonymous class for passing
 * the corresponding behaviour to internal iterators.
 * @param T function argument type.
 * @param S function result type. 
 */
public interface Function<T, S> {

    /**
     * The <i>apply</i> method.
     * @param arg the function argument
     * @return the function result
     */
    S apply(T arg);
    
}
