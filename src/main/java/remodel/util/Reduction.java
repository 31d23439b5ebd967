package remodel.util;

/**
 * A specific version for function type.
 * Intended for use in <code>reduce</code> operations.
 * The elements of the collection are the arguments of the function,
 * the function results are combined in application.
 */
public interface Reduction<T> {

    /**
     * Performs the function operation.
     * @param arg1 the first function argument
     * @param arg2 the second function argument
     * @return the function result
     */
    T apply(T arg1, T arg2);
    
}
