/*
 * Builds and handles the first call a client makes to the union call URL: the request carries
 * device and app identifiers encrypted under a fresh AES key, with that key sent RSA-encrypted in
 * "Sign". buildRequestBody creates the key and fills the JSON body, and parseResult later reads
 * the server's answer with that same key still in the instance. On result code 0 it starts
 * keep-alive with a session built from SessionId and the AES key, then copies many response fields
 * into shared static settings (Constant, PublishConfig, BdpPreferences, HeartbeatAlarm,
 * ServerClock). Codes 1004, 1002 and 1003 instead change stored state and mark the request
 * retryable, so the caller can check isRetryable and isRedirected and send a new request.
 */
package com.baidu.game.publish.base.init;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.game.publish.base.Constant;
import com.baidu.game.publish.base.PublishConfig;
import com.baidu.game.publish.base.account.task.AccountTasks;
import com.baidu.game.publish.base.event.TagReporter;
import com.baidu.game.publish.base.utils.AppInfoUtils;
import com.baidu.game.publish.base.utils.BdpPreferences;
import com.baidu.game.publish.base.utils.DeviceUtils;
import com.baidu.game.publish.base.utils.JsonUtils;
import com.baidu.game.publish.base.utils.PublishLogger;
import com.baidu.game.publish.base.utils.ServerClock;
import com.baidu.game.publish.base.network.ProtocolCoder;
import com.baidu.game.publish.base.network.ProtocolContext;
import com.baidu.game.publish.base.network.SessionKeys;
import com.baidu.game.publish.base.protocol.heartbeat.HeartbeatAlarm;
import com.baidu.game.publish.base.protocol.heartbeat.ResponseHolder;
import com.baidu.game.publish.base.protocol.heartbeat.crypto.AesCipher;
import com.baidu.game.publish.base.protocol.heartbeat.crypto.HexUtils;
import com.baidu.game.publish.base.protocol.heartbeat.crypto.RsaCipher;

import java.net.MalformedURLException;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves one request and its answer: buildRequestBody must run before parseResult,
 * because the session keys built on success reuse the AES key stored during building.
 */
public class InitRequest extends ProtocolCoder<Void> {

    /**
     * AES key made in buildRequestBody; it encrypts each identifier field, goes RSA-encrypted into
     * "Sign", is returned by getEncryptKey and becomes the session encrypt key on success.
     */
    private byte[] key;
    /**
     * Set to true by parseResult only on a followed redirect, on 1002 with a PubKey, or on 1003;
     * it is never reset, so it stays true for the rest of the instance's life.
     */
    private boolean retryable = false;

    /**
     * Guards against following more than one redirect: once true, a later 1004 is treated as an
     * ordinary non-zero code.
     */
    private boolean redirected = false;

    private InitRequest(Context context, String path, ProtocolContext protocolContext) {
        super(context, path, protocolContext);
    }

    /**
     * When redirected is true, a 1004 redirect answer is not followed for this request.
     */
    public static InitRequest newInstance(Context context, boolean redirected) {
        // The path is the union call URL as it stands now, so a URL changed by an earlier redirect
        // or BackCallUrl is used by new instances.
        InitRequest request = new InitRequest(context, Constant.unionCallUrl, ProtocolContext.getInstance());
        request.setEncryptType(0);
        request.setActionCode((short) 1);
        request.redirected = redirected;
        return request;
    }

