/*
 * Builds and parses the real-name authentication call sent to the union gateway URL. create sets
 * the action code, encrypt type, token and source, and buildRequestBody sends those with the
 * public money field. When the status is zero, parseResult requires five string fields and builds
 * a RealNameAuthInfo from them plus optional extras. It also copies the auth flag and
 * anti-addiction time onto the current logged-in user as a side effect.
 */
package com.baidu.game.publish.base.operation.authenticate.realname;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.game.publish.base.Constant;
import com.baidu.game.publish.base.account.AccountManager;
import com.baidu.game.publish.base.account.LoginUser;
import com.baidu.game.publish.base.network.ProtocolCoder;
import com.baidu.game.publish.base.network.ProtocolContext;
import com.baidu.game.publish.base.protocol.heartbeat.ResponseHolder;
import com.baidu.game.publish.base.utils.BdpPreferences;
import com.baidu.game.publish.base.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RealNameAuthRequest extends ProtocolCoder<RealNameAuthInfo> {
    private String accessToken;
    private String from;
    /**
     * Public with a default of 0, and read only when the body is built, so it must be set after
     * create and before the request runs.
     */
    public int money = 0;

    public static RealNameAuthRequest create(Context context, String accessToken, String from) {
        RealNameAuthRequest request = new RealNameAuthRequest(context, Constant.unionCallUrl, ProtocolContext.getInstance());
        request.setEncryptType(4);
        request.setActionCode((short) 55);
        request.accessToken = accessToken;
        request.from = from;
        return request;
    }

    protected RealNameAuthRequest(Context context, String gateAddress, ProtocolContext protocolContext) {
        super(context, gateAddress, protocolContext);
    }

    @Override
    protected JSONObject buildRequestBody(ProtocolContext protocolContext) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("AccessToken", this.accessToken);
        obj.put("From", this.from);
        obj.put("Money", this.money);
        return obj;
    }

    @Override
    protected boolean parseResult(ProtocolContext protocolContext, int statusCode, ResponseHolder<String, RealNameAuthInfo> holder, JSONObject resultJson) {
        // The base parser runs for every status; only a zero status is examined further here.
        super.parseResult(protocolContext, statusCode, holder, resultJson);
        if (statusCode == 0) {
            // Required fields are checked in order, and the first empty one sets its absent
            // message and returns false; for example, a response missing both AuthInfo and
            // IsEnterCashier reports AuthInfo.
            String isRealnameAuth = JsonUtils.optString(resultJson, "IsRealNameAuth");
            if (TextUtils.isEmpty(isRealnameAuth)) {
                holder.first = getAbsentMessage("IsRealNameAuth");
                return false;
            }
            String baiduOauthId = JsonUtils.optString(resultJson, "BaiduOauthID");
            if (TextUtils.isEmpty(baiduOauthId)) {
                holder.first = getAbsentMessage("BaiduOauthID");
                return false;
            }
            String authInfo = JsonUtils.optString(resultJson, "AuthInfo");
            if (TextUtils.isEmpty(authInfo)) {
                holder.first = getAbsentMessage("AuthInfo");
                return false;
            }
            String realNameAuthUrl = JsonUtils.optString(resultJson, "RealNameAuthUrl");
            if (TextUtils.isEmpty(realNameAuthUrl)) {
                holder.first = getAbsentMessage("RealNameAuthUrl");
                return false;
            }
            String isEnterCashier = JsonUtils.optString(resultJson, "IsEnterCashier");
            if (TextUtils.isEmpty(isEnterCashier)) {
                holder.first = getAbsentMessage("IsEnterCashier");
                return false;
            }
            RealNameAuthInfo info = new RealNameAuthInfo();
            info.setAuthInfo(authInfo);
            info.setBaiduOauthId(baiduOauthId);
            info.setIsRealNameAuth(isRealnameAuth);
            // The version comes from local preferences, not from the response.
            info.setRealNameAuthVer(BdpPreferences.getAuthenticateVersion(getAppContext()));
            info.setRealNameAuthUrl(realNameAuthUrl);
            info.setIsEnterCashier(isEnterCashier);
            info.setAntiAddictionTime(JsonUtils.optString(resultJson, "AntiAddictionTime"));
            // Both cashier flags are optional: a missing number becomes 0, and intValue truncates
            // a fractional value, so 1.9 is stored as 1.
            Number cashierNeedAuthenticate = JsonUtils.optNumber(resultJson, "CashierNeedAuthenticate");
            int cashierNeedAuthenticateInt = cashierNeedAuthenticate != null ? cashierNeedAuthenticate.intValue() : 0;
            Number cashierNeedAuthenticateForce = JsonUtils.optNumber(resultJson, "CashierNeedAuthenticateForce");
            int cashierNeedAuthenticateForceInt = cashierNeedAuthenticateForce != null ? cashierNeedAuthenticateForce.intValue() : 0;
            info.setCashierNeedAuthenticate(cashierNeedAuthenticateInt);
            info.setCashierNeedAuthenticateForce(cashierNeedAuthenticateForceInt);
            LoginUser user = AccountManager.getInstance().getCurrentUser();
            if (user != null) {
                // IsRealNameAuth has only been checked for emptiness, so it must be an integer
                // string here, because parseInt throws otherwise.
                user.setRealNameAuth(Integer.parseInt(info.getIsRealNameAuth()));
                if (!TextUtils.isEmpty(info.getAntiAddictionTime())) {
                    // When AntiAddictionTime is empty, the user's existing value is left as it is;
                    // when present, it must parse as a long.
                    user.setAntiAddictionTime(Long.parseLong(info.getAntiAddictionTime()));
                }
            }
            holder.first = "ok";
            holder.second = info;
        }
        // Returns true both on success and on a non-zero status; false means a required field was
        // missing.
        return true;
    }
}
