/*
 * Process-wide singleton between the facade and PlatformService. It forwards each call and limits
 * exit dialog, account change, pay, Google pay check and the three login entry points to one
 * accepted call per second. Each limit compares SystemClock.elapsedRealtime with a static
 * timestamp that is updated only when a call is accepted. A rejected call logs a warning and
 * returns without calling back, and a rejected pay returns false. The timestamps are plain static
 * fields with no locking.
 */
package com.baidu.game.publish.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.SystemClock;

import com.baidu.game.publish.base.account.AccountInfo;
import com.baidu.game.publish.base.account.BDPlatformUser;
import com.baidu.game.publish.base.account.LoginStateListener;
import com.baidu.game.publish.base.payment.model.PayOrderInfo;
import com.baidu.game.publish.base.utils.DeviceUtils;
import com.baidu.game.publish.base.utils.PublishLogger;

import org.json.JSONException;
import org.json.JSONObject;

public final class RateLimitedPlatform {
    /**
     * Milliseconds of elapsedRealtime at the last accepted call. Each starts at 0, so the first
     * call passes once the device has been up for 1 s.
     */
    private static long lastChangeTime;
    private static long lastPayTime;
    private static long lastCheckTime;
    private static long lastExitTime;
    /**
     * login, loginQuick and loginLocal share this timestamp, so any one of them blocks the others for
     * 1 s.
     */
    private static long lastLoginTime;
    private RateLimitedPlatform() {
    }

    public String getAccessToken()
    {
        return PlatformService.getInstance().getAccessToken();
    }

    public void showExitDialog(Activity activity , BDExitListener listener)
    {
        long current = SystemClock.elapsedRealtime();
        // Example: with the last call accepted at 5000, a call at 5600 gives 600 < 1000 and is
        // dropped, while a call at 6000 gives 1000 and proceeds. Dropped calls leave the timestamp
        // alone, so they do not extend the window.
        if(current - lastExitTime < 1000)
        {
            PublishLogger.logWarn("showExitDialog too often");
            return;
        }
        // The time is recorded before delegating, so even a call that fails inside PlatformService
        // blocks repeats for 1 s.
        lastExitTime = current;
        PlatformService.getInstance().exit(activity,listener);
    }

    public void changeAccount(Activity activity,ResultCallback<Void> callback)
    {
        long current = SystemClock.elapsedRealtime();
        if(current - lastChangeTime < 1000)
        {
            PublishLogger.logWarn("changeAccount too often");
            return;
        }
        lastChangeTime = current;
        PlatformService.getInstance().changeAccount(activity,callback);
    }

    /**
     * Not throttled; PlatformFacade.pay relies on it for the guest upgrade before paying.
     */
    public boolean upgradeGuestIfNeeded(Activity activity,ResultCallback<Void> callback,int upgradeType)
    {
        return PlatformService.getInstance().upgradeGuestIfNeeded(activity, callback,upgradeType);
    }

    /**
     * The holder class is initialized on the first getInstance call, and JVM class initialization
     * runs the construction only once even when first calls happen concurrently.
     */
    private static class SingletonHolder{
        static final RateLimitedPlatform INSTANCE = new RateLimitedPlatform();
    }

    public static RateLimitedPlatform getInstance() {
        return RateLimitedPlatform.SingletonHolder.INSTANCE;
    }
    public void initApplication(Application application)
    {
        PlatformService.getInstance().init(application);
    }
    public void release(Context context)
    {
        PlatformService.getInstance().release(context);
    }

    public void initSdk(Context context, BDPlatformSetting platformSetting) {
        PlatformService.getInstance().initSdk(context, platformSetting);
    }

