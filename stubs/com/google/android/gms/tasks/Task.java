/* Stand-in for Google sign-in of Google Play services (com.google.android.gms): only the members this project calls. Sign-in stand-in: the sign-in intent already carries an account derived from the package name and the requested options. */
package com.google.android.gms.tasks;

/**
 * An already finished task: it either holds a result or was cancelled.
 */
public class Task<T> {
    private final T result;
    private final boolean canceled;

    public Task(T result, boolean canceled) {
        this.result = result;
        this.canceled = canceled;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public <X extends Throwable> T getResult(Class<X> exceptionType) throws X {
        if (canceled) {
            // The Play Tasks API throws CancellationException here instead.
            throw new IllegalStateException("Task was cancelled");
        }
        return result;
    }
}
