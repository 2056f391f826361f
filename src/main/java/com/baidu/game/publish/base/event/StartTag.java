/*
 * Tag subtype for start events. withState replaces any earlier extend object with the milliseconds
 * since boot at the call, stored as a string, and a state flag of "1" for the first log or "0"
 * otherwise.
 */
package com.baidu.game.publish.base.event;

import android.os.SystemClock;

import com.baidu.game.publish.base.utils.PublishLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class StartTag extends PerformanceTag {

	protected StartTag(int id) {
		super(id);
	}
	
	public static StartTag create(int id) {
		return new StartTag(id);
	}
	
	public PerformanceTag withState(boolean isFirstLog) {
		long deviceStart = SystemClock.elapsedRealtime();
		try {
			
			JSONObject extend = new JSONObject();
			extend.put("devicestart", String.valueOf(deviceStart));
			extend.put("state", isFirstLog ? "1" : "0");
			
			setExtend(extend);
		} catch (JSONException e) {
			PublishLogger.logVerbose("build performance tag fail: " + deviceStart + "," + isFirstLog);
		}
		
		return this;
	}

}
