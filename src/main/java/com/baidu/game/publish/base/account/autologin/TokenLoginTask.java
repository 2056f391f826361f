/*
 * Sends a login request that carries only an access token, under action code 9 with encrypt type
 * 4, and reports success as "ok" in holder.first. Unlike the LoginResponseTask subclasses, it
 * builds no LoginUser and saves nothing. For non-zero codes parseResult leaves holder.first as the
 * base parser set it and still returns true.
 */
package com.baidu.game.publish.base.account.autologin;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.game.publish.base.Constant;
import com.baidu.game.publish.base.network.ProtocolCoder;
import com.baidu.game.publish.base.network.ProtocolContext;
import com.baidu.game.publish.base.protocol.heartbeat.ResponseHolder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通过AccessToken发起的登录请求.
 */
public class TokenLoginTask extends ProtocolCoder<Void> {

    /**
     * Set only by createTokenLogin and sent as the AccessToken field.
     */
    private String accessToken;

    private TokenLoginTask(Context context, String path, ProtocolContext protocolContext) {
        super(context, path, protocolContext);
    }

    public static TokenLoginTask createTokenLogin(Context context, String accessToken) {
        TokenLoginTask task = new TokenLoginTask(context, Constant.unionCallUrl,
                ProtocolContext.getInstance());
        task.setEncryptType(4);
        task.setActionCode((short) 9);
        task.accessToken = accessToken;
        return task;
    }

    @Override
    protected JSONObject buildRequestBody(ProtocolContext context) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("AccessToken", accessToken);
        return object;
    }

    @Override
    protected boolean parseResult(ProtocolContext context, int code, ResponseHolder<String, Void> holder,
                                  JSONObject object) {
        super.parseResult(context, code, holder, object);
        if (code == 0) {
            holder.first = "ok";
        }
        return true;
    }

    @Override
    protected String getDefaultPath() {
        // Uses the union URL when it is set, otherwise the default path from ProtocolCoder.
        if (!TextUtils.isEmpty(Constant.unionCallUrl)) {
            return Constant.unionCallUrl;
        }
        return super.getDefaultPath();
    }

}
