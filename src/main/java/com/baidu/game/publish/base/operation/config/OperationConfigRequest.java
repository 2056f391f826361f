/*
 * Builds and parses the operation-config call that AnnounceLoader sends. The body carries the
 * access token, screen orientation and push identifiers, and the login type decides which push ids
 * are sent. On a zero result, parseResult requires OperateUrl and Screen_Landscape_Flag and fills
 * an OperationInfo. It also stores the landscape flag in the static
 * CommonConstants.SCREEN_LANDSCAPE_FLAG as a side effect.
 */
package com.baidu.game.publish.base.operation.config;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.game.publish.base.Constant;
import com.baidu.game.publish.base.account.task.AccountTasks;
import com.baidu.game.publish.base.network.ProtocolCoder;
import com.baidu.game.publish.base.network.ProtocolContext;
import com.baidu.game.publish.base.protocol.heartbeat.ResponseHolder;
import com.baidu.game.publish.base.operation.CommonConstants;
import com.baidu.game.publish.base.operation.info.OperationInfo;
import com.baidu.game.publish.base.utils.JsonUtils;
import com.baidu.game.publish.base.utils.PublishPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Operation info request
 *
 */
public class OperationConfigRequest extends ProtocolCoder<OperationInfo> {
    private String accessToken;

    private int screenOrient;

    public static OperationConfigRequest create(Context context, String accessToken, int screenOrient) {
        OperationConfigRequest request = new OperationConfigRequest(context);

        request.setActionCode((short) 200);

        request.setEncryptType(4);

        request.accessToken = accessToken;

        request.screenOrient = screenOrient;

        return request;
    }

    /**
     * Private, so instances come only from create, which also sets the action code, encrypt type,
     * token and orientation.
     */
    private OperationConfigRequest(Context context) {
        super(context, Constant.operationCallUrl, ProtocolContext.getInstance());
    }

    @Override
    protected JSONObject buildRequestBody(ProtocolContext protocolContext) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("AccessToken", this.accessToken);
        jsonObject.put("Screen_Orient", this.screenOrient);
        Context context = getAppContext();
        // For the special login type only the Firebase token is sent, as PushChannelId, and
        // PushUserId is absent; otherwise both the user id and the channel are read from
        // preferences.
        if (AccountTasks.isSpecialLoginType()) {
            jsonObject.put("PushChannelId", PublishPreferences.getInstance(context).getFirebaseToken(context));
        } else {
            jsonObject.put("PushUserId", PublishPreferences.getInstance(context).getBaiduUserId(context));
            jsonObject.put("PushChannelId", PublishPreferences.getInstance(context).getBaiduChannel(context));
        }

        return jsonObject;
    }

    @Override
    protected boolean parseResult(ProtocolContext protocolContext, int result, ResponseHolder<String, OperationInfo> resultHolder,
            JSONObject resultJson) {
        // Base parsing always runs; the checks below apply only when result is 0.
        super.parseResult(protocolContext, result, resultHolder, resultJson);
        if (result == 0) {
            String operateUrl = JsonUtils.optString(resultJson, "OperateUrl");
            if (TextUtils.isEmpty(operateUrl)) {
                resultHolder.first = getAbsentMessage("OperateUrl");
                return false;
            }

            Number screenLandscapeFlag = JsonUtils.optNumber(resultJson, "Screen_Landscape_Flag");
            if (screenLandscapeFlag == null) {
                resultHolder.first = getAbsentMessage("Screen_Landscape_Flag");
                return false;
            }

            // AnnounceUrl is optional and may be empty; BDAnnounceView builds no views when the
            // stored announce URL is empty.
            String announceUrl = JsonUtils.optString(resultJson, "AnnounceUrl");

            Number unRead = JsonUtils.optNumber(resultJson, "UnRead");

            OperationInfo data = new OperationInfo();
            data.setOperateUrl(operateUrl);
            data.setScreenLandscapeFlag(screenLandscapeFlag.intValue());
            data.setAnnounceUrl(announceUrl);
            // A missing UnRead count is stored as 0.
            data.setUnRead(unRead != null ? unRead.intValue() : 0);
            // The static is written on every successful parse, so it holds the flag from the
            // latest such response whatever the caller does with the result.
            CommonConstants.SCREEN_LANDSCAPE_FLAG = data.getScreenLandscapeFlag();
            resultHolder.first = "ok";
            resultHolder.second = data;
        }
        // True on success and on a non-zero result; false only when OperateUrl or the landscape
        // flag is missing.
        return true;
    }
}
