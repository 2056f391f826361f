/*
 * Holds the process-wide settings in one lazily created instance: login and payment switches kept
 * as "0"/"1"-style strings, boolean flags, and app ids, secrets and keys for outside services.
 * Setters fill it in at run time, and loadFromStorage can restore most of it from a serialized
 * copy kept in preferences. Being Serializable lets a whole instance be turned into bytes and read
 * back.
 */
package com.baidu.game.publish.base;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.game.publish.base.protocol.heartbeat.crypto.ByteEncoder;
import com.baidu.game.publish.base.utils.PublishPreferences;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.io.Serializable;

public final class PublishConfig implements Serializable {
    private PublishConfig() {
    }

    /**
     * The holder class loads on the first getInstance call, so the instance is created then, once,
     * under the JVM's class-initialization locking.
     */
    private static class PublishConfigHolder {
        static final PublishConfig instance = new PublishConfig();
    }

    public static PublishConfig getInstance() {
        return PublishConfigHolder.instance;
    }

    /** 是否记录性能日志  */
    private boolean supportPerformanceLog  = false;

    /** 灰度   */
    private boolean grayMode  = false;


    /** qq登录时，使用的qqAppId */
    private String qqAppId = "";
    /** qq登录时，使用的qqAppSecret */
    private String qqAppSecret = "";

    /** 微信登录时，使用的weChatAppId */
    private String weChatAppId = "";
    /** 微信登录时，使用的weChatAppSecret */
    private String weChatAppSecret = "";

    /**
     * Defaults to false; loadFromStorage leaves this flag as it was.
     */
    private boolean loginRelayOnOPSDK = false;

    /**
     * One of the two booleans that start true, with realNameAuthCheckWayLogin; loadFromStorage
     * does not restore it.
     */
    private boolean needGuideUserToBaidu = true;

    /** 是否开启了实名认证 */
    private boolean realNameAuthOpen = false;

    /** 是否强制认证（不允许跳过） */
    private boolean realNameAuthForce = false;

    /**
     * Starts true and, like the other real-name flags, is left untouched by loadFromStorage.
     */
    private boolean realNameAuthCheckWayLogin = true;
    /**
     * 是否显示登录界面
     */
    private String show_login_default = "0";
    /**
     * 是否支持游客登录
     */
    private String support_guest = "1";

    /**
     * 登录方式列表
     */
    private String login_list = "0";

    /**
     * 注册界面是否显示
     */
    private String regist_default = "1";

    /**
     * 建议升级弹框
     */
    private String upgrade_default = "0";

    /**
     * 是否允许游客购买
     */
    private String allow_guest_pay = "1";

    /**
     * 是否需要回调cp服务端
     */
    private String dont_need_notify_cp = "0";

    /**
     * These three start null instead of empty, unlike the other strings, and loadFromStorage
     * copies them over even when the stored copy holds null.
     */
    private String googleClientId;

    private String lineChannelId;

    private String appsFlyerDevKey;

    /**
     * Falls back to "1" when the field is null or empty, for example after setAllowGuestPay("") or
     * after restoring a copy that holds an empty string; any other value, such as "0", is returned
     * as is.
     */
    public String getAllowGuestPay() {
        if (!TextUtils.isEmpty(allow_guest_pay)) {
            return allow_guest_pay;
        }
        return "1";
    }

    public void setAllowGuestPay(String allowGuestPay) {
        this.allow_guest_pay = allowGuestPay;
    }

    public void setGrayMode(boolean grayMode) {
        this.grayMode = grayMode;
    }


