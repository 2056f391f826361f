package com.baidu.game.publish.base.operation;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.baidu.game.publish.base.BDGameSDKSetting;
import com.baidu.game.publish.base.IResponse;
import com.baidu.game.publish.base.PassportListener;
import com.baidu.game.publish.base.PlatformFacade;
import com.baidu.game.publish.base.ResultCode;
import com.baidu.game.publish.base.SessionCallback;
import com.baidu.game.publish.base.SessionManager;
import com.baidu.game.publish.base.utils.PublishLogger;
import com.baidu.game.publish.base.utils.StringUtils;

import org.json.JSONObject;

/**
 * the operation platform helper.
 */
public class OPHelper {
    
    /**
     * the build settings.
     *
     * @param settings the high-quality SDK initialization initialize the configuration information.
     *
     * @return
     */
    private static BDPlatformSettings buildSettings(BDGameSDKSetting settings) {
        BDPlatformSettings opSettings = new BDPlatformSettings();
        // Any mode other than ONLINE maps to SINGLE.
        BDPlatformSettings.GameMode mode =
            settings.getMode() == BDGameSDKSetting.SDKMode.ONLINE
                ? BDPlatformSettings.GameMode.ONLINE
                : BDPlatformSettings.GameMode.SINGLE;
        opSettings.setGameMode(mode);
        opSettings.setAppId(String.valueOf(settings.getAppID()));
        opSettings.setAppKey(settings.getAppKey());
        opSettings.setAdsEnabled(settings.isEnableAds());
        BDGameSDKSetting.Orientation orientation = settings.getOrientation();
        // Only PORTRAIT maps to portrait; every other orientation value maps to LANDSCAPE. A null
        // orientation throws here.
        switch (orientation) {
            case PORTRAIT:
                opSettings.setOrientation(BDPlatformSettings.PORTRAIT);
                break;
            default:
                opSettings.setOrientation(BDPlatformSettings.LANDSCAPE);
        }

        return opSettings;
    }

    /**
     * release operation sdk platform.
     */
    public static void release() {
        OPlatform.release();
    }

    /**
     * initialize operation sdk platform.
     *
     * @param context  the activity context.
     * @param settings the high-quality SDK initialization initialize the configuration information.
     * @param callback initialize response result.
     */
    public static void init(final Activity context, BDGameSDKSetting settings, final IResponse<Void> callback) {
        // The callback runs once init_state arrives; init succeeds only when init_state is 1.
        OPlatform.start(context, buildSettings(settings), InitCallback.create(context, settings, callback));
    }

    /**
     * login.
     *
     * @param context  the activity context.
     * @param callback login response callback.
     */
    public static void login(final Activity context, final IResponse<Void> callback) {
        // Installs the login callback in the single suspend-callback slot, replacing any earlier
        // one.
        setCallback(LoginCallback.create(context, callback));
    }

    /**
     * set application.
     *
     * @param application
     */
    public static void setApplication(Application application) {
        OPlatform.setApplication(application);
    }

    /**
     * sdk reset.
     *
     * @param context the activity context.
     */
    public static void reset(Context context) {
        // Clears the callback before release so that nothing is left to handle results after the
        // float window is gone.
        setCallback(null);
        release();
    }

    /**
     * show suspend window.
     *
     * @param context       the activity context.
     * @param loginCallback login response callback.
     */
    public static void showSuspendWindow(Context context, IResponse<Void> loginCallback) {
        // Goes to OperationCore.setCallback, which fetches window data only when an account is
        // ready and a user exists; if not, the callback is stored but never called.
        OPlatform.setCallback(SuspendWindowCallback.create(context, loginCallback));
    }

    /**
     * set  operation sdk callback.
     *
     * @param callback
     */
    public static void setCallback(IOPSDKCallBack callback) {
        OPlatform.setSuspendCallback(callback);
    }

    /**
     * load suspend  window.
     *
     * @param context the activity context.
     */
    public static void loadSuspendWindow(Context context) {
        // An authenticated user gets a LoginResponse with no caller callback that does not log
        // out on failure; anyone else gets no callback, so a failed show is never
        // retried.
        if (PlatformFacade.isAuthenticated(context)) {
            showSuspendWindow(context, LoginResponse.create(context));
        } else {
            showSuspendWindow(context, null);
        }
    }

    /**
     * load suspend  window with response callback.
     *
     * @param context       the activity context.
     * @param loginCallback login response callback.
     */
    public static void loadSuspendWindowWithCallback(Context context, final IResponse<Void> loginCallback) {
        if (PlatformFacade.isAuthenticated(context)) {
            PublishLogger.logNoticeWithTag("login", "synchronous load SuspendWindonw");
            showSuspendWindow(context, LoginResponse.createWithCallback(context, loginCallback));
        } else {
            PublishLogger.logNoticeWithTag("login", "asynchronous load SuspendWindonw");
            showSuspendWindow(context, null);
            if (loginCallback != null) {
                // With no login, the caller is still told of success with code 0 at once, without
                // waiting for the window.
                loginCallback.onResponse(
                    ResultCode.LOGIN_SUCCESS,
                    StringUtils.getStringSafe(context, "bdp_game_login_success"),
                    null);
            }
        }
    }

