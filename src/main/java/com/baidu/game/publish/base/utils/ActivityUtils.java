/*
 * Reports whether an activity's theme makes it translucent or floating, and applies the
 * orientation in Constant.screenOrientation to an activity. Any value other than landscape,
 * portrait or sensor falls back to landscape. The translucency check reads the platform's internal
 * window style attributes by reflection and calls a hidden ActivityInfo method.
 * setActivityOrientation uses that check to skip the orientation request entirely on Android 8.0
 * (API 26) when the activity is translucent.
 */
package com.baidu.game.publish.base.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.os.Build;

import com.baidu.game.publish.base.BackPressListener;
import com.baidu.game.publish.base.Constant;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ActivityUtils implements BackPressListener {

	private ActivityUtils() {
	}

	/**
	 * 判断Activity是否透明或浮动
	 *
	 * @param activity
	 */
	public static boolean isTranslucent(Activity activity) {
		// Stays false when any reflection step throws, so a failed lookup reads as opaque.
		boolean translucent = false;
		try {
			Class<?> styleableClass = Class.forName("com.android.internal.R$styleable");
			Field windowField = styleableClass.getField("Window");
			int[] rstyle = (int[]) windowField.get(null);
			TypedArray typedArray = activity.obtainStyledAttributes(rstyle);

			Method isTranslucentMethod = ActivityInfo.class.getMethod("isTranslucentOrFloating", TypedArray.class);
			isTranslucentMethod.setAccessible(true);
			translucent = (Boolean) isTranslucentMethod.invoke(null, typedArray);
			isTranslucentMethod.setAccessible(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return translucent;
	}


	/**
	 * 设置Activity横竖屏显示
	 *
	 * @param activity
	 */
	public static void setActivityOrientation(Activity activity) {

		// The && short-circuits on every other API level, so the reflection only runs on API 26;
		// there a translucent activity gets no orientation request in either branch.
		boolean translucentOnO = (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) && ActivityUtils.isTranslucent(activity);
		if ((Constant.screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
				|| (Constant.screenOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
				|| (Constant.screenOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR)) {

			if (translucentOnO) {
				return;
			}
			// The three accepted values pass through unchanged. SCREEN_ORIENTATION_UNSPECIFIED
			// (-1), for example, reaches the else branch and becomes landscape.
			activity.setRequestedOrientation(Constant.screenOrientation);
		} else {

			if (translucentOnO) {
				return;
			}
			//强制横屏
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	}
}
