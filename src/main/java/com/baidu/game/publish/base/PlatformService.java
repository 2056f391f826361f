/*
 * Acts as one facade for the publish SDK: it sets up shared configuration and reporting, answers
 * account queries from the current login user, and checks and starts login, payment, sharing,
 * authentication and binding flows. Most flows build an intent for AssistActivity carrying an
 * action code or flags, register an AssistResultHandler naming the screen to open and the caller's
 * callback, then start AssistActivity. Settings from initSdk go into static Constant and
 * ProtocolContext fields, so they hold for the whole process. getSupportSchemes, and getUserInfo
 * when given a null context, read the context stored by initSdk, so initSdk must run first.
 */
package com.baidu.game.publish.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.game.publish.base.account.LoginStateListener;
import com.baidu.game.publish.base.account.AccountLoginManager;
import com.baidu.game.publish.base.account.AccountManager;
import com.baidu.game.publish.base.account.BDPlatformUser;
import com.baidu.game.publish.base.account.LoginUser;
import com.baidu.game.publish.base.account.task.AccountTasks;
import com.baidu.game.publish.base.payment.model.PayOrderInfo;
import com.baidu.game.publish.base.network.ChannelManager;
import com.baidu.game.publish.base.network.ProtocolContext;
import com.baidu.game.publish.base.share.ShareActivity;
import com.baidu.game.publish.base.share.ShareMediaBase;
import com.baidu.game.publish.base.event.PerformanceTag;
import com.baidu.game.publish.base.event.StatManager;
import com.baidu.game.publish.base.event.TagReporter;
import com.baidu.game.publish.base.utils.BdpPreferences;
import com.baidu.game.publish.base.utils.JsonUtils;
import com.baidu.game.publish.base.utils.PublishLogger;
import com.baidu.game.publish.base.utils.ToastUtils;
import com.baidu.game.publish.base.widget.AuthenticateActivity;
import com.baidu.game.publish.base.widget.BindPhoneActivity;
import com.baidu.game.publish.base.widget.CashierDeskActivity;
import com.baidu.game.publish.base.widget.LoginActivity;
import com.baidu.game.publish.base.widget.VisitorBindActivity;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Built lazily through the holder idiom, so the instance is created on the first getInstance call
 * and the JVM's class initialisation makes that happen only once.
 */
public final class PlatformService {
    private Context appContext;
    /**
     * When set, changeAccount sends results with code 0 here instead of to the caller's callback.
     */
    private ResultCallback<Void> accountSwitchCallback;

    protected static PlatformService getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Static cache for the provider; after the first getPublishFunction call it is never null, so
     * the reflective lookup is not retried.
     */
    private static PlatformProvider platformFunc;

    private static class SingletonHolder {
        static final PlatformService INSTANCE = new PlatformService();
    }

    public void exit(Activity activity, BDExitListener listener) {
        getPublishFunction().showExitDialog(activity, listener);
    }

    // Uses the bundled publish implementation when present, otherwise the default one.
    private PlatformProvider getPublishFunction() {
        if (platformFunc != null) {
            return platformFunc;
        }
        try {
            // Creates the class by name through its no-argument constructor; a missing class, an
            // inaccessible constructor or a wrong type is caught, logged and leaves the field
            // null.
            platformFunc = (PlatformProvider) Class.forName("com.baidu.game.publish.DefaultSDKCallback").newInstance();
        } catch (Exception e) {
            PublishLogger.logError("initPublishFunc failed" + e.toString());
            e.printStackTrace();
        }
        if (platformFunc == null) {
            platformFunc = new DefaultPublishFunc();
        }
        return platformFunc;
    }

    /**
     * Action code 1 with ConcertActivity as the target; the callback is notified at most once,
     * when a result with data comes back.
     */
    protected void startChangeAccount(Activity activity, ResultCallback<Void> callback){
        Intent intent = new Intent(activity, AssistActivity.class);
        intent.putExtra("intent_key_action", 1);
        AssistActivity.setPendingCallback(new AssistResultHandler(callback, ConcertActivity.class));
        activity.startActivity(intent);
    }

