/*
 * Wraps the XSH risk-control library: initialization with policy agreement, setting the device id,
 * fetching an encoded info string, and recording a touch gesture. getSecureInfo pushes
 * Constant.oaid as the device id on the first call where did is still empty. TouchRecorder builds
 * one JSON record per gesture, from the down event to the up event. It passes that record to XSH
 * and keeps the answer in a static field.
 */
package com.baidu.game.publish.base.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.game.publish.base.Constant;
import com.baidu.xsecurity.ac.XSH;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 百度风控sdk工具类
 */

public class SecurityUtils {
	// 记录DeviceId
	public static String did;

	/**
	 * 获取设备可靠性校验屏障
	 *
	 * @param context
	 * @param dataStr
	 * @param type
	 * @return
	 */
	public static String getSecureInfo(Context context, String dataStr, int type, String inputTag) {
		// 尚未设置deviceId时，先用Constant.oaid设置
		if (TextUtils.isEmpty(did) && !TextUtils.isEmpty(Constant.oaid)) {

			// did is updated after the library call, so later calls skip this block. If oaid is
			// still empty, did stays empty and the check repeats on the next call.
			setDeviceId(context, Constant.oaid);
			did = Constant.oaid;
		}
		return XSH.gzfi(context, dataStr, type, inputTag);
	}

	/**
	 * 初始化风控相关，并设置同意隐私协议
	 *
	 * @param context
	 */
	public static void initSecurity(Context context) {
		XSH.init(context, "YOUR_XSH_APP_ID", "YOUR_XSH_APP_KEY", 1);
		XSH.setAgreePolicy(context, true);
	}

	/**
	 * 设置设备标识
	 *
	 * @param context
	 * @param deviceId 设备标识
	 */
	public static void setDeviceId(Context context, String deviceId) {
		XSH.setDid(context, deviceId);
	}

	/**
	 * Tracks one gesture at a time in timing and positions. The answer for the last finished
	 * gesture, from any instance, lands in the static touchResult.
	 */
	public static class TouchRecorder {
		public static String touchResult;
		// 记录触屏过程的相关数据
		JSONObject timing;
		// 轨迹列表数据
		JSONArray positions;

		/**
		 * 处理相关触屏事件
		 *
		 * @param view
		 * @param event
		 * @return
		 */
		public boolean onTouch(View view, MotionEvent event) {
			// Points are stored as "x-y" strings in screen coordinates; raw (120.5, 300.0) becomes
			// "120.5-300.0".
			String trackPoint = event.getRawX() + "-" + event.getRawY();

			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					timing = new JSONObject();
					positions = new JSONArray();

					long nowTime = System.currentTimeMillis();
					try {
						// Key "1" holds the down time and "2" the up time, both in epoch
						// milliseconds, while "3" holds the list of points.
						timing.put("1", nowTime);

					} catch (JSONException e) {
						e.printStackTrace();
					}
					positions.put(trackPoint);

					break;
				case MotionEvent.ACTION_UP:
					nowTime = System.currentTimeMillis();
					try {
						timing.put("2", nowTime);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					positions.put(trackPoint);

					try {
						timing.put("3", positions);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					// The gesture record is passed as the last argument with null data, using the
					// application context rather than the view's context.
					touchResult = XSH.gzfi(view.getContext().getApplicationContext(), null, 20027, timing.toString());

					// Cleared after each gesture so the next DOWN starts fresh; MOVE and UP depend
					// on a DOWN having created both objects first.
					timing = null;
					positions = null;
					break;
				case MotionEvent.ACTION_MOVE:
					positions.put(trackPoint);
					break;
			}
			// Returns true for every action, marking each event it is given as consumed.
			return true;
		}
	}
}