    /**
     * the session controller of operation platform.
     */
    public static class BDSessionController extends IOPSDKCallBack implements SessionCallback {
        
        /**
         * the session controller context.
         */
        private Context context;
        /**
         * the PassportListener.
         */
        private PassportListener listener;

        /**
         * the session controller context.
         * constructor
         *
         * @param context
         * @param listener
         */
        public BDSessionController(Context context, PassportListener listener) {
            this.context = context;
            this.listener = listener;
        }

        /**
         * A message that does not parse is ignored. Only state_code 1004 is acted on.
         */
        @Override
        public void onResult(String message) {
            int code = 0;
            try {
                JSONObject jo = new JSONObject(message);
                code = jo.getInt("state_code");
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            switch (code) {
                case 1004:
                    if (listener != null) {
                        listener.onSessionEvent(context, this);
                    }
                    break;
            }
        }

        @Override
        public void setActive(boolean isActive) {
            // Both branches pass through to BDProCallbackListener.removeListener, which has an
            // empty body, so this currently changes nothing.
            if (isActive) {
                OPlatform.removeCallback(this);
            } else {
                OPlatform.removeCallback(null);
            }
        }

        @Override
        public void close() {
            OPlatform.sendCloseBroadcast();
        }

        @Override
        public String getMessage() {
            return "OPlatform";
        }
    }

    /**
     * The suspend window callback for operation platform.
     */
    private static class SuspendWindowCallback extends IOPSDKCallBack {
        
        /**
         * the max retry count.
         */
        private static final int MAX_COUNT = 1;
        /**
         * the retry count.
         */
        private int retryCount = 0;

        /**
         * the context.
         */
        private Context context;
        /**
         * the call back.
         */
        private IResponse<Void> callback;

        /**
         * the constructor.
         *
         * @param context
         * @param callback
         */
        private SuspendWindowCallback(Context context, IResponse<Void> callback) {
            this.context = context;
            this.callback = callback;
        }

        /**
         * create a new instance.
         *
         * @param context
         * @param callback
         *
         * @return
         */
        public static SuspendWindowCallback create(Context context, IResponse<Void> callback) {
            return new SuspendWindowCallback(context, callback);
        }

        /**
         * retry.
         *
         * @param errorMessage
         */
        private void retry(String errorMessage) {
            // Count before checking: with MAX_COUNT 1 the first failure brings retryCount to 1 and
            // is retried once; the second failure is reported.
            retryCount++;
            if (canRetry()) {
                // Retrying runs the fetch again with this same instance, so retryCount carries
                // over.
                OPlatform.setCallback(this);
            } else {
                if (callback != null) {
                    callback.onResponse(-10, errorMessage, null);
                }

                // Runs on final failure even when there is no callback to report to.
                PlatformFacade.reportEvent(context, 46);
            }
        }

        /**
         * set suspend window show successful.
         */
        private void onSuccess() {
            PublishLogger.logNoticeWithTag("BDGameSDK", "ShowSuspendWindonw Success");
            if (callback != null) {
                callback.onResponse(0, null, null);
            }
        }

        /**
         * whether can retry.
         *
         * @return
         */
        private boolean canRetry() {
            // A null callback means nobody waits on the result, so a failure is never retried.
            if (callback == null) {
                return false;
            }

            return retryCount <= MAX_COUNT;
        }

        @Override
        public void onResult(String message) {
            boolean success = false;
            try {
                JSONObject jo = new JSONObject(message);
                int code = jo.getInt("state_code");
                // Only state_code 1021 counts as success; OperationCore.setCallback sends exactly
                // that code after the window data arrives.
                success = code == 1021;
            } catch (Exception e) {
                e.printStackTrace();
                //retry
                retry(StringUtils.getStringSafe(context, "bdp_game_login_suspend_window_fail"));
                return;
            }

            if (success) {
                onSuccess();
            } else {
                retry(StringUtils.getStringSafe(context, "bdp_game_login_suspend_window_fail"));
            }
        }
    }

    /**
     * The default response callback.
     */
    public static class LoginResponse implements IResponse<Void> {
        /**
         * the IResponse callback.
         */
        private IResponse<Void> callback;
        /**
         * the context.
         */
        private Context context;
        /**
         * if close on failure.
         */
        private boolean closeOnFailure = true;