    /**
     * Ignores its argument; the answer comes only from the shared publish configuration flag.
     */
    protected boolean isReady(Context appContext) {
        return PublishConfig.getInstance().getLoginRelayOnOPSDK();
    }

    protected void init(Application application) {
        // Loads reflected constants first, then starts crash reporting, then passes the
        // application to the provider, creating the provider on first use.
        Constant.loadReflectedConfig();
        CrashReporter.getInstance().init(application);
        getPublishFunction().initApplication(application);
    }

    protected void release(Context appContext) {
        // Clears account state, login launch state, tag reporting and the retry counter; initSdk
        // later resets launch state again and resumes tag reporting.
        AccountManager.getInstance().reset(appContext);
        LoginActivity.resetLaunchState();
        TagReporter.stop();
        Constant.resetRetryCount();
    }

    protected void reportEvent(Context appContext, int id) {
        TagReporter.report(appContext, PerformanceTag.create(id));
    }

    protected void reportEventJson(Context appContext, JSONObject json) {
        // Uses the fixed tag id 72 with the given JSON attached as its extension.
        TagReporter.report(appContext, PerformanceTag.create(72).setExtend(json));
    }

    protected void initSdk(
            Context appContext,
            BDPlatformSetting sdkSetting) {
        PublishLogger.logNoticeWithTag("GameService", "Uidprefertype = " + sdkSetting.getGameType());

        // Kept so that getUserInfo and getSupportSchemes can work without a context argument; until
        // initSdk runs it stays null.
        this.appContext = appContext;
        // Only logs denied permissions; initialisation goes on whether or not they are granted.
        checkPermissions(appContext);
        ProtocolContext.getInstance().setChannelId(sdkSetting.getChannelId());
        ProtocolContext.getInstance().setPackageName(appContext.getPackageName());
        ProtocolContext.getInstance().setMode(sdkSetting.getGameType());
        // These static fields are process-wide, so a second initSdk call overwrites the first
        // call's settings for every user of Constant.
        Constant.domainMode = sdkSetting.getDomain();
        Constant.sdkMode = sdkSetting.getMode();
        PublishLogger.logInfo("The status is: " + (Constant.domainMode == BDPlatformSetting.PlatformDomain.DOMAIN_DEBUG ? "debug" : "online"));
        Constant.screenOrientation = sdkSetting.getScreenType();

        // Clears per-session values so that a re-initialisation does not reuse URLs, the game's
        // version or an old login launch state.
        Constant.resetCallUrls();
        Constant.cpVersion = null;
        LoginActivity.resetLaunchState();
        TagReporter.resume(appContext);

        PublishLogger.logInfo("Version: " + getVersion());

        // Same fixed version string that getVersion returns.
        StringBuffer appver = new StringBuffer().append("1.0.1");

        // The channel is read afresh through getChannel on each initSdk call.
        StatManager.getInstance(appContext).init(getChannel(appContext), Constant.buildId, appver.toString());

        StatManager.getInstance(appContext).recordEvent("bdp_game_start");

        new Handler(Looper.getMainLooper());

        // The provider's result is only logged; the game is not told whether this step succeeded.
        getPublishFunction().initAfterBase(appContext, new ResultCallback<Void>() {
            @Override
            public void onCallback(int resultCode, String resultDesc, Void extData) {
                PublishLogger.logNotice("Publish init Func Result: " + resultCode + " " + resultDesc);
            }
        });


    }

    protected String getVersion() {
        return "1.0.1";
    }

    protected String getChannel(Context appContext) {
        // A new manager is made and initialised on every call; nothing is cached between calls.
        ChannelManager manager = new ChannelManager();
        manager.initChannel(appContext);
        return manager.getChannel(appContext);
    }

    protected void setAutoLogin(Context appContext, boolean autoLogin) {
        AccountManager.setAutoLoginEnabled(appContext, autoLogin);
    }

