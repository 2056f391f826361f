/*
 * Builds one reportable event tag. The constructor records an id, a monotonic start time, a
 * wall-clock creation time and the current access token. The fluent setters fill an optional
 * extend JSON object. Tags sort by start time, toJson turns a tag into its upload entry, and
 * describe produces a log line.
 */
package com.baidu.game.publish.base.event;

import android.os.SystemClock;
import android.text.TextUtils;

import com.baidu.game.publish.base.account.AccountManager;
import com.baidu.game.publish.base.paycenter.result.PayResultStatus;
import com.baidu.game.publish.base.utils.PublishLogger;
import com.baidu.game.publish.base.utils.ServerClock;
import com.baidu.game.publish.base.protocol.heartbeat.crypto.ByteEncoder;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class PerformanceTag implements Comparable<PerformanceTag>{
	private String accessToken;
	private int tagId;
	private JSONObject extend;
	private long startTime;
	private long createTime;
	
	protected PerformanceTag(int id) {
		this.tagId = id;
		// elapsedRealtime is monotonic, so sorting and the server-time conversion in toJson are
		// not affected by wall-clock changes; createTime is read only by describe.
		this.startTime = SystemClock.elapsedRealtime();
		createTime = System.currentTimeMillis();
		// The token is read now, so a tag keeps the token it was created with even if the
		// account's token changes later.
		accessToken = AccountManager.getInstance().getAccessToken();
	}
	
	public static PerformanceTag create(int id) {
		return new PerformanceTag(id);
	}

	@Override
	public int compareTo(PerformanceTag another) {
		if (this.startTime < another.startTime) {
			return -1;
		} else if (this.startTime == another.startTime) {
			return 0;
		}
		return 1;
	}
	
	/**
	 * Adds keys to any existing extend object instead of replacing it, and null desc or payId
	 * become empty strings. StatusCode is 0 for success and submit, 1 for fail, 2 for cancel and 3
	 * for notSupport, and is left unset for any other status.
	 */
	public PerformanceTag setStatus(PayResultStatus result, String desc, String payId) {
		try {
			if (extend == null) {
				extend = new JSONObject();
			}
			
			extend.put("StatusDesc", desc != null ? desc : "");
			extend.put("PayID", payId != null ? payId : "");
			
			switch (result) {
			case success:
				extend.put("StatusCode", 0);
				break;
				
			case fail:
				extend.put("StatusCode", 1);
				break;
			case cancel:
				extend.put("StatusCode", 2);
				break;
			case notSupport:
				extend.put("StatusCode", 3);
				break;
				
			case submit:
				extend.put("StatusCode", 0);
				break;
	
			default:
				break;
			}
		} catch (JSONException e) {
		}
		return this;
	}
	
	public PerformanceTag setExtend(JSONObject extend) {
		this.extend = extend;
		return this;
	}

	public JSONObject toJson(SimpleDateFormat format) {
		JSONObject result = new JSONObject();
		// If anything throws partway, the empty catch returns result holding only the fields put
		// before the failure.
		try {
			result.put("ID", String.valueOf(this.tagId));
			result.put("TIME", format.format(new Date(ServerClock.toServerTime(startTime))));
			if (!TextUtils.isEmpty(accessToken)) {
			    result.put("AccessToken", accessToken);
            }
			
			if (extend != null) {
				String sExtend = extend.toString();
				if (!TextUtils.isEmpty(sExtend)) {
					// The extend JSON is sent as its UTF-8 bytes passed through ByteEncoder, not
					// as a nested object.
					byte[] extendJson = sExtend.getBytes("utf-8");
					result.put("ExtendJson", ByteEncoder.encode(extendJson));
					
					PublishLogger.logWarn("extendJson: " + sExtend);
				}
			}
		} catch (Exception e) {
		}
		return result;
	}
	
	public String describe(SimpleDateFormat format) {
		String extendDesc = (extend == null) ? "null" : extend.toString();
		return "id: " + this.tagId + 
				", time: " + format.format(new Date(createTime)) +
				", extend: " + extendDesc;
	}
}
