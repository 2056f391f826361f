/*
 * Shared response parser for the auto-login tasks. parseResult is final, so subclasses only shape
 * the request and fill in parseExtraInfo, onLoginResult and handleErrorCode. On code 0 it checks
 * the required fields, builds a LoginUser and asks parseExtraInfo to add the token and any extra
 * fields. It then saves the user, reports it through ProtocolContext.onLogin and hands it to
 * onLoginResult. A missing or malformed field stops the parse with a message in holder.first and a
 * false result before anything is saved. Non-zero codes go to handleErrorCode instead.
 */
package com.baidu.game.publish.base.account.autologin;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.game.publish.base.Constant;
import com.baidu.game.publish.base.account.LoginUser;
import com.baidu.game.publish.base.account.task.AccountTasks;
import com.baidu.game.publish.base.network.ProtocolCoder;
import com.baidu.game.publish.base.network.ProtocolContext;
import com.baidu.game.publish.base.protocol.heartbeat.ResponseHolder;
import com.baidu.game.publish.base.utils.JsonUtils;
import com.baidu.game.publish.base.widget.VisitorBindActivity;

import org.json.JSONObject;

class LoginResponseTask extends ProtocolCoder<Object> {

    // 为true时，解析成功后保存并通知登录用户
    private boolean persistLogin = true;

    protected LoginResponseTask(Context appContext, String path, ProtocolContext context) {
        super(appContext, path, context);
    }

    private void notifyLoginSuccess(ProtocolContext context, LoginUser user) {
        context.saveLoginUser(getAppContext(), user);
    }

    /**
     * Subclasses must override this and return a non-null holder, because parseResult reads its
     * first value directly. A first value of false, with a message in second, aborts the login.
     */
    protected ResponseHolder<Boolean, String> parseExtraInfo(LoginUser loginUser, JSONObject object) {
        return null;
    }

    /**
     * Default success result: holder.first becomes "ok" and holder.second becomes the saved
     * LoginUser passed as param.
     */
    protected void onLoginResult(ProtocolContext context, int code, ResponseHolder<String, Object> holder,
                                 Object param, JSONObject json) {
        holder.first = "ok";
        holder.second = param;
    }