    public boolean pay(Context context, PayOrderInfo orderInfo, String cuid,ResultCallback<PayOrderInfo> orderInfoResultCallback) {
        long current = SystemClock.elapsedRealtime();
        if(current - lastPayTime < 1000)
        {
            PublishLogger.logWarn("pay too often");
            // The callback is never invoked for a rejected pay, so false is the caller's only
            // sign.
            return false;
        }
        lastPayTime = current;
        return PlatformService.getInstance().pay(context,orderInfo,cuid,orderInfoResultCallback);

    }
    /**
     * Wraps the payload as an object with "event" set to the id and "properties" set to the
     * parameters. putOpt skips a null key or value, so a null paramsObj leaves out "properties". A
     * JSONException is printed and nothing is reported.
     */
    public void trackEvent(Context context, String eventId, JSONObject paramsObj) {
        JSONObject properties = new JSONObject();
        try {
            properties.putOpt("event", eventId);
            properties.putOpt("properties",paramsObj);
            PlatformService.getInstance().reportEventJson(context,properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public void setAutoLoginEnabled(Context context, boolean enabled) {
        PlatformService.getInstance().setAutoLogin(context, enabled);
    }
    public void setUserListener(LoginStateListener listener)
    {
        PlatformService.getInstance().setAccountListener(listener);
    }
    public void setAccountSwitchCallback(final ResultCallback<Void> callback)
    {
        // The anonymous wrapper calls callback without a null check, so callback must not be null
        // by the time the platform reports a switch.
        PlatformService.getInstance().setAccountSwitchCallback(new ResultCallback<Void>() {
            @Override
            public void onCallback(int code, String message, Void data) {
                callback.onCallback(code,message,data);
            }
        });
    }


    /**
     * The tag id is forwarded to reportEvent.
     */
    public  void reportEvent(Context ctx, int tagId) {
        PlatformService.getInstance().reportEvent(ctx,tagId);
    }

    /**
     * 登录
     */
    public void login(Context context,ResultCallback<Void> callback) {
        long current = SystemClock.elapsedRealtime();
        if(current - lastLoginTime < 1000)
        {
            PublishLogger.logWarn("login too often");
            return;
        }
        lastLoginTime = current;
        PlatformService.getInstance().login(context,callback);
    }

    public String getUserId() {
        return PlatformService.getInstance().getUserId();
    }

    public void checkGooglePay(Activity context,ResultCallback<PayOrderInfo> orderInfoResultCallback)
    {

        long current = SystemClock.elapsedRealtime();
        // Limited separately from pay, through lastCheckTime.
        if(current - lastCheckTime < 1000)
        {
            PublishLogger.logWarn("checkGooglePay too often");
            return;
        }
        lastCheckTime = current;

        PlatformService.getInstance().checkGooglePay(context,orderInfoResultCallback);

    }

    /**
     * 获取渠道号
     * @param context
     * @return
     */
    public String getChannel(Context context) {
        return PlatformService.getInstance().getChannel(context);
    }
    /**
     * 快速登录
     */
    public void loginQuick(Context context,ResultCallback<Void> callback) {
        long current = SystemClock.elapsedRealtime();
        if(current - lastLoginTime < 1000)
        {
            PublishLogger.logWarn("login too often");
            return;
        }
        lastLoginTime = current;
        // Quick login maps to the platform's guest login.
        PlatformService.getInstance().loginGuest(context,callback);
    }

    public String getVersion()
    {
        return PlatformService.getInstance().getVersion();
    }
    public String getCuid(Context context)
    {
        // Reads the cuid from DeviceUtils rather than PlatformService.
        return DeviceUtils.getCuid(context);
    }

    public void loginLocal(Context context,ResultCallback<Void> callback) {
        long current = SystemClock.elapsedRealtime();
        if(current - lastLoginTime < 1000)
        {
            PublishLogger.logWarn("login too often");
            return;
        }
        lastLoginTime = current;
        PlatformService.getInstance().startLoginLocal(context,callback);
    }
    public boolean isLoggedIn() {
        return PlatformService.getInstance().isLoggedIn();
    }

    public AccountInfo getAccountInfo(Context context)
    {
        return PlatformService.getInstance().getUserAccount(context);
    }

    public BDPlatformUser getUser(Context context) {
        return PlatformService.getInstance().getUserInfo(context);
    }

    public String getSupportSchemes(Context context) {
        return PlatformService.getInstance().getSupportSchemes(context);
    }

    public boolean isAuthenticated(Context context) {
        // Authentication state is taken from PlatformService.isReady.
        return PlatformService.getInstance().isReady(context);
    }

    public void logout(Context context) {
        PlatformService.getInstance().logout(context);
    }

    public void releaseResources(Context context)
    {
        // Makes the same platform call as release.
        PlatformService.getInstance().release(context);
    }



}