    /**
     * Returns true only when an object was read and copied. Any exception while reading the
     * preference, decoding it with ByteEncoder or deserializing is caught, and then the method
     * returns false with the singleton unchanged.
     */
    public boolean loadFromStorage(Context context) {
        PublishConfig setting = null;
        try {
            String base64 = PublishPreferences.getInstance(context).getString("ConstantSetting");
            //解码
            byte[] base64Bytes = ByteEncoder.decode(base64.getBytes());
            ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
            ObjectInputStream ois = new ObjectInputStream(bais);
            // Deserializing builds a separate PublishConfig without running the private
            // constructor, so its fields are copied into the holder's instance below instead of
            // replacing it.
            setting = (PublishConfig) ois.readObject();
            bais.close();
            ois.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Copies fifteen fields; supportPerformanceLog, loginRelayOnOPSDK, needGuideUserToBaidu
        // and the three realNameAuth flags keep their current values.
        if (setting != null) {
            PublishConfigHolder.instance.setAppsFlyerDevKey(setting.appsFlyerDevKey);
            PublishConfigHolder.instance.setGoogleClientId(setting.googleClientId);
            PublishConfigHolder.instance.setGrayMode(setting.grayMode);
            PublishConfigHolder.instance.setLineChannelId(setting.lineChannelId);
            PublishConfigHolder.instance.setLoginList(setting.login_list);
            PublishConfigHolder.instance.setQqAppId(setting.qqAppId);
            PublishConfigHolder.instance.setQqAppSecret(setting.qqAppSecret);
            PublishConfigHolder.instance.setWeChatAppId(setting.weChatAppId);
            PublishConfigHolder.instance.setWeChatAppSecret(setting.weChatAppSecret);
            PublishConfigHolder.instance.setShowLoginDefault(setting.show_login_default);
            PublishConfigHolder.instance.setSupportGuest(setting.support_guest);
            PublishConfigHolder.instance.setRegistDefault(setting.regist_default);
            PublishConfigHolder.instance.setUpgradeDefault(setting.upgrade_default);
            PublishConfigHolder.instance.setAllowGuestPay(setting.allow_guest_pay);
            PublishConfigHolder.instance.setDontNeedNotifyCp(setting.dont_need_notify_cp);
            return true;
        }
        return false;
    }

    public String getGoogleClientId() {
        return googleClientId;
    }

    public void setAppsFlyerDevKey(String appsFlyerDevKey) {
        this.appsFlyerDevKey = appsFlyerDevKey;
    }

    public void setLoginRelayOnOPSDK(boolean loginRelayOnOPSDK) {
        this.loginRelayOnOPSDK = loginRelayOnOPSDK;
    }

    public String getLineChannelId() {
        return lineChannelId;
    }

    public void setDontNeedNotifyCp(String dontNeedNotifyCp) {
        this.dont_need_notify_cp = dontNeedNotifyCp;
    }

    public void setNeedGuideUserToBaidu(boolean needGuideUserToBaidu) {
        this.needGuideUserToBaidu = needGuideUserToBaidu;
    }

    /**
     * Returns the raw string, which may be null or empty if it was set that way; no default is
     * applied here as in getAllowGuestPay.
     */
    public String getLoginList() {
        return login_list;
    }
    public void setGoogleClientId(String googleClientId) {
        this.googleClientId = googleClientId;
    }

    public void setRealNameAuthCheckWayLogin(boolean realNameAuthCheckWayLogin) {
        this.realNameAuthCheckWayLogin = realNameAuthCheckWayLogin;
    }

    /**
     * Like getLoginList, this returns the stored value with no fallback for null or empty.
     */
    public String getSupportGuest() {
        return support_guest;
    }

    public void setLineChannelId(String lineChannelId) {
        this.lineChannelId = lineChannelId;
    }

    public void setRealNameAuthForce(boolean realNameAuthForce) {
        this.realNameAuthForce = realNameAuthForce;

    }

    public void setLoginList(String loginList) {
        if (!TextUtils.isEmpty(loginList)){
            loginList.split(",");
        }
        this.login_list = loginList;
    }

    /**
     * 是否开启了实名认证
     * @param realNameAuthOpen
     */
    public void setRealNameAuthOpen(boolean realNameAuthOpen) {
        this.realNameAuthOpen = realNameAuthOpen;

    }

    public boolean getGrayMode() {
        return grayMode;
    }

    public void setQqAppId(String qqAppId) {
        this.qqAppId = qqAppId;
    }

    public void setSupportPerformanceLog(boolean supportPerformanceLog) {
        this.supportPerformanceLog = supportPerformanceLog;
    }

    public boolean getLoginRelayOnOPSDK() {
        return loginRelayOnOPSDK;
    }

    public void setQqAppSecret(String qqAppSecret) {
        this.qqAppSecret = qqAppSecret;
    }

    public boolean getRealNameAuthCheckWayLogin() {
        return realNameAuthCheckWayLogin;
    }

    public void setRegistDefault(String registDefault) {
        this.regist_default = registDefault;
    }

    public boolean getRealNameAuthForce() {
        return realNameAuthForce;
    }

    public void setShowLoginDefault(String showLoginDefault) {
        this.show_login_default = showLoginDefault;
    }

    /**
     * 是否开启了实名认证
     */
    public boolean getRealNameAuthOpen() {
        return realNameAuthOpen;
    }

    public void setSupportGuest(String supportGuest) {
        this.support_guest = supportGuest;
    }

    /**
     * Not restored by loadFromStorage, so a value set earlier in the process survives a reload.
     */
    public boolean getSupportPerformanceLog() {
        return supportPerformanceLog ;
    }

    public void setUpgradeDefault(String upgradeDefault) {
        this.upgrade_default = upgradeDefault;
    }

    public void setWeChatAppId(String weChatAppId) {
        this.weChatAppId = weChatAppId;
    }

    public void setWeChatAppSecret(String weChatAppSecret) {
        this.weChatAppSecret = weChatAppSecret;
    }
}