    protected String getUserId() {
        // Null when no user is logged in; the same holds for the token, name and account getters
        // below.
        String userId = null;
        LoginUser loginUser = AccountManager.getInstance().getCurrentUser();
        if (loginUser != null) {
            userId = loginUser.getUid();
        }
        return userId;
    }

    protected String getAccessToken() {
        String accessToken = null;
        LoginUser loginUser = AccountManager.getInstance().getCurrentUser();
        if (loginUser != null) {
            accessToken = loginUser.getAccessToken();
        }
        return accessToken;
    }

    protected BDPlatformUser getUserInfo(Context appContext) {
        // A null context falls back to the one stored by initSdk, which is null until initSdk has
        // run.
        if (appContext == null) {
            appContext = this.appContext;
        }
        BDPlatformUser userInfo = null;
        LoginUser loginUser = AccountManager.getInstance().getCurrentUser();
        if (loginUser != null) {
            userInfo = loginUser.toBdpUser(appContext.getApplicationContext());
        }
        return userInfo;
    }

    protected boolean removeUser(Context appContext) {
        return AccountTasks.removeUser(appContext);
    }

    public String getSupportSchemes(Context context) {

        // Reads with the stored context and ignores the parameter; a null result becomes an empty
        // string, so callers never get null.
        String schemes = BdpPreferences.getSupportSchemeData(appContext);
        if (schemes == null) {
            schemes = "";
        }

        return schemes;

    }

    protected String getUserName(Context appContext) {
        String userName = null;
        LoginUser loginUser = AccountManager.getInstance().getCurrentUser();
        if (loginUser != null) {
            userName = loginUser.getUserName();
        }
        return userName;
    }

    protected com.baidu.game.publish.base.account.AccountInfo getUserAccount(
            Context appContext) {
        com.baidu.game.publish.base.account.AccountInfo account = null;
        LoginUser loginUser = AccountManager.getInstance().getCurrentUser();
        if (loginUser != null) {
            account = loginUser.toAccountInfo();
        }
        return account;
    }

    public void checkGooglePay(Activity activity, ResultCallback<PayOrderInfo> callback) {
        // Action code 7 launches the Google Play check through ConcertActivity.
        PublishLogger.logNotice("BDPlatformSDKHolder.GooglePlayCheckActivity");
        Intent intent = new Intent(activity, AssistActivity.class);
        intent.putExtra("intent_key_action", 7);
        AssistActivity.setPendingCallback(new AssistResultHandler(callback, ConcertActivity.class));
        activity.startActivity(intent);
    }

    public void onPayOrderInfo(Activity activity, ResultCallback<PayOrderInfo> callback) {
        // Hands the request straight to the provider chosen by getPublishFunction.
        getPublishFunction().onPayOrderInfo(activity, callback);
    }

    protected void startLoginLocal(Context context, ResultCallback<Void> callback) {
        Intent intent = new Intent(context, AssistActivity.class);
        // Action code 4 is the local login variant; startLogin below uses action code 0.
        intent.putExtra("intent_key_action", 4);
        AssistActivity.setPendingCallback(new AssistResultHandler(callback, ConcertActivity.class));
        context.startActivity(intent);
    }

    protected void startLogin(Context context, ResultCallback<Void> callback) {
        Intent intent = new Intent(context, AssistActivity.class);
        intent.putExtra("intent_key_action", 0);
        AssistActivity.setPendingCallback(new AssistResultHandler(callback, ConcertActivity.class));
        context.startActivity(intent);
    }

    protected void login(Context context, ResultCallback<Void> callback) {
        // No action code here: the auto-login flag and LoginActivity as the target drive this
        // flow.
        Intent launchIntent = new Intent(context, AssistActivity.class);
        launchIntent.putExtra("bundle_key_autologin", true);
        AssistActivity.setPendingCallback(new AssistResultHandler(callback, LoginActivity.class));
        PublishLogger.logNoticeWithTag("BDGameSDKLog", "ConcertActivity loginPrivate");
        context.startActivity(launchIntent);
    }

