/*
 * Fetches the server's table of error descriptions as a JSON object. The factory fixes the
 * endpoint, action code and encryption type. parseResult lets the base class handle the common
 * response fields first, then takes the ErrorDescList object as the holder's data.
 */
package com.baidu.game.publish.base.init;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.game.publish.base.Constant;
import com.baidu.game.publish.base.network.ProtocolCoder;
import com.baidu.game.publish.base.network.ProtocolContext;
import com.baidu.game.publish.base.protocol.heartbeat.ResponseHolder;

import org.json.JSONObject;

public class ErrorDescRequest extends ProtocolCoder<JSONObject> {

	public static ErrorDescRequest newInstance(Context context) {
        ErrorDescRequest request = new ErrorDescRequest(context, Constant.unionCallUrl, ProtocolContext.getInstance());
        request.setEncryptType(0);
        request.setActionCode((short) 14);
        return request;
    }
	
    private ErrorDescRequest(Context context, String defaultPath,
            ProtocolContext pc) {
        super(context, defaultPath, pc);
    }

    /**
     * Returns false only when the call succeeded but ErrorDescList is absent, with holder.first
     * set to the absent-field message. A non-zero result code leaves the holder as the base class
     * set it and still returns true.
     */
    @Override
    protected boolean parseResult(ProtocolContext pc, int resultCode, ResponseHolder<String, JSONObject> holder, JSONObject body) {
        super.parseResult(pc, resultCode, holder, body);
        if (resultCode == 0) {
            JSONObject errorDescList = body.optJSONObject("ErrorDescList");
            if (errorDescList == null) {
                holder.first = getAbsentMessage("ErrorDescList");
                 return false;
            } else {
                holder.first = "ok";
                holder.second = errorDescList;
            }
        }
        return true;
    }

	/**
	 * Uses the shared union URL while it is non-empty and otherwise falls back to the base class
	 * path.
	 */
	@Override
	protected String getDefaultPath() {
		String unionCallUrl = Constant.unionCallUrl;
		if(!TextUtils.isEmpty(unionCallUrl)){
			return unionCallUrl;
		}
		return super.getDefaultPath();
	}
    
}
