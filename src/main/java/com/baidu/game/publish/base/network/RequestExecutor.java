/*
 * Sends protocol requests as HTTP POST bodies and reports results through each request's coder and
 * a callback. execute is called on the main thread and queues doRequest on a cached pool, with the
 * callback wrapped for the main thread. For coders with encryption type 4 while no session exists,
 * it first runs an init request with retries and then a guest config request, both on a worker
 * pool. doRequest and the static setup helpers must run off the main thread. Every instance is new
 * and holds only a cancel flag that doRequest checks.
 */
package com.baidu.game.publish.base.network;

import android.content.Context;
import android.os.Looper;

import com.baidu.game.publish.base.MainThreadCallback;
import com.baidu.game.publish.base.ResultCallback;
import com.baidu.game.publish.base.ResultCode;
import com.baidu.game.publish.base.request.flow.Cancellable;
import com.baidu.game.publish.base.protocol.keys.ThreadPool;
import com.baidu.game.publish.base.init.GuestConfigRequest;
import com.baidu.game.publish.base.init.InitRequest;
import com.baidu.game.publish.base.utils.NetworkUtils;
import com.baidu.game.publish.base.utils.PublishLogger;
import com.baidu.game.publish.base.utils.StringUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Network execute procedures.
 */
public class RequestExecutor implements Cancellable {
    /**
     * Set by cancel and read twice in doRequest, before the body is sent and after the response is
     * read; executeSync does not check it.
     */
    private boolean cancelled = false;

    /**
     * Shared by all instances; runs the doRequest calls queued by runAsync.
     */
    private static ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Runs the session setup steps from execute, apart from the request pool.
     */
    private static ExecutorService workerExecutor = ThreadPool.newPool();

    /**
     * A callback that does nothing, for callers that must pass one but need no result.
     */
    public static ResultCallback emptyCallback = new ResultCallback() {

        @Override
        public void onCallback(int resultCode, String resultDesc, Object data) {
        }
    };

    private RequestExecutor() {
    }

    public static ExecutorService getExecutor() {
        return executor;
    }

    public static ExecutorService getWorkerExecutor() {
        return workerExecutor;
    }

    /**
     * Synchronized, yet returns a fresh instance on each call, as createInstance does.
     */
    private static synchronized RequestExecutor obtainInstance() {
        return createInstance();
    }

    public static RequestExecutor createInstance() {
        return new RequestExecutor();
    }

    private void disconnect(HttpURLConnection conn) {
        if (conn != null) {
            conn.disconnect();
        }
    }

    /**
     * Integer.MIN_VALUE marks failures that are not network errors, such as unexpected exceptions.
     */
    private <T> void reportError(ProtocolCoder<T> coder, ResultCallback<T> callback, String msg) {
        coder.setResult(Integer.MIN_VALUE, msg);
        coder.notifyCallback(callback);
    }

    /**
     * Any IOException, including a timeout, is reported as RESULT_NET_ERROR with the coder's own
     * wording of "connect error".
     */
    private <T> void onConnectError(ProtocolCoder<T> coder, ResultCallback<T> callback) {
        String message = coder.getDataErrorMessage("connect error");
        coder.setResult(ResultCode.RESULT_NET_ERROR, message);
        coder.notifyCallback(callback);
    }

