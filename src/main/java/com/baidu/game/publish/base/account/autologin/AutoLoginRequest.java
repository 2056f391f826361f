/*
 * Builds and parses the union-call auto-login request. create fixes the endpoint, encryption type
 * 4 and action code 72, and stores the login type and data. buildRequestBody sends these together
 * with a security token, zid, and the verify flag. parseExtraInfo runs on the response, checks
 * three required fields and turns them into an AutoLoginToken on the user.
 */
package com.baidu.game.publish.base.account.autologin;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.game.publish.base.Constant;
import com.baidu.game.publish.base.account.AutoLoginToken;
import com.baidu.game.publish.base.account.LoginUser;
import com.baidu.game.publish.base.account.task.AccountTasks;
import com.baidu.game.publish.base.network.ProtocolContext;
import com.baidu.game.publish.base.protocol.heartbeat.ResponseHolder;
import com.baidu.game.publish.base.utils.JsonUtils;
import com.baidu.game.publish.base.utils.SecurityUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AutoLoginRequest extends LoginResponseTask {

    /**
     * Set by callers before the body is built. 0 means a plain login; any other value takes the
     * verification path and shifts the action type.
     */
    public int verifyFlag = 0;
    private String loginType;
    private String loginData;

    private AutoLoginRequest(Context context, String url, ProtocolContext protocolContext) {
        super(context, url, protocolContext);
    }

    /**
     * The constructor is private, so requests are created only through this factory.
     */
    public static AutoLoginRequest create(Context ctx, String loginType, String loginData) {
        AutoLoginRequest request = new AutoLoginRequest(ctx, Constant.unionCallUrl, ProtocolContext.getInstance());
        request.setEncryptType(4);
        request.setActionCode((short)72);
        request.loginType = loginType;
        request.loginData = loginData;
        return request;
    }


    @Override
    protected ResponseHolder<Boolean, String> parseExtraInfo(LoginUser user, JSONObject json) {
        super.parseExtraInfo(user, json);
        ResponseHolder response = new ResponseHolder<>(true, null);
        String accountId = JsonUtils.optString(json, "AccountID");
        if (TextUtils.isEmpty(accountId)) {
            response.first = false;
            response.second = getAbsentMessage("AccountID");
            return response;
        }
        String sign = JsonUtils.optString(json, "AutoLoginSign");
        if (TextUtils.isEmpty(sign)) {
            response.first = false;
            response.second = getAbsentMessage("AutoLoginSign");
            return response;
        }

        String loginType = JsonUtils.optString(json, "loginType");
        if (TextUtils.isEmpty(loginType)) {
            response.first = false;
            response.second = getAbsentMessage("loginType");
            return response;
        }
        // extra takes the server's loginType, while type comes from the locally current login
        // type, so the two can differ.
        AutoLoginToken autoLoginToken = new AutoLoginToken();
        autoLoginToken.setExtra(loginType);
        autoLoginToken.setType(AccountTasks.getCurrentLoginType());
        autoLoginToken.setUid(accountId);
        autoLoginToken.setSign(sign);
        String displayName = JsonUtils.optString(json, "DisplayName");
        // DisplayName is optional and is set even when empty; a guest keeps the name the parent
        // parse shortened.
        if (!user.isGuest()) {
            user.setDisplayName(displayName);
        }
        user.setToken(autoLoginToken);
        return response;
    }



    @Override
    protected JSONObject buildRequestBody(ProtocolContext context) throws JSONException {

        JSONObject json = new JSONObject();
        json.put("loginType", loginType);
        json.put("loginData", loginData);

        // Example: verifyFlag 0 gives action type 20021; 1 gives 20024; 2 gives 20025.
        int actionType = verifyFlag;
        if (verifyFlag == 0) {
            actionType = 20021;
        } else {
            actionType = 20023 + actionType;
        }
        String zid;
        // A plain login always computes a fresh zid from loginData and the action type.
        if (verifyFlag == 0)
            zid = SecurityUtils.getSecureInfo(getAppContext(), loginData, actionType, null);
        else {
            // prefer the already recorded value, compute a new one only when it is missing
            String secureInfo = SecurityUtils.TouchRecorder.touchResult;
            if (TextUtils.isEmpty(secureInfo)) {
                secureInfo = SecurityUtils.getSecureInfo(getAppContext(), loginData, actionType, null);
            }
            zid = secureInfo;
        }
        json.put("zid", zid);
        // IsVerify carries the raw flag, not the derived action type.
        json.put("IsVerify", verifyFlag);
        return json;
    }


    @Override
    protected String getDefaultPath() {
        // Falls back to the parent's path only when unionCallUrl is null or empty; create passes
        // that same URL to the constructor.
        if (!TextUtils.isEmpty(Constant.unionCallUrl)) {
            return Constant.unionCallUrl;
        }
        return super.getDefaultPath();
    }



}