    protected void loginLocal(Context context, ResultCallback<Void> callback) {
        Intent launchIntent = new Intent(context, AssistActivity.class);
        launchIntent.putExtra("bundle_key_autologin", true);
        // Same as login with the extra local-login flag set.
        launchIntent.putExtra("bundle_key_login_local", true);
        AssistActivity.setPendingCallback(new AssistResultHandler(callback, LoginActivity.class));
        PublishLogger.logNoticeWithTag("BDGameSDKLog", "ConcertActivity loginLocal");
        context.startActivity(launchIntent);
    }

    protected void changeAccount(Activity activity, ResultCallback<Void> callback) {
        // The field is read once, so a setAccountSwitchCallback call made after this one does not
        // change where this request reports; e.g. with a switch callback set, code 0 goes to it
        // and code -1 goes to the caller.
        final ResultCallback<Void> switchCallback = accountSwitchCallback;
        if (switchCallback != null) {
            // a completed switch goes to the account-switch callback, anything else to the caller's
            final ResultCallback<Void> caller = callback;
            callback = new ResultCallback<Void>() {
                @Override
                public void onCallback(int code, String message, Void data) {
                    (code == 0 ? switchCallback : caller).onCallback(code, message, data);
                }
            };
        }
        Intent launchIntent = new Intent(activity, AssistActivity.class);
        // Auto-login is off and the change-account flag is on for this LoginActivity launch.
        launchIntent.putExtra("bundle_key_autologin", false);
        launchIntent.putExtra("bundle_key_changeaccount_flag", true);
        AssistActivity.setPendingCallback(new AssistResultHandler(callback, LoginActivity.class));
        PublishLogger.logNoticeWithTag("BDGameSDKLog", "ConcertActivity changeAccountPrivate[2]");
        activity.startActivity(launchIntent);
    }

    protected void setAccountListener(LoginStateListener listener) {
        AccountManager.getInstance().setLoginStateListener(listener);
    }

    // Keeps the game's callback as the one told about account switches.
    protected void setAccountSwitchCallback(ResultCallback<Void> callback) {
        accountSwitchCallback = callback;
    }

    private static void checkPermissions(Context context) {
        // Each permission is checked only for logging; none is requested.
        checkPermission(context, "android.permission.ACCESS_WIFI_STATE");
        checkPermission(context, "android.permission.ACCESS_NETWORK_STATE");
        checkPermission(context, "android.permission.READ_PHONE_STATE");
        checkPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE");
        checkPermission(context, "android.permission.INTERNET");
        checkPermission(context, "android.permission.GET_TASKS");
        checkPermission(context, "android.permission.CHANGE_NETWORK_STATE");
        checkPermission(context, "android.permission.ACCESS_COARSE_LOCATION");
        checkPermission(context, "android.permission.SYSTEM_ALERT_WINDOW");
    }

    private static void checkPermission(Context context, String name) {
        // Checks whether either the calling process or this app holds the permission.
        if (context.checkCallingOrSelfPermission(name) != PackageManager.PERMISSION_GRANTED) {
            PublishLogger.logInfo("Permission: " + name + " DENIED");
        }
    }

