package com.baidu.game.publish.base.operation;

import com.baidu.game.publish.base.network.ProtocolContext;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds the app id and the SDK version to the user JSON given to H5 pages; null when that JSON
 * does not parse.
 */
public class PublicParamsBuilder {

    public String build(String json) {
        try {
            // A null json starts from an empty object; existing "appid" or "sdkversion" keys are
            // overwritten.
            JSONObject jsonObject = json != null ? new JSONObject(json) : new JSONObject();
            jsonObject.put("appid", ProtocolContext.getInstance().getAppId());
            // Fixed string, sent the same for every call.
            jsonObject.put("sdkversion", "1.0.1");
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
