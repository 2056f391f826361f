/*
 * Builds the heartbeat request that sends an access token and whether the app is visible, and
 * handles the reply by possibly showing a quit dialog with the reported online time. create is the
 * only way to obtain one. It fixes the URL, encrypt type 4, action code 15 and the token.
 * buildRequestBody and parseResult override the ProtocolCoder hooks that fill and read the JSON.
 */
package com.baidu.game.publish.base.protocol.heartbeat;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.game.publish.base.Constant;
import com.baidu.game.publish.base.account.AccountManager;
import com.baidu.game.publish.base.utils.AppInfoUtils;
import com.baidu.game.publish.base.utils.JsonUtils;
import com.baidu.game.publish.base.network.ProtocolCoder;
import com.baidu.game.publish.base.network.ProtocolContext;

import org.json.JSONException;
import org.json.JSONObject;

public class OnlineTimeRequest extends ProtocolCoder<Void> {
    private String accessToken;

    public static OnlineTimeRequest create(Context context, String accessToken) {
        OnlineTimeRequest request = new OnlineTimeRequest(context, Constant.unionCallUrl,
                ProtocolContext.getInstance());
        request.setEncryptType(4);
        request.setActionCode((short) 15);
        request.accessToken = accessToken;
        return request;
    }

    private OnlineTimeRequest(Context context, String url, ProtocolContext protocolContext) {
        super(context, url, protocolContext);
    }

    @Override
    protected String getDefaultPath() {
        // Falls back to the base class path only while Constant.unionCallUrl is empty.
        if (!TextUtils.isEmpty(Constant.unionCallUrl)) {
            return Constant.unionCallUrl;
        }
        return super.getDefaultPath();
    }

    @Override
    protected JSONObject buildRequestBody(ProtocolContext ctx) throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("AccessToken", accessToken);
        // Foreground is 1 only when the app is in front and the screen is on; if either is false
        // it is 0.
        jo.put("Foreground", (AppInfoUtils.isAppInForeground(getAppContext()) && AppInfoUtils.isScreenOn(getAppContext())) ? 1 : 0);
        return jo;
    }

    @Override
    protected boolean parseResult(ProtocolContext ctx, int code, ResponseHolder<String, Void> holder, JSONObject jo) {
        super.parseResult(ctx, code, holder, jo);
        // Result fields are read only on code 0; any other code leaves holder.first untouched.
        if (code == 0) {
            Number onlineTime = JsonUtils.optNumber(jo, "OnlineTime");
            Boolean leave = JsonUtils.optBoolean(jo, "quitDialog");
            // The dialog needs both fields present and quitDialog true; for example, OnlineTime
            // 3600 with quitDialog false or missing shows nothing.
            if (onlineTime != null && leave != null && leave) {
                AccountManager.getInstance().showQuitDialog(onlineTime.longValue());
            }
            holder.first = "ok";
        }
        // Returns true for every code, including errors.
        return true;
    }
}
