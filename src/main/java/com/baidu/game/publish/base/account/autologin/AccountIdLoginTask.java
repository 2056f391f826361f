/*
 * Logs in again with a saved auto-login token: the request carries the token's uid and sign plus
 * the user name. On success the shared parser in LoginResponseTask builds a LoginUser and calls
 * parseExtraInfo here. That hook requires AccountID and AutoLoginSign, swaps in a fresh token
 * built from them, links the matching stored account entry and copies the optional session fields.
 * Callers must go through createAccountIdLogin, since it sets the encrypt type, the action code
 * and both fields that buildRequestBody and parseExtraInfo read.
 */
package com.baidu.game.publish.base.account.autologin;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.game.publish.base.Constant;
import com.baidu.game.publish.base.account.AccountEntry;
import com.baidu.game.publish.base.account.AutoLoginToken;
import com.baidu.game.publish.base.account.LoginUser;
import com.baidu.game.publish.base.network.ProtocolContext;
import com.baidu.game.publish.base.protocol.heartbeat.ResponseHolder;
import com.baidu.game.publish.base.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录成功后会用新的自动登录凭据调用 ProtocolContext.findAccountEntry
 */
public class AccountIdLoginTask extends LoginResponseTask {

    /**
     * Stays null when an empty name is passed to the factory. Then setLoginName receives null, and
     * because Android's JSONObject.put drops a null value, the request omits UserName.
     */
    private String userName;

    /**
     * The token sent in the request. Its type is copied into the replacement token, and error
     * 36005 saves it back.
     */
    private AutoLoginToken autoLoginToken;

    private AccountIdLoginTask(Context context, String path, ProtocolContext protocolContext) {
        super(context, path, protocolContext);
    }

    public static AccountIdLoginTask createAccountIdLogin(Context context, String userName,
                                                          AutoLoginToken autoLoginToken) {
        AccountIdLoginTask task = new AccountIdLoginTask(context, Constant.unionCallUrl,
                ProtocolContext.getInstance());
        task.setEncryptType(4);
        task.setActionCode((short) 46);
        if (!TextUtils.isEmpty(userName)) {
            task.userName = userName;
        }
        task.autoLoginToken = autoLoginToken;
        return task;
    }


    @Override
    protected ResponseHolder<Boolean, String> parseExtraInfo(LoginUser loginUser, JSONObject object) {
        // The base implementation returns null, so its result is ignored.
        super.parseExtraInfo(loginUser, object);
        ResponseHolder<Boolean, String> holder = new ResponseHolder<Boolean, String>(true, null);
        String accountId = JsonUtils.optString(object, "AccountID");
        // A missing AccountID or AutoLoginSign returns false with a message. parseResult copies
        // that message into the caller's holder and stops, so no user is saved.
        if (TextUtils.isEmpty(accountId)) {
            holder.first = false;
            holder.second = getAbsentMessage("AccountID");
            return holder;
        }
        String autoLoginSign = JsonUtils.optString(object, "AutoLoginSign");
        if (TextUtils.isEmpty(autoLoginSign)) {
            holder.first = false;
            holder.second = getAbsentMessage("AutoLoginSign");
            return holder;
        }
        // 生成新的自动登录凭据
        AutoLoginToken token = new AutoLoginToken();
        token.setType(this.autoLoginToken.getType());
        token.setUid(accountId);
        // parseResult has already set extra from loginType, the saved user or the default "tel",
        // so the new token keeps that value.
        token.setExtra(loginUser.getExtra());
        token.setSign(autoLoginSign);
        loginUser.setLoginName(this.userName);
        loginUser.setToken(token);
        // The new token is handed to findAccountEntry before the remaining fields are read. A null entry
        // leaves the ticket unset.
        AccountEntry accountEntry = getProtocolContext().findAccountEntry(getAppContext(), token);
        if (accountEntry != null) {
            loginUser.setTicket(accountEntry.getToken().getUid());
        }
        Number onlineTime = JsonUtils.optNumber(object, "OnlineTime");
        if (onlineTime != null) {
            loginUser.setOnlineTime(onlineTime.longValue());
        }
        String realNameAuth = JsonUtils.optString(object, "IsRealNameAuth");
        if (!TextUtils.isEmpty(realNameAuth)) {
            // A non-numeric IsRealNameAuth such as "yes" is only logged. The field stays unset and
            // the login still succeeds.
            try {
                loginUser.setRealNameAuth(Integer.parseInt(realNameAuth));
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
            }
        }
        Number antiAddictionTime = JsonUtils.optNumber(object, "AntiAddictionTime");
        if (antiAddictionTime != null) {
            loginUser.setAntiAddictionTime(antiAddictionTime.longValue());
        }
        return holder;
    }

    @Override
    protected JSONObject buildRequestBody(ProtocolContext context) throws JSONException {
        JSONObject object = new JSONObject();
        // The id type is fixed to "1" here, while the guest request derives it from the token's
        // type.
        object.put("AccountIDType", "1");
        object.put("AccountIDValue", autoLoginToken.getUid());
        object.put("AutoLoginSign", autoLoginToken.getSign());
        object.put("UserName", userName);
        return object;
    }

    @Override
    protected boolean handleErrorCode(ProtocolContext context, int errorCode, ResponseHolder<String, Object> holder,
                                      JSONObject jsonObject) {
        switch (errorCode) {
            // Error 36005 saves the old token. Every error code returns true, so the base
            // parser reports it as handled.
            case 36005:
                context.saveToken(getAppContext(), autoLoginToken);
                break;
            default:
                break;
        }
        return true;
    }
}
