/*
 * Works out the app's channel string from the installed APK and keeps a copy in a private file.
 * initChannel must run before getChannel returns anything but the fallback 90001. It loads the
 * saved value and parses the APK at the application's source path. It rewrites the file when the
 * APK value differs from the saved one or is empty. getMetaValue parses the APK again on each call
 * to read one meta-data entry.
 */
package com.baidu.game.publish.base.network;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import com.baidu.game.publish.base.apk.ApkInfo;
import com.baidu.game.publish.base.apk.ApkParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ChannelManager {

	private String channel;

	private static String readChannel(InputStream ins) {
		String result = "";
		try {
			int buffSize = 256;
			byte[] vBuffer = new byte[buffSize];
			// Makes a single read of at most 256 bytes and trims it; any failure, including a
			// missing file, leaves the empty string.
			int len = ins.read(vBuffer);
			result = new String(vBuffer, 0, len, "utf-8");
			result = result.trim();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (ins != null) {
					ins.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	private static boolean writeChannel(Context context, String channel) {
		try {
			// MODE_PRIVATE replaces any earlier content, and initChannel ignores the boolean
			// result.
			FileOutputStream outChannel = context.openFileOutput(
					"bdp_channel", Context.MODE_PRIVATE);
			outChannel.write(channel.getBytes("utf-8"));
			outChannel.flush();
			outChannel.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	private static String getApkSourceDir(Context context) {
		String path = null;
		try {
			ApplicationInfo info = context.getApplicationInfo();
			if (info == null) {
				return null;
			}
			path = info.sourceDir;
		} catch (Throwable e) {
			;
		}
		return path;
	}

	private static String readChannelFromApk(Context context) {

		String path = getApkSourceDir(context);

		if (TextUtils.isEmpty(path)) {
			// A missing path or a failed parse returns the fallback 90001, which initChannel then
			// saves if the stored value differs.
			return "90001";
		}

		ApkInfo apkInfo = ApkParser.parse(new File(path));
		if (null == apkInfo) {
			return "90001";
		}

		return apkInfo.getChannel();
	}

	private static String readSavedChannel(Context context) {
		try {
			FileInputStream inChannel = context
					.openFileInput("bdp_channel");
			return readChannel(inChannel);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "";
	}

	public String getMetaValue(Context context, String key) {
		String path = getApkSourceDir(context);
		if (TextUtils.isEmpty(path)) {
			return null;
		}

		ApkInfo apkInfo = ApkParser.parse(new File(path));
		if (null == apkInfo) {
			return null;
		}
		return apkInfo.getMetaData().get(key);
	}

	public void initChannel(Context context) {
		this.channel = readSavedChannel(context);
		String apkChannel = readChannelFromApk(context);
		if (!TextUtils.isEmpty(apkChannel)) {
			if (!apkChannel.equals(this.channel)) {
				this.channel = apkChannel;
				writeChannel(context, this.channel);
			}
		} else {
			// Reached when the APK yields an empty channel, so the fallback is both used and
			// saved.
			this.channel = "90001";
			writeChannel(context, this.channel);
		}
	}

	public String getChannel(Context context) {
		if (TextUtils.isEmpty(this.channel)) {
			return "90001";
		} else {
			return this.channel;
		}
	}
}
