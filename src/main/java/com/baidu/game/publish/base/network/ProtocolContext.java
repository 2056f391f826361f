/*
 * Holds shared state for the whole process: app identity, the current session keys, the account
 * manager, and the channel and RSA key providers. ProtocolCoder reads the app id, channel and keys
 * from here and calls back into it when a session or token becomes invalid. init must run before
 * any method that uses the account manager or saves an RSA modulus. The session sits behind
 * synchronized accessors and is cleared together with stopping the heartbeat.
 */
package com.baidu.game.publish.base.network;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.baidu.game.publish.base.account.AccountEntry;
import com.baidu.game.publish.base.account.AccountManager;
import com.baidu.game.publish.base.account.AutoLoginToken;
import com.baidu.game.publish.base.account.LoginUser;
import com.baidu.game.publish.base.event.PerformanceTag;
import com.baidu.game.publish.base.event.TagReporter;
import com.baidu.game.publish.base.utils.PublishLogger;
import com.baidu.game.publish.base.utils.PublishPreferences;
import com.baidu.game.publish.base.utils.ServerClock;
import com.baidu.game.publish.base.protocol.heartbeat.HeartbeatAlarm;
import com.baidu.game.publish.base.protocol.heartbeat.ResponseHolder;
import com.baidu.game.publish.base.protocol.keys.RsaKeyProvider;

import java.security.interfaces.RSAPublicKey;

/**
 * The nested holder class creates the single instance on the first getInstance call, and class
 * initialization makes that thread-safe.
 */
public final class ProtocolContext {

    public static ProtocolContext getInstance() {
        return ProtocolContext.InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {

        static ProtocolContext INSTANCE = new ProtocolContext();
    }

    /**
     * Null until init; most account methods here dereference it without a check.
     */
    private AccountManager accountManager;

    private long appId;

    private String channelId;

    private String packageName;

    private ChannelManager channelManager = new ChannelManager();

    /**
     * Read and written only through the synchronized accessors, because network threads read it
     * while login flows replace it.
     */
    private SessionKeys session;

    private RsaKeyProvider rsaKeyProvider;

    private String appKey;

    private int mode;

    private ProtocolContext() {
    }

    private void stopKeepAlive(Context context) {
        // Only resets the account manager; the heartbeat is stopped separately in resetSession.
        accountManager.reset(context);
    }

    private void resetSession(Context context) {
        // Stops the heartbeat, clears the keys and then resets the account manager; startSdk and
        // logout both take this path.
        HeartbeatAlarm.stop(context);
        setSession(null);
        stopKeepAlive(context);
    }

    public long getAppId() {
        return appId;
    }

    public AccountEntry findAccountEntry(Context context, AutoLoginToken token) {
        return accountManager.findEntry(context, token);
    }

    ResponseHolder<Integer, String> getError(Context context, int code) {
        // A new provider is made on each call; it returns the mapped code and description as a
        // pair.
        ErrorCodeProvider provider = new ErrorCodeProvider();
        return provider.getError(context, code);
    }

    public String getChannelIdFor(Context context) {
        if (!TextUtils.isEmpty(channelId)) {
            return channelId;
        } else {
            return channelManager.getChannel(context);
        }
    }

    public String getAppChannel(Context context, String key) {
        return channelManager.getMetaValue(context, key);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void init(Context context, long appId, String appKey, AccountManager accountManager) {
        this.appId = appId;
        this.appKey = appKey;
        // appId and appKey are stored before this check, so an invalid key still leaves them set
        // when the exception is thrown.
        if (TextUtils.isEmpty(appKey)) {
            throw new IllegalArgumentException("BaiduPublishSDK: invalid AppKey");
        }
        rsaKeyProvider = new RsaKeyProvider();

        this.accountManager = accountManager;
        this.accountManager.init(context);
        channelManager.initChannel(context);
        setSession(null);
    }

    public void saveLoginUser(Context context, LoginUser user) {
        accountManager.saveLoginUser(context, user);
    }

    public void startKeepAlive(Context context, SessionKeys session) {
        PublishLogger.logWarnWithTag(ProtocolContext.class.getSimpleName(), "start keep alive:" + SystemClock.elapsedRealtime());
        HeartbeatAlarm.start(context);
        // Starts the heartbeat before publishing the keys that requests will use.
        setSession(session);
    }

    public synchronized void setSession(SessionKeys session) {
        this.session = session;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getAppKey() {
        return appKey;
    }

    public RSAPublicKey getRsaPublicKey(Context context) {
        if (rsaKeyProvider == null) {
            rsaKeyProvider = new RsaKeyProvider();
        }
        return rsaKeyProvider.getPublicKey(context);
    }

    void onLoginStateChange(Context context, int loginState) {
        // Ignores loginState and always resets the account manager.
        stopKeepAlive(context);
    }

    public void saveToken(Context context, AutoLoginToken token) {
        accountManager.saveToken(context, token, ServerClock.getCurrentServerTime());
    }

    public void onLogin(Context context, LoginUser user) {
        if (user != null) {
            PublishLogger.logWarnWithTag(ProtocolContext.class.getSimpleName(), "start keep alive:" + SystemClock.elapsedRealtime());
            HeartbeatAlarm.start(context);
            //记录是否第一次登陆
            if(!PublishPreferences.getInstance(context).getBoolean("LoginBefore")){
                TagReporter.report(context, PerformanceTag.create(74));
                PublishPreferences.getInstance(context).putBoolean("LoginBefore",true);
            }
        }
        // Runs even for a null user; the heartbeat starts only for a non-null user.
        accountManager.switchUser(context, user);
    }

    public void onLoginInvalid(Context context, String reason) {
        PublishLogger.logNoticeWithTag("GameService","ProtocolContext LoginStateInvalid");
        AccountManager accountManager = this.accountManager;
        // The null check makes this safe to call before init.
        if (accountManager != null) {
            accountManager.notifyLoginStateInvalid(context, reason);
        }
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getMode() {
        return mode;
    }

    public void startSdk(Context context) {
        resetSession(context);
    }

    void logout(Context context, int reason) {
        resetSession(context);
    }

    public synchronized void onBasicConfigVersion(Context context, String version) {

    }

    public void saveRsaModulus(Context context, String modulus) {
        // Relies on the provider created in init, unlike getRsaPublicKey, which creates it lazily.
        rsaKeyProvider.saveModulus(context, modulus);

    }

    public String getPackageName() {
        return packageName;
    }

    public synchronized SessionKeys getSession() {
        return session;
    }

    public void onErrorDescVersion(Context context, String version) {
        ErrorCodeProvider provider = new ErrorCodeProvider();
        provider.updateErrorDesc(context, version);

    }

    public void onPayConfigVersion(Context context, String version) {

    }

    public synchronized boolean isSessionEmpty() {
        return session == null;
    }
}