    /**
     * Keeps only letters and digits and upper-cases them, e.g. "aa:bb:cc:dd:ee:ff" becomes
     * "AABBCCDDEEFF"; a null or empty address gives "".
     */
    private static String getWlanMac(Context context) {
        String str = DeviceUtils.getWlanMac(context);
        if (!TextUtils.isEmpty(str)) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < str.length(); i++) {
                char r = str.charAt(i);
                if (Character.isLetterOrDigit(r)) {
                    sb.append(r);
                }
            }
            return sb.toString().toUpperCase(Locale.getDefault());
        } else {
            return "";
        }
    }

    @Deprecated
    private static String getMac(Context context) {
        // Same filtering as getWlanMac, applied to the value from DeviceUtils.getMac; its result
        // is sent as "MAC" beside "MAC1".
        String str = DeviceUtils.getMac(context);
        if (!TextUtils.isEmpty(str)) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < str.length(); i++) {
                char r = str.charAt(i);
                if (Character.isLetterOrDigit(r)) {
                    sb.append(r);
                }
            }
            return sb.toString().toUpperCase(Locale.getDefault());
        } else {
            return "";
        }
    }

    private static String getIccid(Context context) {
        String str = DeviceUtils.getIccid(context);
        return str == null ? "" : str;
    }


    /**
     * Any exception from the lookup is printed and turned into "", like a null result.
     */
    private static String getCuid(Context context) {
        String str = "";
        try {
            str = DeviceUtils.getCuid(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str == null ? "" : str;
    }

    private static String getImsi(Context context) {
        String str = DeviceUtils.getImsi(context);
        return !TextUtils.isEmpty(str) ? str : "";
    }

    private static String getImei(Context context) {
        String str = DeviceUtils.getImei(context);
        return !TextUtils.isEmpty(str) ? str : "";
    }

    private static String getAdId(Context context) {
        String str = DeviceUtils.getAdId(context);
        return !TextUtils.isEmpty(str) ? str : "";
    }

    private static byte[] generateKey() {
        return AesCipher.generateKey();
    }

    /**
     * A null or empty value is encrypted as "", so the field is still present; if encryption
     * throws, the exception is printed and the key is left out of the object.
     */
    private void putEncrypted(ProtocolContext context, JSONObject object, String key, String value) {
        try {
            if (TextUtils.isEmpty(value)) {
                value = "";
            }
            object.put(key, HexUtils.toHex(AesCipher.encrypt(this.key, value.getBytes("utf-8"))));
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Each ConfigureVersion helper reads the same nested object and returns false when it or its
     * field is absent or empty, which parseResult turns into a warning log.
     */
    private boolean applyBasicConfigVersion(ProtocolContext context, Context appContext, JSONObject resultData) {
        JSONObject version = resultData.optJSONObject("ConfigureVersion");
        if (version == null) {
            return false;
        }
        String basicConfigVer = JsonUtils.optString(version, "BasicConfigVer");
        if (!TextUtils.isEmpty(basicConfigVer)) {
            context.onBasicConfigVersion(appContext, basicConfigVer);
            return true;
        }
        return false;
    }

    private boolean applyErrorDescVersion(ProtocolContext context, Context appContext, JSONObject resultData) {
        JSONObject version = resultData.optJSONObject("ConfigureVersion");
        if (version == null) {
            return false;
        }
        String errorDescVer = JsonUtils.optString(version, "ErrorDescVer");
        if (!TextUtils.isEmpty(errorDescVer)) {
            context.onErrorDescVersion(appContext, errorDescVer);
            return true;
        }
        return false;
    }

    private boolean applyPayConfigVersion(ProtocolContext context, Context appContext, JSONObject resultData) {
        JSONObject version = resultData.optJSONObject("ConfigureVersion");
        if (version == null) {
            return false;
        }
        String payConfigVer = JsonUtils.optString(version, "PayConfigVer");
        if (!TextUtils.isEmpty(payConfigVer)) {
            context.onPayConfigVersion(appContext, payConfigVer);
            return true;
        }
        return false;
    }

    private boolean applyRealNameAuthVersion(ProtocolContext context, Context appContext, JSONObject resultData) {
        JSONObject version = resultData.optJSONObject("ConfigureVersion");
        if (version == null) {
            return false;
        }
        String realNameAuthVer = JsonUtils.optString(version, "RealNameAuthVer");
        if (!TextUtils.isEmpty(realNameAuthVer)) {
            // A value that does not parse as an int, such as "abc", is swallowed and stores
            // version 0 rather than returning false.
            int num = 0;
            try {
                num = Integer.valueOf(realNameAuthVer);
            } catch (Exception e) {

            }
            BdpPreferences.setAuthenticateVersion(appContext, num);
            return true;
        }
        return false;
    }

    private boolean applyBackCallUrl(ProtocolContext context, Context appContext, JSONObject resultData) {
        // The value is trimmed and must form a java.net.URL; if so it replaces the union call URL
        // used by later requests and by getDefaultPath.
        String backCallUrl = JsonUtils.optString(resultData, "BackCallUrl");
        if (backCallUrl != null) {
            backCallUrl = backCallUrl.trim();
        }

        if (TextUtils.isEmpty(backCallUrl)) {
            return false;
        }

        try {
            new URL(backCallUrl);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return false;
        }
        Constant.setUnionCallUrl(backCallUrl);
        return true;
    }


    private boolean parseSeda(JSONObject result) {
        String value = JsonUtils.optString(result, "Seda");
        if (!TextUtils.isEmpty(value)) {
            Constant.cpVersion = value;
            return true;
        }
        return false;
    }


    private boolean parseServerTime(ProtocolContext context, JSONObject result) {
        String value = JsonUtils.optString(result, "ServerTime");
        if (TextUtils.isEmpty(value)) {
            return false;
        }
        // SimpleDateFormat reads the text in the device's default time zone; an unparseable value
        // returns false and leaves ServerClock untouched.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date date = format.parse(value);
            long millis = date.getTime();
            ServerClock.setServerTime(millis);
            return true;
        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * A missing SdkConfig or sdk_91 leaves the stored setting as it was; when present, only
     * OpenLogin "1" turns it on and any other value turns it off.
     */
    private void apply91Login(ProtocolContext context, Context appContext, JSONObject result) {
        try {
            JSONObject sdkConfig = result.optJSONObject("SdkConfig");
            if (sdkConfig == null) {
                return;
            }

            JSONObject sdk_91Config = sdkConfig.optJSONObject("sdk_91");
            if (sdk_91Config == null) {
                return;
            }

            String value = JsonUtils.optString(sdk_91Config, "OpenLogin");
            if ("1".equals(value)) {
                BdpPreferences.set91dkLoginEntranceOpen(appContext, true);
            } else {
                BdpPreferences.set91dkLoginEntranceOpen(appContext, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void applySchemes(Context appContext, JSONObject result) {
        // Non-empty schemes are each followed by '#', so entries "a", "" and "b" store "a#b#"; if
        // none are non-empty nothing is written.
        StringBuffer sb = new StringBuffer();
        try {
            JSONObject sdkConfig = result.optJSONObject("SdkConfig");
            if (sdkConfig == null) {
                return;
            }

            JSONArray sdkScheme = sdkConfig.optJSONArray("sdk_scheme");
            if (sdkScheme == null) {
                return;
            }

            for (int i = 0; i < sdkScheme.length(); i++) {
                // An element that is not a JSON object throws here; the catch below prints it and
                // nothing is stored, even for schemes read earlier.
                JSONObject scheme = (JSONObject) sdkScheme.get(i);
                String value = JsonUtils.optString(scheme, "scheme");
                if (!TextUtils.isEmpty(value)) {
                    sb.append(value).append("#");
                }
            }

            String scheme = sb.toString();
            if (!TextUtils.isEmpty(scheme)) {
                BdpPreferences.setSupportSchemeData(appContext, scheme);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void applyPerfSwitch(ProtocolContext context, Context appContext, JSONObject result) {
        try {
            JSONObject sdkConfig = result.optJSONObject("SdkConfig");
            if (sdkConfig == null) {
                return;
            }

            // As with the other SdkConfig blocks, absence keeps the current switch, and only "1"
            // enables performance logging.
            JSONObject perfConfig = sdkConfig.optJSONObject("sdk_perf");
            if (perfConfig == null) {
                return;
            }

            String value = JsonUtils.optString(perfConfig, "Open");
            if ("1".equals(value)) {

                PublishConfig.getInstance().setSupportPerformanceLog(true);

            } else {

                PublishConfig.getInstance().setSupportPerformanceLog(false);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void applyRealNameAuth(Context appContext, JSONObject result) {
        try {
            JSONObject sdkConfig = result.optJSONObject("SdkConfig");
            if (sdkConfig == null) {
                return;
            }

            JSONObject realNameAuthConfig = sdkConfig.optJSONObject("sdk_RealNameAuth");
            if (realNameAuthConfig == null) {
                return;
            }

            //是否开启实名认证
            String open = JsonUtils.optString(realNameAuthConfig, "Open");
            PublishConfig.getInstance().setRealNameAuthOpen("1".equals(open));

            //是否强制实名认证
            String force = JsonUtils.optString(realNameAuthConfig, "Force");
            PublishConfig.getInstance().setRealNameAuthForce("1".equals(force));

            //认证规则
            String checkWay = JsonUtils.optString(realNameAuthConfig, "CheckWay");
            // Any CheckWay other than "2", including a missing one, sets the login check way to
            // true.
            PublishConfig.getInstance().setRealNameAuthCheckWayLogin(!("2".equals(checkWay)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void applyDefaultSetting(ProtocolContext context, Context appContext, JSONObject result) {

        // This setting is forced to true on every successful answer, whatever the response holds.
        PublishConfig.getInstance().setLoginRelayOnOPSDK(true);

    }

    private void skipConfig(ProtocolContext context, Context appContext) {
    }

    @Override
    protected JSONObject buildRequestBody(ProtocolContext context) throws JSONException {
        // A new key is made on each build, so a retried request gets its own key and Sign.
        key = generateKey();
        String keyString = new String(key);
        JSONObject object = new JSONObject();
        Context appContext = getAppContext();

        // Sign carries the AES key encrypted with the RSA public key held by the context, the one
        // that 1002 answers can replace through saveRsaModulus.
        byte[] encrypt = RsaCipher.encrypt(context.getRsaPublicKey(getAppContext()), key);
        object.put("Sign", HexUtils.toHex(encrypt));
        putEncrypted(context, object, "AppKey", context.getAppKey());
        putEncrypted(context, object, "IMSI", getImsi(appContext));
        putEncrypted(context, object, "IMEI", getImei(appContext));
        putEncrypted(context, object, "AdId", getAdId(appContext));
        putEncrypted(context, object, "MAC1", getWlanMac(appContext));
        putEncrypted(context, object, "MAC", getMac(appContext));
        putEncrypted(context, object, "OAID", Constant.oaid);

        putEncrypted(context, object, "ICCID", getIccid(appContext));
        putEncrypted(context, object, "MCC", DeviceUtils.getMcc(appContext));
        putEncrypted(context, object, "MNC", DeviceUtils.getMnc(appContext));
        putEncrypted(context, object, "CUID_ENCRYPT", getCuid(appContext));

        // The remaining fields are sent as plain values, not through putEncrypted.
        object.put("AccountTypePrefer", String.valueOf(AccountTasks.getCurrentLoginType()));
        //app versionname
        object.put("AppVersionName", AppInfoUtils.getVersionName(getAppContext()));
        //app versioncode
        object.put("AppVersionCode", AppInfoUtils.getVersionCode(getAppContext()));
        return object;
    }

    @Override
    protected boolean parseResult(ProtocolContext context, int resultCode, ResponseHolder<String, Void> error, JSONObject result) {
        // The base class handles the shared result processing first; the checks below then act on
        // the result code.
        super.parseResult(context, resultCode, error, result);
        String sysUnionUrl = JsonUtils.optString(result, "SdkSysBackCallUrl");
        // The first 1004 that names a system URL switches the union URL and asks for a retry;
        // without the redirected check, a server repeating 1004 could redirect forever.
        if (resultCode == 1004 && !TextUtils.isEmpty(sysUnionUrl) && !redirected) {
            Constant.setUnionCallUrl(sysUnionUrl);
            retryable = true;
            redirected = true;
            PublishLogger.logInfo(" sys url redirection.");
            return true;
        }
        if (resultCode == 0) {

            String sessionId = JsonUtils.optString(result, "SessionId");
            if (TextUtils.isEmpty(sessionId)) {
                error.first = getAbsentMessage("SessionId");
                return false;
            }

            byte[] sessionKey = null;
            try {
                sessionKey = sessionId.getBytes("utf-8");
            } catch (Exception ignore) {
                ignore.printStackTrace();
            }

            // The session id's UTF-8 bytes are used directly as a key and must be exactly 32
            // bytes, e.g. a 32-character ASCII id; multibyte characters change the count and fail
            // here.
            if (sessionKey == null || sessionKey.length != 32) {
                error.first = getInvalidMessage("SessionId");
                return false;
            }

            SessionKeys sessionKeys = new SessionKeys();
            sessionKeys.setSessionKey(sessionKey);
            sessionKeys.setEncryptKey(this.key);

            // Keep-alive starts with the session id bytes as session key and this request's AES
            // key as encrypt key.
            context.startKeepAlive(getAppContext(), sessionKeys);

            // On success the error holder carries "ok" rather than staying empty.
            error.first = "ok";

            TagReporter.trigger(getAppContext());

            String state = JsonUtils.optString(result, "GuideUserToBaidu");
            PublishConfig.getInstance().setNeedGuideUserToBaidu("1".equals(state));

            String cashUrlState = JsonUtils.optString(result, "PayUrlState");
            Constant.setCashCallUrl("1".equals(cashUrlState));

            Number keepAliveTime = JsonUtils.optNumber(result, "KeepAliveTime");
            // Only a positive KeepAliveTime replaces the heartbeat interval; zero, negative or
            // missing keeps the current one.
            if (keepAliveTime != null && keepAliveTime.longValue() > 0) {
                HeartbeatAlarm.interval = keepAliveTime.longValue();
            }

            // The steps from here on only update settings; their failures are logged or swallowed
            // and never change the true returned for code 0.
            applyBackCallUrl(context, getAppContext(), result);


            //save seda
            parseSeda(result);

            if (!applyBasicConfigVersion(context, getAppContext(), result)) {
                PublishLogger.logWarn("format BasicConfigVer");
            }

            if (!parseServerTime(context, result)) {
                PublishLogger.logWarn("format ServerTime");
            }

            if (!applyErrorDescVersion(context, getAppContext(), result)) {
                PublishLogger.logWarn("format ErrorDescVer");
            }

            if (!applyPayConfigVersion(context, getAppContext(), result)) {
                PublishLogger.logWarn("format PayConfigVer");
            }

            if (!applyRealNameAuthVersion(context, getAppContext(), result)) {
                PublishLogger.logWarn("format RealNameAuthVer");
            }

            skipConfig(context, getAppContext());

            applyDefaultSetting(context, getAppContext(), result);

            apply91Login(context, getAppContext(), result);

            applyPerfSwitch(context, getAppContext(), result);

            applyRealNameAuth(getAppContext(), result);

            applySchemes(getAppContext(), result);

        } else if (resultCode == 1002) {
            // For 1002 the server sends the key to store; retryable is set only when it is
            // present.
            String key = JsonUtils.optString(result, "PubKey");
            if (TextUtils.isEmpty(key)) {
                error.first = getAbsentMessage("PubKey");
                return false;
            }
            // The stored key replaces the RSA public key, so a retry builds its Sign with the new
            // key.
            context.saveRsaModulus(getAppContext(), key);
            retryable = true;
        } else if (resultCode == 1003) {
            // The context restarts the SDK before the request is retried.
            context.startSdk(getAppContext());
            retryable = true;
        }

        // Codes not handled above, and a 1004 that is not followed, also return true without
        // setting retryable or touching error.
        return true;
    }

    @Override
    protected byte[] getEncryptKey() {
        // Returns null until buildRequestBody has run on this instance.
        return key;
    }

    @Override
    protected String getDefaultPath() {
        // Falls back to the base path only when the union call URL is null or empty.
        if (!TextUtils.isEmpty(Constant.unionCallUrl)) {
            return Constant.unionCallUrl;
        }
        return super.getDefaultPath();
    }

    public boolean isRedirected() {
        return redirected;
    }

    /**
     * True only after a redirect, a 1002 answer with a key, or a 1003 answer; callers use it to
     * decide whether to send a new request.
     */
    public boolean isRetryable() {
        return retryable;
    }
}
