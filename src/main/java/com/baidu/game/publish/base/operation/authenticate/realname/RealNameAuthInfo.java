/*
 * Holds the real-name authentication state from the server and turns it into a JSON string and
 * back for saving. RealNameAuthRequest fills it through the setters. toJson and fromJson carry the
 * same seven fields under the same keys. The two cashier flags are not written by toJson, so an
 * object read back by fromJson has them at their default of 0.
 */
package com.baidu.game.publish.base.operation.authenticate.realname;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RealNameAuthInfo {
    private String baiduOauthId;
    private String antiAddictionTime;
    private int realNameAuthVer;
    private String isRealNameAuth;
    private String isEnterCashier;
    private String realNameAuthUrl;
    private String authInfo;

    /**
     * Defaults to 0, and the request parser also stores 0 when the response has no
     * CashierNeedAuthenticate, so absent and 0 cannot be told apart.
     */
    private int cashierNeedAuthenticate = 0;

    /**
     * Same 0 default and same absent-means-0 rule, for CashierNeedAuthenticateForce.
     */
    private int cashierNeedAuthenticateForce = 0;

    public String getAntiAddictionTime() {
        return this.antiAddictionTime;
    }

    public void setAntiAddictionTime(String antiAddictionTime) {
        this.antiAddictionTime = antiAddictionTime;
    }

    public void setCashierNeedAuthenticate(int cashierNeedAuthenticate) {
        this.cashierNeedAuthenticate = cashierNeedAuthenticate;
    }

    public void setAuthInfo(String authInfo) {
        this.authInfo = authInfo;
    }

    public String getAuthInfo() {
        return this.authInfo;
    }

    public void setCashierNeedAuthenticateForce(int cashierNeedAuthenticateForce) {
        this.cashierNeedAuthenticateForce = cashierNeedAuthenticateForce;
    }

    public void setBaiduOauthId(String baiduOauthId) {
        this.baiduOauthId = baiduOauthId;
    }

    public String getBaiduOauthId() {
        return this.baiduOauthId;
    }

    public void setRealNameAuthVer(int realNameAuthVer) {
        this.realNameAuthVer = realNameAuthVer;
    }

    public void setIsEnterCashier(String isEnterCashier) {
        this.isEnterCashier = isEnterCashier;
    }

    public int getCashierNeedAuthenticate() {
        return this.cashierNeedAuthenticate;
    }

    public void setRealNameAuthUrl(String realNameAuthUrl) {
        this.realNameAuthUrl = realNameAuthUrl;
    }

    public int getCashierNeedAuthenticateForce() {
        return this.cashierNeedAuthenticateForce;
    }

    public void setIsRealNameAuth(String isRealNameAuth) {
        this.isRealNameAuth = isRealNameAuth;
    }

    public String getIsEnterCashier() {
        return this.isEnterCashier;
    }

    public String getRealNameAuthUrl() {
        return this.realNameAuthUrl;
    }

    public String getIsRealNameAuth() {
        return this.isRealNameAuth;
    }

    public String toJson() {
        // With no auth flag there is nothing to save, so null is returned instead of a JSON
        // string; callers must handle null.
        if (TextUtils.isEmpty(this.isRealNameAuth)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject();
            // JSONObject.put with a null value removes the key, so unset string fields are left
            // out of the output instead of being written as null.
            json.put("BaiduOauthID", this.baiduOauthId);
            json.put("realNameAuthVer", this.realNameAuthVer);
            json.put("IsRealNameAuth", this.isRealNameAuth);
            json.put("IsEnterCashier", this.isEnterCashier);
            json.put("RealNameAuthUrl", this.realNameAuthUrl);
            json.put("AuthInfo", this.authInfo);
            json.put("AntiAddictionTime", this.antiAddictionTime);
            return json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            // A JSON failure also yields null, the same result as the empty case.
            return null;
        }
    }

    public static RealNameAuthInfo fromJson(String saveContent) {
        // Null or empty input yields null, not an empty object.
        if (TextUtils.isEmpty(saveContent)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(saveContent);
            RealNameAuthInfo info = new RealNameAuthInfo();
            // getString throws when BaiduOauthID is missing, so such a string ends in the catch
            // below and yields null; the other keys are optional and fall back to 0 or an empty
            // string.
            info.baiduOauthId = json.getString("BaiduOauthID");
            info.realNameAuthVer = json.optInt("realNameAuthVer");
            info.isRealNameAuth = json.optString("IsRealNameAuth");
            info.isEnterCashier = json.optString("IsEnterCashier");
            info.realNameAuthUrl = json.optString("RealNameAuthUrl");
            info.authInfo = json.optString("AuthInfo");
            info.antiAddictionTime = json.optString("AntiAddictionTime");
            return info;
        } catch (Exception e) {
            // Any exception, including malformed JSON, is printed and turned into null.
            e.printStackTrace();
            return null;
        }
    }
}