    /**
     * Wraps the callback for the main thread itself, so callers pass the raw callback. If submit
     * throws, the error is only printed and no callback arrives.
     */
    private <T> void runAsync(final ProtocolCoder<T> coder, final ResultCallback<T> callback) {
        final ResultCallback<T> wrapped = MainThreadCallback.wrap(callback);
        try {
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    doRequest(coder, wrapped);
                }
            });
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }

    public <T> void execute(final ProtocolCoder<T> coder, final ResultCallback<T> callback) {
        // Guards the one entry point meant for the main thread; doRequest has the opposite guard.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new RuntimeException("This thread(non_ui) forbids invoke.");
        }
        boolean sessionEmpty = ProtocolContext.getInstance().isSessionEmpty();
        // Only coders with encryption type 4 need a session; for other types the session state is
        // ignored.
        boolean selfAuthSession = coder.getEncryptType() == 4;
        boolean shouldAuthSession = false;
        if (selfAuthSession) {
            shouldAuthSession = sessionEmpty;
        }

        if (shouldAuthSession) {
            getWorkerExecutor().submit(new Runnable() {
                @Override
                public void run() {
                    // Checked again on the worker, since the session may have been set up between
                    // the main-thread check and this run.
                    if (ProtocolContext.getInstance().isSessionEmpty()) {
                        // Failures from session setup are delivered on the main thread, as the
                        // request's own result is.
                        ResultCallback<T> onMain = MainThreadCallback.wrap(callback);
                        // The guest config request runs only after init succeeds, and the original
                        // request is sent only after both succeed. A failure in either goes to the
                        // main-thread callback, except the silent empty-app-key case, and the
                        // request is then dropped.
                        if (requestWithRetry(coder.getAppContext(), onMain)) {
                            if (requestOnce(coder.getAppContext(), onMain)) {
                                runAsync(coder, callback);
                            }
                        }
                    } else {
                        runAsync(coder, callback);
                    }
                }
            });
        } else {
            runAsync(coder, callback);
        }
    }

    /**
     * Sends the init request up to four times (first try plus three retries), passing each
     * response's redirect flag into the next; returns false without a callback when the app key is
     * empty.
     */
    public static <T> boolean requestWithRetry(Context context, ResultCallback<T> callback) {
        ProtocolContext protocolContext = ProtocolContext.getInstance();
        boolean continueRetry = true;
        int retryTime = 0;
        boolean redirected = false;
        String appKey = protocolContext.getAppKey();
        // An empty app key ends setup with no callback, so execute's caller gets no result.
        if (StringUtils.isEmpty(appKey)) {
            return false;
        }
        // retryTime counts failed attempts. Tries run at 0, 1, 2 and 3, and the fourth retryable
        // failure raises it to 4 and reports that error.
        while (continueRetry && retryTime <= 3) {
            RequestExecutor requester = RequestExecutor.obtainInstance();
            InitRequest request = InitRequest.newInstance(context, redirected);
            // No callback is bound; the outcome is read afterwards from the request's result code
            // and description.
            requester.doRequest(request, null);
            // Carried into the next attempt's InitRequest.
            redirected = request.isRedirected();
            int errCode = request.getResultCode();
            if (errCode == 0) {
                return true;
            }
            // isRetryable() decides whether another attempt is allowed; when it says no, the last
            // error goes to the callback.
            continueRetry = request.isRetryable();
            if (!continueRetry) {
                callback.onCallback(errCode, request.getResultDesc(), null);
                return false;
            }
            retryTime++;
            if (retryTime > 3) {
                callback.onCallback(errCode, request.getResultDesc(), null);
                return false;
            }
        }
        return true;
    }

    /**
     * Sends the guest config request once and checks its result.
     */
    public static <T> boolean requestOnce(Context context, ResultCallback<T> callback) {
        RequestExecutor requester = RequestExecutor.obtainInstance();
        ProtocolCoder request = GuestConfigRequest.newInstance(context);
        // As in requestWithRetry, the result is read back from the request, and only a non-zero
        // code reaches the callback.
        requester.doRequest(request, null);
        int errCode = request.getResultCode();
        if (errCode == 0) {
            return true;
        }
        callback.onCallback(errCode, request.getResultDesc(), null);
        return false;
    }

    /**
     * Sends the same POST as doRequest on the calling thread, with no thread check, callback
     * binding or cancel checks. On a 2xx reply it calls onReceive but does not notify; on other
     * statuses it only sets the result.
     */
    public <T> void executeSync(final ProtocolCoder<T> coder, final ResultCallback<T> callback) {
        PublishLogger.logWarn("REQUEST URL: " + coder.resolvePath() + "  REQUEST ACT: " + coder.getActionCode() + " START");
        if (!NetworkUtils.isNetworkAvailable(coder.getAppContext())) {
            PublishLogger.logInfo("REQUEST ACT: " + coder.getActionCode() + " Network Not Avaliable");
            String message = coder.getDataErrorMessage("Net not connected.");
            coder.setResult(ResultCode.RESULT_NET_ERROR, message);
            coder.notifyCallback(callback);
            return;
        }
        HttpURLConnection conn = null;
        boolean timeout = false;
        try {
            conn = NetworkUtils.openConnection(coder.getAppContext(), new URL(coder.resolvePath()));
            conn.setRequestMethod("POST");
            byte[] data = coder.buildRequestBytes();
            if (data == null || data.length == 0) {
                String msg = coder.getErrorMessage("encode error");
                coder.setResult(Integer.MIN_VALUE, msg);
                coder.notifyCallback(callback);
                return;
            }
            coder.prepareConnection(conn);
            OutputStream output = new BufferedOutputStream(conn.getOutputStream());
            output.write(data);
            output.flush();
            output.close();
            final int resultCode = conn.getResponseCode();
            if (resultCode >= 200 && resultCode < 300) {
                ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
                int len = 0;
                byte[] buf = new byte[512];
                InputStream in = conn.getInputStream();
                while ((len = in.read(buf)) != -1) {
                    byteOut.write(buf, 0, len);
                }
                byte[] responseData = byteOut.toByteArray();
                byteOut.flush();
                byteOut.close();
                coder.onReceive(responseData);
            } else {
                PublishLogger.logInfo("REQUEST ACT: " + coder.getActionCode() + " HTTP ERR: " + resultCode);
                String message = coder.getDataErrorMessage("http %d", resultCode);
                coder.setResult(ResultCode.RESULT_NET_ERROR, message);
            }
        } catch (IOException e) {
            PublishLogger.logWarnWithTag(RequestExecutor.class.getSimpleName(), e.toString());
            onConnectError(coder, callback);
            e.printStackTrace();
            timeout = e instanceof SocketTimeoutException;
        } catch (Exception e) {
            PublishLogger.logWarnWithTag(RequestExecutor.class.getSimpleName(), e.toString());
            reportError(coder, callback, e.getMessage());
            e.printStackTrace();
        } finally {
            disconnect(conn);
        }
    }

    /**
     * @param coder    指定交结果包的协议（将请求数据和应答数据放在一起了）
     * @param callback 请求返回值处理回调，若不需要，可为null
     */
    public <T> void doRequest(final ProtocolCoder<T> coder, final ResultCallback<T> callback) {
        // Network I/O here is synchronous, so the main thread is refused.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new RuntimeException("This thread(ui) forbids invoke.");
        }
        // The callback is bound to the coder before any result is produced.
        coder.bindCallback(callback);
        PublishLogger.logWarn("REQUEST URL: " + coder.resolvePath() + "  REQUEST ACT: " + coder.getActionCode() + " START");
        // 判断网络
        if (!NetworkUtils.isNetworkAvailable(coder.getAppContext())) {
            // Without a network no connection is opened; the coder gets RESULT_NET_ERROR and the
            // callback is notified at once.
            PublishLogger.logInfo("REQUEST ACT: " + coder.getActionCode() + " Network Not Avaliable");
            String message = coder.getDataErrorMessage("Net not connected.");
            coder.setResult(ResultCode.RESULT_NET_ERROR, message);
            coder.notifyCallback(callback);
            return;
        }
        HttpURLConnection conn = null;
        boolean timeout = false;
        // Every early return below, for an encode error or a cancel, is inside this try, so
        // finally still disconnects.
        try {
            conn = NetworkUtils.openConnection(coder.getAppContext(), new URL(coder.resolvePath()));
            conn.setRequestMethod("POST");
            byte[] data = coder.buildRequestBytes();
            if (data == null || data.length == 0) {
                String msg = coder.getErrorMessage("encode error");
                coder.setResult(Integer.MIN_VALUE, msg);
                coder.notifyCallback(callback);
                return;
            }
            coder.prepareConnection(conn);
            // 发送客户端消息
            if (cancelled) {
                coder.cancelCallback(callback);
                return;
            }
            // The whole body is written and the stream closed before getResponseCode waits for the
            // reply.
            OutputStream output = new BufferedOutputStream(conn.getOutputStream());
            output.write(data);
            output.flush();
            output.close();
            final int resultCode = conn.getResponseCode();
            // Any status from 200 to 299 counts as success. A 404, for example, becomes
            // RESULT_NET_ERROR with the coder's wording of "http 404".
            if (resultCode >= 200 && resultCode < 300) {
                ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
                int len = 0;
                byte[] buf = new byte[512];
                InputStream in = conn.getInputStream();
                // The body is read fully into memory in 512-byte chunks before the coder sees it.
                while ((len = in.read(buf)) != -1) {
                    byteOut.write(buf, 0, len);
                }
                byte[] responseData = byteOut.toByteArray();
                byteOut.flush();
                byteOut.close();
                // A cancel that arrives while the response is read still stops onReceive and the
                // normal notify.
                if (cancelled) {
                    coder.cancelCallback(callback);
                    return;
                }
                coder.onReceive(responseData);
                // When enabled is set, notifying after onReceive is left to the coder.
                if (!coder.enabled) {
                    coder.notifyCallback(callback);
                }
            } else {
                PublishLogger.logInfo("REQUEST ACT: " + coder.getActionCode() + " HTTP ERR: " + resultCode);
                String message = coder.getDataErrorMessage("http %d", resultCode);
                coder.setResult(ResultCode.RESULT_NET_ERROR, message);
                coder.notifyCallback(callback);
            }
        } catch (IOException e) {
            // SocketTimeoutException is an IOException, so a timeout is reported like any connect
            // error.
            PublishLogger.logWarnWithTag(RequestExecutor.class.getSimpleName(), e.toString());
            onConnectError(coder, callback);
            e.printStackTrace();
            timeout = e instanceof SocketTimeoutException;
        } catch (Exception e) {
            // Other exceptions, including runtime ones from the coder, report Integer.MIN_VALUE
            // with the exception's message.
            PublishLogger.logWarnWithTag(RequestExecutor.class.getSimpleName(), e.toString());
            reportError(coder, callback, e.getMessage());
            e.printStackTrace();
        } finally {
            disconnect(conn);
        }
    }

    /**
     * Only sets the flag; a request already past the last check in doRequest completes normally.
     */
    @Override
    public void cancel() {
        cancelled = true;
    }
}