    /**
     * Checks the order in a fixed sequence and reports the first failure through the callback with
     * code -3002 and a false return; only a fully valid order launches AssistActivity with action
     * 2 and returns true. A null order throws instead of calling back.
     */
    protected boolean pay(Context context, PayOrderInfo payOrderInfo, String callbackExtra, ResultCallback<PayOrderInfo> payResultCallback) {
        if (payOrderInfo == null) {
            throw new RuntimeException("BaiduPublishSDK: payOrderInfo null");
        }
        if (!payOrderInfo.isCooperatorOrderSerialValid()) {
            if (payResultCallback != null) {
                payResultCallback.onCallback(-3002, context.getString(com.baidu.game.publish.base.utils.ResourceUtils.getStringId(context, "bdp_sdk_pay_error_5")), payOrderInfo);
            }
            return false;
        }
        // Needs a logged-in user with a non-empty access token.
        if (TextUtils.isEmpty(getAccessToken())) {
            if (payResultCallback != null) {
                payResultCallback.onCallback(-3002, context.getString(com.baidu.game.publish.base.utils.ResourceUtils.getStringId(context, "bdp_sdk_pay_error_6")), payOrderInfo);
            }
            return false;
        }
        String productId = payOrderInfo.getProductId();
        String extInfo = payOrderInfo.getExtInfo();
        JSONObject jsonObject;
        // Merges the product id into the extension info: a JSON object gains a productId entry, an
        // empty or null string becomes an object holding only productId, and a non-empty string
        // for which parseJsonObject returns null is rejected.
        jsonObject = JsonUtils.parseJsonObject(extInfo);
        if (jsonObject != null) {
            try {
                jsonObject.put("productId", productId);
                extInfo = jsonObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
                if (payResultCallback != null) {
                    payResultCallback.onCallback(-3002, e.getMessage(), payOrderInfo);
                }
                return false;
            }
        } else if (!TextUtils.isEmpty(extInfo)) {
            if (payResultCallback != null) {
                payResultCallback.onCallback(-3002, context.getString(com.baidu.game.publish.base.utils.ResourceUtils.getStringId(context, "bdp_sdk_pay_error_8")), payOrderInfo);
            }
            return false;
        } else {
            jsonObject = new JSONObject();
            try {
                jsonObject.put("productId", productId);
                extInfo = jsonObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
                if (payResultCallback != null) {
                    payResultCallback.onCallback(-3002, e.getMessage(), payOrderInfo);
                }
                return false;
            }
        }
        // Written back before the checks below, so an order rejected later still carries the
        // merged extension info.
        payOrderInfo.setExtInfo(extInfo);
        // The special login type needs only a product id; other types check price, ratio and
        // product name instead.
        if (AccountTasks.isSpecialLoginType()) {
            if (TextUtils.isEmpty(productId)) {
                if (payResultCallback != null) {
                    // Unlike most failures here, this one passes null instead of the order as the
                    // callback data.
                    payResultCallback.onCallback(-3002, context.getString(com.baidu.game.publish.base.utils.ResourceUtils.getStringId(context, "bdp_sdk_pay_error_2")), null);
                }
                return false;
            }
        } else {
            long totalFee = payOrderInfo.getTotalPriceCent();
            // Upper limit of 10,000,000 cents: 10000000 passes, 10000001 is rejected.
            if(totalFee > 10000000L){
                if (payResultCallback != null) {
                    payResultCallback.onCallback(-3002, context.getString(com.baidu.game.publish.base.utils.ResourceUtils.getStringId(context, "bdp_sdk_pay_error_3")), payOrderInfo);
                }
                return false;
            }
            int ratio = payOrderInfo.getRatio();
            // Fails only when both values are non-positive; a fee of 0 with a ratio of 10 passes.
            if (totalFee <= 0 && ratio <= 0) {
                if (payResultCallback != null) {
                    payResultCallback.onCallback(-3002, context.getString(com.baidu.game.publish.base.utils.ResourceUtils.getStringId(context, "bdp_sdk_pay_error_4")), payOrderInfo);
                }
                return false;
            }
            if (TextUtils.isEmpty(payOrderInfo.getProductName())) {
                if (payResultCallback != null) {
                    payResultCallback.onCallback(-3002, context.getString(com.baidu.game.publish.base.utils.ResourceUtils.getStringId(context, "bdp_sdk_pay_error_2")), null);
                }
                return false;
            }
        }
        Intent intent = new Intent(context, AssistActivity.class);
        intent.putExtra("intent_key_action", 2);
        intent.putExtra("intent_key_pay_order_info", payOrderInfo);
        // The caller's extra string travels under the debug URL key.
        intent.putExtra("intent_key_pay_debug_url", callbackExtra);
        AssistActivity.setPendingCallback(new AssistResultHandler(payResultCallback, ConcertActivity.class));
        context.startActivity(intent);
        return true;
    }

