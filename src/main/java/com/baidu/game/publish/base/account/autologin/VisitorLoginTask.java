/*
 * Starts a fresh visitor login that needs no saved token: createVisitorLogin sets action code 61
 * and encrypt type 0 and sets no other fields. On success the shared LoginResponseTask parser
 * calls parseExtraInfo here. That hook requires AccountID and AutoLoginSign and stores a new
 * auto-login token on the user, without a login name or a ticket.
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

import org.json.JSONObject;

public class VisitorLoginTask extends LoginResponseTask {

    private VisitorLoginTask(Context context, String target, ProtocolContext protocolContext) {
        super(context, target, protocolContext);
    }


    public static VisitorLoginTask createVisitorLogin(Context context) {
        VisitorLoginTask task = new VisitorLoginTask(context, Constant.unionCallUrl,
                ProtocolContext.getInstance());
        task.setEncryptType(0);
        task.setActionCode((short) 61);
        return task;
    }

    @Override
    protected ResponseHolder<Boolean, String> parseExtraInfo(LoginUser loginUser, JSONObject object) {
        super.parseExtraInfo(loginUser, object);
        ResponseHolder<Boolean, String> holder = new ResponseHolder<Boolean, String>(true, null);
        String accountId = JsonUtils.optString(object, "AccountID");
        // Either missing value returns false with a message, and the base parser then stops before
        // saving the user.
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
        // The token type comes from the current login type, since there is no previous token here.
        // The new token is not handed to findAccountEntry in this class.
        token.setType(AccountTasks.getCurrentLoginType());
        token.setUid(accountId);
        token.setSign(autoLoginSign);
        token.setExtra(loginUser.getExtra());
        // Because the type equals the current login type, the base parser's HasEmail_91 check
        // applies to this token, unless that static value changes in between.
        loginUser.setToken(token);
        return holder;
    }
}