        /**
         * the constructor.
         *
         * @param context
         * @param closeOnFailure
         * @param callback
         */
        private LoginResponse(Context context, boolean closeOnFailure, IResponse<Void> callback) {
            this.callback = callback;
            this.context = context;
            this.closeOnFailure = closeOnFailure;
        }

        /**
         * create login response with null callback.
         *
         * @param context
         *
         * @return
         */
        public static IResponse<Void> create(Context context) {
            // No caller callback and no logout on failure.
            return new LoginResponse(context, false, null);
        }

        /**
         * create login response with callback.
         *
         * @param context
         * @param callback
         *
         * @return
         */
        public static IResponse<Void> createWithCallback(Context context, IResponse<Void> callback) {
            // Failure logs out before the caller hears -21.
            return new LoginResponse(context, true, callback);
        }

        /**
         * notify success.
         */
        private void notifySuccess() {
            if (callback != null) {
                callback.onResponse(ResultCode.LOGIN_SUCCESS, StringUtils.getStringSafe(context, "bdp_game_login_success"), null);
            }
        }

        /**
         * notify failure.
         *
         * @param errorMsg
         */
        private void notifyFailure(String errorMsg) {
            if (closeOnFailure) {
                PlatformFacade.logout(context);
            }
            if (callback != null) {
                callback.onResponse(ResultCode.LOGIN_FAIL, errorMsg, null);
            }
        }

        @Override
        public void onResponse(int errorCode, String errorMsg, Void data) {
            // Only 0 counts as success; any other code is reported as -21, whatever the original
            // code was.
            if (errorCode == 0) {
                notifySuccess();
            } else {
                notifyFailure(errorMsg);
            }
        }
    }

    /**
     * the login callback.
     */
    private static class LoginCallback extends IOPSDKCallBack {
        
        /**
         * IResponse callback.
         */
        private IResponse<Void> callback;
        /**
         * activity.
         */
        private Activity activity;

        /**
         * constructor.
         *
         * @param context
         * @param callback
         */
        private LoginCallback(Activity context, IResponse<Void> callback) {
            this.activity = context;
            this.callback = callback;
        }

        /**
         * create login callback.
         *
         * @param context
         * @param callback
         *
         * @return
         */
        public static LoginCallback create(Activity context, IResponse<Void> callback) {
            return new LoginCallback(context, callback);
        }

        @Override
        public void onResult(String message) {
            int code = 0;
            try {
                JSONObject jo = new JSONObject(message);
                code = jo.getInt("state_code");
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            // 2005 starts an account switch; any other code is only logged.
            if (code == 2005) {
                PlatformFacade.changeAccount(activity, callback);
            } else {
                PublishLogger.logErrorWithTag("op sdk", "IOPSDKCallBack response code is : " + code);
            }
        }
    }

    /**
     * the init callback.
     */
    private static class InitCallback extends IOPSDKCallBack {
        
        /**
         * the IResponse callback.
         */
        private IResponse<Void> callback;
        /**
         * the context.
         */
        private Context context;
        /**
         * the BDGameSDKSetting.
         */
        private BDGameSDKSetting setting;

        /**
         * the constructor.
         *
         * @param context
         * @param setting
         * @param callback
         */
        private InitCallback(Context context, BDGameSDKSetting setting, IResponse<Void> callback) {
            this.setting = setting;
            this.callback = callback;
            this.context = context;
        }

        /**
         * create a init callback.
         *
         * @param context
         * @param setting
         * @param callback
         *
         * @return
         */
        public static InitCallback create(Context context, BDGameSDKSetting setting, IResponse<Void> callback) {
            return new InitCallback(context, setting, callback);
        }

        /**
         * init failed.
         */
        private void onInitFailed() {
            if (callback != null) {
                callback.onResponse(
                    ResultCode.INIT_FAIL,
                    StringUtils.getStringSafe(context, "bdp_game_init_fail"),
                    null);
            }
        }

        /**
         * init success.
         */
        private void onInitSuccess() {
            SessionManager.getInstance().startSession();
            if (callback != null) {
                callback.onResponse(
                    ResultCode.INIT_SUCCESS,
                    StringUtils.getStringSafe(context, "bdp_game_init_success"),
                    null);
            }
        }

        /**
         * apply settings.
         */
        private void applySettings() {
            PlatformFacade.initSdk(context, setting);
        }

        @Override
        public void onResult(String stateJson) {
            int code = 0;
            try {
                JSONObject jo = new JSONObject(stateJson);
                // Reads "init_state", the key that OperationCore.toStateJson writes; a missing key
                // or bad JSON counts as failure.
                code = jo.getInt("init_state");
            } catch (Exception e) {
                onInitFailed();
                return;
            }

            if (code != 1) {
                onInitFailed();
            } else {
                // The platform SDK is initialized before the session starts and before the caller
                // hears success.
                applySettings();
                onInitSuccess();
            }
        }
    }
}
