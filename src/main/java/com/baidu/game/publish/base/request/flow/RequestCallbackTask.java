/*
 * Wraps one protocol request as a flow callback. When the flow posts start, the request runs
 * through a new RequestExecutor with the caller's ResultCallback. A posted error is instead
 * forwarded to that callback with null data.
 */
package com.baidu.game.publish.base.request.flow;

import android.content.Context;

import com.baidu.game.publish.base.ResultCallback;
import com.baidu.game.publish.base.network.ProtocolCoder;
import com.baidu.game.publish.base.network.RequestExecutor;

public class RequestCallbackTask<T> extends MainThreadCallback {
    private ProtocolCoder<T> request;
    private ResultCallback<T> callback;
    private RequestExecutor executor;
    public RequestCallbackTask(Context context, ProtocolCoder<T> request, ResultCallback<T> callback) {
        super(context);
        this.request = request;
        this.callback = callback;
    }

    /**
     * Runs on the main thread; executor is kept so cancel can abort this request.
     */
    @Override
    protected final void onStart(Context context) {
        executor = RequestExecutor.createInstance();
        executor.execute(request, callback);
    }

    @Override
    protected final void onError(Context context, int code, String message) {
        if (callback != null) {
            callback.onCallback(code, message, null);
        }
    }

    @Override
    protected final void onSuccess(Context context) {
        // nothing
    }

    /**
     * Does nothing before onStart has created the executor, and clears it after cancelling so a
     * repeat call does nothing.
     */
    @Override
    public final void cancel() {
        if (executor != null) {
            executor.cancel();
            executor = null;
        }
    }
    
}
