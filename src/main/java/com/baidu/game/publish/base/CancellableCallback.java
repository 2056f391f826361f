/*
 * Wraps a ResultCallback so that results stop reaching it once cancel has been called, and so that
 * its exceptions are printed instead of reaching the caller.
 */
package com.baidu.game.publish.base;

public class CancellableCallback<T> implements ResultCallback<T> {

    private boolean cancelled = false;

    private ResultCallback<T> delegate;

    private CancellableCallback(ResultCallback<T> callback) {
        delegate = callback;
    }

    public static <T> CancellableCallback<T> wrap(ResultCallback<T> callback) {
        return new CancellableCallback<T>(callback);
    }

    /**
     * Returns the wrapper itself, so it can still go where a ResultCallback is expected while
     * later results are dropped.
     */
    public ResultCallback<T> cancel() {
        cancelled = true;
        return this;
    }

    @Override
    public void onCallback(int resultCode, String statusMessage, T data) {
        if (!cancelled && delegate != null) {
            try {
                delegate.onCallback(resultCode, statusMessage, data);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
