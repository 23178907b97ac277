// Stand-in for Google Play Games Services v2 (sign-in is not rebuilt here): only what GoogleAuthV2Helper calls.
package com.google.android.gms.tasks;

import java.util.concurrent.CancellationException;

/**
 * Complete when made: a listener is called as soon as it is added.
 */
public class Task<TResult> {
    private final TResult result;
    private final Exception exception;
    private final boolean canceled;

    public Task(TResult result, Exception exception, boolean canceled) {
        this.result = result;
        this.exception = exception;
        this.canceled = canceled;
    }

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        listener.onComplete(this);
        return this;
    }

    public boolean isSuccessful() {
        return !canceled && exception == null;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public TResult getResult() {
        return result;
    }

    /**
     * Throws CancellationException for a cancelled task, the exception the task failed with when it
     * is of that type, RuntimeExecutionException for any other; otherwise the result.
     */
    public <X extends Throwable> TResult getResult(Class<X> exceptionType) throws X {
        if (canceled) {
            throw new CancellationException();
        }
        if (exceptionType.isInstance(exception)) {
            throw exceptionType.cast(exception);
        }
        if (exception != null) {
            throw new RuntimeExecutionException(exception);
        }
        return result;
    }

    public Exception getException() {
        return exception;
    }
}