    protected boolean startPay(Context context, PayOrderInfo payOrderInfo, String callbackExtra, ResultCallback<PayOrderInfo> payResultCallback) {

        // No checks at all: the order goes straight to CashierDeskActivity and the method always
        // returns true.
        Intent launchIntent = new Intent(context, AssistActivity.class);
        launchIntent.putExtra("order", payOrderInfo);
        launchIntent.putExtra("callback_extra", callbackExtra);
        AssistActivity.setPendingCallback(new AssistResultHandler(payResultCallback, CashierDeskActivity.class));
        PublishLogger.logNoticeWithTag("BDGameSDKLog", "ConcertActivity payPrivate");
        context.startActivity(launchIntent);
        return true;
    }

    protected boolean upgradeGuestIfNeeded(Activity activity, ResultCallback<Void> callback, int upgradeType) {
        LoginUser loginUser = AccountManager.getInstance().getCurrentUser();
        // Only a logged-in guest starts the upgrade; with no user or a non-guest user it returns
        // false and the callback is never notified.
        if (loginUser != null && !loginUser.isNotGuest()) {
            startGuestUpgrade(activity, callback, upgradeType);
            return true;
        }
        return false;
    }

    private boolean startGuestUpgrade(Activity activity, ResultCallback<Void> callback, int upgradeType) {

        PublishLogger.logNoticeWithTag("GameService", "BDPlatformSDKHolder.startGuestUpgrade");
        Intent launchIntent = new Intent(activity, AssistActivity.class);
        // Action code 8 with the upgrade type routes through ConcertActivity; this always returns
        // true.
        launchIntent.putExtra("UPGRADE_TYPE", upgradeType);
        launchIntent.putExtra("intent_key_action", 8);
        AssistActivity.setPendingCallback(new AssistResultHandler(callback, ConcertActivity.class));
        activity.startActivity(launchIntent);

        return true;
    }


    protected boolean upgradeGuest(Activity activity, ResultCallback<Void> callback, int upgradeType) {
        PublishLogger.logNoticeWithTag("GameService", "BDPlatformSDKHolder.startGuestUpgradePrivate");
        // No action code; VisitorBindActivity is opened directly with the upgrade type.
        Intent launchIntent = new Intent(activity, AssistActivity.class);
        launchIntent.putExtra("UPGRADE_TYPE", upgradeType);
        AssistActivity.setPendingCallback(new AssistResultHandler(callback, VisitorBindActivity.class));
        activity.startActivity(launchIntent);

        return true;
    }


    protected boolean startBindPhone(Activity activity, LoginUser loginUser, ResultCallback<Void> callback) {

        PublishLogger.logNoticeWithTag("GameService", "BDPlatformSDKHolder.startBindPhoneNumPrivate");
        Intent launchIntent = new Intent(activity, AssistActivity.class);
        // The user object rides on the launch intent for BindPhoneActivity.
        launchIntent.putExtra("bundle_key_user", loginUser);
        AssistActivity.setPendingCallback(new AssistResultHandler(callback, BindPhoneActivity.class));
        activity.startActivity(launchIntent);

        return true;

    }

