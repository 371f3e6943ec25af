// Stand-in for Google Play services tasks: results are ready at once.
package com.google.android.gms.tasks;

/**
 * The result of an operation, which here is always already finished.
 */
public abstract class Task<TResult> {

    /**
     * The result, or the failure thrown as the given exception type.
     */
    public abstract <X extends Throwable> TResult getResult(Class<X> exceptionType) throws X;
}
