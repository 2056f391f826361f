/*
 * Protocol request that sends one batch of tags. create sets the action code and encrypt type.
 * buildRequestBody sorts the tags by start time and serializes them into TAGLIST, and parseResult
 * marks code 0 as success.
 */
package com.baidu.game.publish.base.event;

import android.content.Context;

import com.baidu.game.publish.base.Constant;
import com.baidu.game.publish.base.PublishConfig;
import com.baidu.game.publish.base.account.AccountManager;
import com.baidu.game.publish.base.utils.PublishLogger;
import com.baidu.game.publish.base.network.ProtocolCoder;
import com.baidu.game.publish.base.network.ProtocolContext;
import com.baidu.game.publish.base.protocol.heartbeat.ResponseHolder;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TagUploadRequest extends ProtocolCoder<Void> {

	private List<PerformanceTag> tags;
	
	private TagUploadRequest(Context context) {
		super(context, Constant.dataCallUrl, ProtocolContext.getInstance());
	}
	
	public static TagUploadRequest create(Context context, int retryCount, List<PerformanceTag> tags) {
		TagUploadRequest  request = new TagUploadRequest (context);
		
		request.setActionCode((short)40);
		request.setEncryptType(0);
		request.tags = tags;
		
		return request;
	}

	/**
	 * Collections.sort reorders the caller's list in place using PerformanceTag.compareTo, so the
	 * list the reporter drained ends up sorted too.
	 */
	@Override
	protected JSONObject buildRequestBody(ProtocolContext protocolContext)
			throws JSONException {
		// sort the tags according to the starttime
		Collections.sort(tags);
		
		JSONObject json = new JSONObject();
		json.put("VER", "1.0.0");
		
		JSONArray array = new JSONArray();
		
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		boolean performanceEnabled = PublishConfig.getInstance().getSupportPerformanceLog();
		for (PerformanceTag tag : tags) {
			// StartTag instances count as performance tags and are sent only when performance
			// logging is enabled. Every tag is still logged, so TAGLIST can be empty even though
			// tags were logged.
			boolean isPerformanceTag = tag instanceof StartTag;
			if (!isPerformanceTag || performanceEnabled){
				array.put(tag.toJson(format));
			}
			
			PublishLogger.logWarn("tag in request. PerformanceTag: " + isPerformanceTag + ", " + tag.describe(format));
		}
		
		json.put("TAGLIST", array);
		
		return json;
	}

	@Override
	protected boolean parseResult(ProtocolContext protocolContext, int resultCode, ResponseHolder<String, Void> resultData, JSONObject response) {
		super.parseResult(protocolContext,resultCode, resultData, response);
		if (resultCode == 0) {
			resultData.first = "ok";
		} else {
			// On 40100 the cached cp version and the stored access token are cleared, so tags
			// created afterwards carry no AccessToken until a token is set again.
			if (resultCode == 40100) {
				Constant.cpVersion = null;
				AccountManager.getInstance().setAccessToken(null);
			}
		}

		// Returns true for every result code; success is judged separately by the caller from the
		// result code.
		return true;
	}

}