    protected void loginGuest(final Context context, final ResultCallback<Void> callback) {

        StatManager.getInstance(context).recordEvent("start_login_guest");

        // Weak-line mode works locally; every other mode goes through the visitor login request
        // below.
        if (BDGameSDKSetting.SDKMode.WEAK_LINE == Constant.sdkMode) {
            // When this returns true, reporting back through the callback is left to
            // tryAutoLogin.
            boolean result = AccountLoginManager.tryAutoLogin(context, callback);
            if (!result) {
                // With no auto-login session, a local guest is created and success is reported
                // after 600 ms on the main thread; callback must not be null.
                AccountLoginManager.createGuestUser(context);
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        callback.onCallback(0, context.getString(com.baidu.game.publish.base.utils.ResourceUtils.getStringId(context, "bdp_passport_login")), null);
                    }
                }, 600);

            }
            return;
        }

        AccountTasks.startVisitorLogin(context, new ResultCallback<Object>() {
            @Override
            public void onCallback(int resultCode, String resultDesc, Object extraData) {
                // Success records the guest and login events before notifying; failure shows the
                // description and reports -1001 with the code and description appended, e.g. code
                // 5 with "x" gives a message ending in ": 5x".
                if (resultCode == 0) {
                    StatManager.getInstance(context).recordEvent("guest_set");
                    StatManager.getInstance(context).recordEvent("login_success");
                    callback.onCallback(0, context.getString(com.baidu.game.publish.base.utils.ResourceUtils.getStringId(context, "bdp_passport_login")), null);

                } else {
                    ToastUtils.show(
                            context,
                            resultDesc
                    );
                    callback.onCallback(
                            -1001, context.getString(com.baidu.game.publish.base.utils.ResourceUtils.getStringId(context, "bdp_passport_login_failed")) + ": " + resultCode + resultDesc, null
                    );
                }
            }
        });
    }

    protected boolean isLoggedIn() {
        return AccountManager.getInstance().isLoggedIn();
    }

    protected boolean isAuthenticated() {
        return AccountTasks.isAuthenticated();
    }

    public void fetchAccount(final ResultCallback<Void> callback) {
        // Only registers a forwarding callback with AccountManager; nothing is called back here,
        // and results pass through unchanged whenever the manager reports.
        AccountManager.getInstance().setVoidCallback(new ResultCallback<Void>() {
            @Override
            public void onCallback(int resultCode, String resultDesc, Void extraData) {
                callback.onCallback(resultCode, resultDesc, extraData);
            }
        });
    }

    protected void logout(Context context) {
        AccountManager.getInstance().logout(context);
    }

    protected void authenticateWithCheck(Context context, boolean isCheckWayLogin, ResultCallback<Void> callback) {
        Intent launchIntent = new Intent(context, AssistActivity.class);
        launchIntent.putExtra("intent_key_is_check_way_login", isCheckWayLogin);
        AssistActivity.setPendingCallback(new AssistResultHandler(callback, AuthenticateActivity.class));
        PublishLogger.logNoticeWithTag("BDGameSDKLog", "ConcertActivity authenticatePrivate");
        context.startActivity(launchIntent);
    }

    protected void authenticateWithMoney(Context context, int money, ResultCallback<Void> callback) {
        Intent launchIntent = new Intent(context, AssistActivity.class);
        // Same flow as authenticateWithCheck with the check flag off and the amount added.
        launchIntent.putExtra("intent_key_is_check_way_login", false);
        launchIntent.putExtra("intent_key_money", money);
        AssistActivity.setPendingCallback(new AssistResultHandler(callback, AuthenticateActivity.class));
        PublishLogger.logNoticeWithTag("BDGameSDKLog", "ConcertActivity authenticatePrivate");
        context.startActivity(launchIntent);
    }

    protected void share(ShareMediaBase.BDPlatform platform, Activity activity, Object shareResource, ResultCallback<Void> callback) {
        Intent intent = new Intent(activity, AssistActivity.class);
        intent.putExtra("sharePlatform", platform);
        // A String is shared as a link and a File as a photo; any other type sends only the
        // platform, with no share type.
        if (shareResource instanceof String) {
            intent.putExtra("shareURL", (String) shareResource);
            intent.putExtra("shareType", ShareMediaBase.ShareType.Link);
        } else if (shareResource instanceof File) {
            intent.putExtra("shareIMG", (File) shareResource);
            intent.putExtra("shareType", ShareMediaBase.ShareType.Photo);
        }
        AssistActivity.setPendingCallback(new AssistResultHandler(callback, ShareActivity.class));
        activity.startActivity(intent);
    }


}
