/*
 * Logs a guest back in with its saved auto-login token, then lets the shared LoginResponseTask
 * parser build the LoginUser and call parseExtraInfo here. The hook requires AccountID and
 * AutoLoginSign from the response and replaces the user's token with one built from them. It takes
 * the ticket from the stored account entry that matches the new token. Instances come only from
 * createGuestLogin, which sets action code 62, encrypt type 4 and the fields the request and the
 * parser read.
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

public class GuestLoginTask extends LoginResponseTask {

    private String userName;

    private AutoLoginToken autoLoginToken;

    private GuestLoginTask(Context context, String path, ProtocolContext protocolContext) {
        super(context, path, protocolContext);
    }

    public static GuestLoginTask createGuestLogin(Context context, String userName, AutoLoginToken autoLoginToken) {
        GuestLoginTask task = new GuestLoginTask(context, Constant.unionCallUrl,
                ProtocolContext.getInstance());
        task.setEncryptType(4);
        task.setActionCode((short) 62);
        // Assigned even when empty, unlike in the account id factory, so an empty name is stored
        // on the user as it is.
        task.userName = userName;
        task.autoLoginToken = autoLoginToken;
        return task;
    }


    @Override
    protected ResponseHolder<Boolean, String> parseExtraInfo(LoginUser loginUser, JSONObject object) {
        super.parseExtraInfo(loginUser, object);
        ResponseHolder<Boolean, String> holder = new ResponseHolder<Boolean, String>(true, null);
        String accountId = JsonUtils.optString(object, "AccountID");
        if (TextUtils.isEmpty(accountId)) {
            holder.first = false;
            holder.second = getAbsentMessage("AccountID");
            return holder;
        }
        String guestAutoLoginSign = JsonUtils.optString(object, "AutoLoginSign");
        if (TextUtils.isEmpty(guestAutoLoginSign)) {
            holder.first = false;
            holder.second = getAbsentMessage("AutoLoginSign");
            return holder;
        }
        // 生成新的自动登录凭据
        AutoLoginToken token = new AutoLoginToken();
        // Keeping the old token's type decides whether the base parser then requires HasEmail_91.
        // It does so only when this type equals the current login type.
        token.setType(this.autoLoginToken.getType());
        token.setUid(accountId);
        token.setSign(guestAutoLoginSign);
        token.setExtra(loginUser.getExtra());
        loginUser.setLoginName(this.userName);
        loginUser.setToken(token);
        AccountEntry accountEntry = getProtocolContext().findAccountEntry(getAppContext(), token);
        if (accountEntry != null) {
            loginUser.setTicket(accountEntry.getToken().getUid());
        }

        // Unlike the account id login, this hook does not read OnlineTime, IsRealNameAuth or
        // AntiAddictionTime.
        return holder;
    }

    @Override
    protected JSONObject buildRequestBody(ProtocolContext context) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("AccountIDType", String.valueOf(autoLoginToken.getType()));
        object.put("AccountIDValue", autoLoginToken.getUid());
        // The request key for the sign is guestAutoLoginSign, although the response returns it as
        // AutoLoginSign.
        object.put("guestAutoLoginSign", autoLoginToken.getSign());
        return object;
    }

    @Override
    protected boolean handleErrorCode(ProtocolContext context, int errorCode, ResponseHolder<String, Object> holder,
                                      JSONObject jsonObject) {
        switch (errorCode) {
            // As with the account id login, 36005 saves the old token, and every code
            // returns true.
            case 36005:
                context.saveToken(getAppContext(), autoLoginToken);
                break;
            default:
                break;
        }
        return true;
    }
}