    @Override
    protected final boolean parseResult(ProtocolContext context, int code, ResponseHolder<String, Object> holder,
                                        JSONObject object) {
        super.parseResult(context, code, holder, object);
        // Code 80031 is checked before the general error path, so handleErrorCode never sees it.
        // The fixed message goes in first and the raw response in second.
        if (code == 80031) {
            holder.first = "安全验证不通过";
            holder.second = object;
            return true;
        }

        // Whatever handleErrorCode returns is passed straight back as the parse result.
        if (code != 0) {
            if (handleErrorCode(context, code, holder, object)) {
                return true;
            }
            return false;
        }

        String uid = JsonUtils.optString(object, "Uid");
        if (TextUtils.isEmpty(uid)) {
            holder.first = getAbsentMessage("Uid");
            return false;
        }
        String username = JsonUtils.optString(object, "UserName");
        String displayName = JsonUtils.optString(object, "DisplayName");
        // A missing value leaves the new-user flag unset, since the flag is only applied further
        // down when this is non-null.
        Boolean register = JsonUtils.optBoolean(object, "rigister");
        String accountId = JsonUtils.optString(object, "AccountID");
        String loginType = JsonUtils.optString(object, "loginType");
        String hasPhoneNum = JsonUtils.optString(object, "HasPhoneNum");
        if (TextUtils.isEmpty(hasPhoneNum)) {
            holder.first = getAbsentMessage("HasPhoneNum");
            return false;
        }
        String accessToken = JsonUtils.optString(object, "AccessToken");
        if (TextUtils.isEmpty(accessToken)) {
            holder.first = getAbsentMessage("AccessToken");
            return false;
        }
        String baiduToken = JsonUtils.optString(object, "Baidu_AccessToken");
        String baiduOauthID = JsonUtils.optString(object, "BaiduOauthID");
        String ueda = JsonUtils.optString(object, "Ueda");
        LoginUser loginUser = new LoginUser();
        loginUser.setUid(uid);
        loginUser.setAccountId(accountId);
        loginUser.setNickName(username);
        loginUser.setDisplayName(displayName);
        try {
            // Any non-zero integer counts as true, so "0" gives false, "2" gives true and "yes"
            // gives a format error.
            loginUser.setHasPhoneNum(Integer.parseInt(hasPhoneNum) != 0);
        } catch (NumberFormatException ex) {
            holder.first = getFormatMessage("HasPhoneNum");
            return false;
        }
        loginUser.setAccessToken(accessToken);
        loginUser.setBaiduAccessToken(baiduToken);
        loginUser.setBaiduOauthId(baiduOauthID);
        LoginUser sysLoginUser = LoginUser.load(getAppContext());
        // The extra value, later copied into the auto-login token, comes from the response's
        // loginType. If that is empty it falls back to the previously saved user's value, and then
        // to "tel".
        if (!TextUtils.isEmpty(loginType)) {
            loginUser.setExtra(loginType);
        } else if (sysLoginUser != null) {
            loginUser.setExtra(sysLoginUser.getExtra());
        } else {
            loginUser.setExtra("tel");
        }
        if (!TextUtils.isEmpty(ueda)) {
            loginUser.setUeda(ueda);
        }
        String isGuest = JsonUtils.optString(object, "IsGuest");
        if (TextUtils.isEmpty(isGuest)) {
            holder.first = getAbsentMessage("IsGuest");
            return false;
        }
        try {
            loginUser.setGuest(Integer.parseInt(isGuest) != 0);
        } catch (NumberFormatException ex) {
            holder.first = getFormatMessage("IsGuest");
            return false;
        }

        if (register != null) {
            loginUser.setNewUser(register.booleanValue());
        }
        String forbidMessage = JsonUtils.optString(object, "IsGuestForbid");
        // The static toast message is reset on every parse that reaches here, and the literal
        // string "null" is treated the same as an absent value.
        if (TextUtils.isEmpty(forbidMessage) || forbidMessage.equals("null")) {
            VisitorBindActivity.toastMessage = null;
        } else {
            VisitorBindActivity.toastMessage = forbidMessage;
        }
        // 游客的显示名只保留最后8位
        if (loginUser.isGuest() && !TextUtils.isEmpty(displayName) && displayName.length() > 8) {
            // For example, "guest_1234567890" (16 characters) becomes "34567890", which also
            // replaces the nickname.
            displayName = displayName.substring(displayName.length() - 8);
            loginUser.setDisplayName(displayName);
            loginUser.setNickName(displayName);
        }
        //解析额外的返回字段
        ResponseHolder<Boolean, String> extraInfoHolder = parseExtraInfo(loginUser, object);
        if (!extraInfoHolder.first) {
            holder.first = extraInfoHolder.second;
            return false;
        }
        String hasEmail;
        // parseExtraInfo must already have set the token. HasEmail_91 is required only when that
        // token's type matches the current login type.
        if (loginUser.getToken().getType() == AccountTasks.getCurrentLoginType()) {
            hasEmail = JsonUtils.optString(object, "HasEmail_91");
            if (TextUtils.isEmpty(hasEmail)) {
                holder.first = getAbsentMessage("HasEmail_91");
                return false;
            }
            try {
                loginUser.setHasEmail(Integer.parseInt(hasEmail) != 0);
            } catch (NumberFormatException ex) {
                holder.first = getFormatMessage("HasEmail_91");
                return false;
            }
        }
        // 通知账户系统登录成功
        if (persistLogin) {
            notifyLoginSuccess(context, loginUser);
            context.onLogin(getAppContext(), loginUser);
        }
        // The context is attached after the user is saved and before onLoginResult passes the user
        // on.
        loginUser.setContext(getAppContext());
        onLoginResult(context, code, holder, loginUser, object);
        return true;
    }

    protected boolean handleErrorCode(ProtocolContext protocolContext, int code, ResponseHolder<String, Object> holder,
                                      JSONObject object) {
        return true;
    }

    @Override
    protected String getDefaultPath() {
        // An empty union URL falls back to the path chosen by ProtocolCoder.
        if (!TextUtils.isEmpty(Constant.unionCallUrl)) {
            return Constant.unionCallUrl;
        }
        return super.getDefaultPath();
    }

}
