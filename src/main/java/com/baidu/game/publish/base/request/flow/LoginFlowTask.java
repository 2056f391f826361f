/*
 * Makes sure an initialized session and guest configuration exist before a caller's work starts,
 * then signals the outcome through a MainThreadCallback. When the session is empty, start moves to
 * a worker thread that runs the init request with retries and then the guest config request. Each
 * request goes through a fresh RequestExecutor kept as currentRequest so cancel can abort it. The
 * cancelled flag and currentRequest are guarded by the object's lock.
 */
package com.baidu.game.publish.base.request.flow;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.game.publish.base.network.ProtocolContext;
import com.baidu.game.publish.base.network.RequestExecutor;
import com.baidu.game.publish.base.init.GuestConfigRequest;
import com.baidu.game.publish.base.init.InitRequest;
import com.baidu.game.publish.base.utils.ResourceUtils;

public class LoginFlowTask implements Cancellable {
    private Context context;
    private MainThreadCallback callback;
    private RequestExecutor currentRequest;
    private boolean cancelled = false;
    
    public LoginFlowTask(Context context, MainThreadCallback callback) {
        this.context = context;
        this.callback = callback;
    }
    
    private void reportError(int code, String message) {
        callback.postError(code, message);
    }
    
    private void reportStart() {
        callback.postStart();
    }
    
    private void reportSuccess() {
        callback.postSuccess();
    }
    
    private void reportComplete(){
    	callback.postComplete();
    }
    
    /**
     * 检测session的可用性
     * @return boolean
     */
    private boolean checkSession() {
        // A missing app key fails at once with the localized init-failure text, without any
        // network call.
        if (TextUtils.isEmpty(ProtocolContext.getInstance().getAppKey())) {
            reportError(Integer.MIN_VALUE, context.getString(ResourceUtils.getStringId(context, "bdp_game_init_fail")));
            return false;
        }
        boolean retryable = true;
        int count = 0;
        boolean redirected = false;
        // Tries the init request at most four times: the first attempt plus up to three retries.
        while (retryable && count <= 3) {
            InitRequest request;
            // A fresh executor per attempt replaces currentRequest, so cancel targets the attempt
            // in flight.
            RequestExecutor executor = newExecutor();
            request = InitRequest.newInstance(context, redirected);
            executor.doRequest(request, null);
            // The result is read right after doRequest returns. A cancel during the call ends the
            // flow with no error reported.
            if (isCancelled()) {
                return false;
            }
            // The redirect flag from this attempt is passed into the next InitRequest.
            redirected = request.isRedirected();
            int resultCode = request.getResultCode();
            if (resultCode == 0) {
                break;
            }
            // A request that is not retryable means retrying is pointless, so the error is
            // reported at once.
            retryable = request.isRetryable();
            if (!retryable) {
                reportError(resultCode, request.getResultDesc());
                return false;
            }
            // Attempts run with count 0, 1, 2 and 3. After the fourth failure count becomes 4, so
            // the error is reported here and the while condition never ends the loop on its own.
            if (++count > 3) {
                reportError(resultCode, request.getResultDesc());
                return false;
            }
        }
        return true;
    }
    
    private synchronized boolean isCancelled() {
        return cancelled;
    }
    
    /**
     * 执行 GuestConfigRequest 请求
     * @return boolean
     */
    private boolean fetchConfig() {
        RequestExecutor executor = newExecutor();
        GuestConfigRequest request = GuestConfigRequest.newInstance(context);
        executor.doRequest(request, null);
        if (isCancelled()) {
            return false;
        }
        int resultCode = request.getResultCode();
        if (resultCode == 0) {
            return true;
        } else {
            reportError(resultCode, request.getResultDesc());
            return false;
        }
    }
    
    /**
     * Synchronized with cancel, so a cancel racing a new attempt either aborts the new executor or
     * sets the flag checked after the request.
     */
    private synchronized RequestExecutor newExecutor() {
        currentRequest = RequestExecutor.createInstance();
        return currentRequest;
    }
    
    /**
     * 开始初始化flow的获取
     */
    public void start() {
        // Checked on the caller's thread; the worker checks again because the session may have
        // been filled between submit and run.
        if (ProtocolContext.getInstance().isSessionEmpty()) {
            RequestExecutor.getWorkerExecutor().submit(new Runnable() {

                @Override
                public void run() {
                    if (isCancelled()) {
                        return;
                    }
                    if (ProtocolContext.getInstance().isSessionEmpty()) {
                        if (checkSession()) {
                            if (fetchConfig()) {
                                // Success is posted before start and the main-thread handler runs
                                // posts in order, so onSuccess runs before onStart.
                                reportSuccess();
                                reportStart();
                            }    
                        }
                    } else {
                        reportStart();
                    }
                    
                }
            });
        }else {
        	// With a session already present, onComplete and then onStart are posted from the
        	// caller's thread, with no request made.
        	reportComplete();
        	reportStart();
        }
    }

    /**
     * Stops the worker at its next check, aborts the executor currently in flight, and cancels the
     * callback as well.
     */
    @Override
    public synchronized void cancel() {
        cancelled = true;
        if (currentRequest != null) {
            currentRequest.cancel();
        }
        if (callback != null) {
            callback.cancel();
        }
    }

}
