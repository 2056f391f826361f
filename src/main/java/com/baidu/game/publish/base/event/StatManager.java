/*
 * Thin process-wide wrapper around the StatService analytics SDK, bound to the application
 * context. init must run first: it starts the service, sets the key, version and channel, and
 * caches the app key and app name that recordEvent joins into each event's label.
 */
package com.baidu.game.publish.base.event;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.baidu.game.publish.base.utils.PublishLogger;
import com.baidu.game.publish.base.network.ProtocolContext;
import com.baidu.mobstat.StatService;

public class StatManager {
	
	private Context appContext = null;
	private StatManager(Context context) {
		appContext = context.getApplicationContext();
	}
	private static volatile StatManager instance;
	private static String appKey = "";
	public static String channel = "";
	private static String appName = "";
	
	/**
	 * Looks up the label resource id and reads that string from resources; if the lookup throws,
	 * it falls back to loadAppName, which returns null when it fails too.
	 */
	public static synchronized String getAppName(Context context) {
		try {
			PackageManager packageManager = context.getPackageManager();
			int labelRes = packageManager.getPackageInfo(
					context.getPackageName(), 0).applicationInfo.labelRes;
			return context.getResources().getString(labelRes);
		} catch (Exception e) {
			e.printStackTrace();
			return loadAppName(context);
		}
	}
	private static boolean isStatEnabled() {
		return true;
	}
	public static synchronized String loadAppName(Context context) {
		try {
			PackageManager packageManager = context.getPackageManager();
			ApplicationInfo applicationInfo = packageManager
					.getPackageInfo(context.getPackageName(), 0).applicationInfo;
			return applicationInfo.loadLabel(packageManager).toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	/**
	 * Double-checked locking on the volatile field; only the first caller's context is used, and
	 * contexts passed later are ignored.
	 */
	public static StatManager getInstance(Context ctx) {
		if (instance == null) {
			synchronized (StatManager.class) {
				if (instance == null) {
					instance = new StatManager(ctx);
				}
			}
		}
		return instance;
	}
	
	public void recordEvent(String key){
		if (!isStatEnabled()) {
			return ;
		}
		
		StatService.onEvent(appContext, key,
				appName + appKey);
	}
	
	public void init( String channel, String appKey,  String appVersion){
		StatService.start(appContext);

		String mtjAppKey = ProtocolContext.getInstance().getAppChannel(appContext,"mtj");
		// A channel value stored under "mtj" overrides the key passed in, but StatManager.appKey
		// below still keeps the passed key for event labels.
		StatService.setAppKey(TextUtils.isEmpty(mtjAppKey)?appKey:mtjAppKey);

		StatService.setAppVersionName(appContext, appVersion);
		StatService.setAppChannel(appContext, channel, true);
		StatManager.appKey = appKey;
		StatManager.channel = channel;
		appName = StatManager.getAppName(appContext);
		PublishLogger.logWarnWithTag("Mtj", "appkey = "+appKey+"; channel = "+channel);
	}
	
	public void recordException (Throwable e) {
		StatService.recordException(appContext,e);
	}
}
