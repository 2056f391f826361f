/*
 * Keeps a fixed-name JSON config file at the root of external storage. Its operations are: read
 * the file as one string, overwrite it, check that it exists, and update one key. putConfigValue
 * does a read-modify-write through readConfigFile and writeConfigFile. It only acts when the file
 * already exists, so the file has to be created first with writeConfigFile. Errors are printed and
 * swallowed, and no method reports a failure to its caller.
 */
package com.baidu.game.publish.base.utils;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * config配置文件管理
 */

public class ConfigFileHelper {

	public static String getExternalDirPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/**
	 * 写配置文件
	 *
	 * @param configInfo 配置信息
	 */
	public static void writeConfigFile(String configInfo) {

		// Nothing is written when the storage root itself is missing.
		if (!new File(getExternalDirPath()).exists()) {
			return;
		}

		FileOutputStream fileOutputStream = null;
		try {
			fileOutputStream = new FileOutputStream(getExternalDirPath() + "/config_baidu.json");
			// getBytes() encodes with the platform default charset, and readConfigFile's
			// InputStreamReader decodes with the same default.
			fileOutputStream.write(configInfo.getBytes());
			fileOutputStream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 更新配置文件
	 *
	 * @param key   key关键字
	 * @param value 关键字对应的值
	 */
	public static void putConfigValue(String key, String value) {

		if (!hasConfigFile()) {
			return;
		}

		try {
			// An empty or unparseable file makes the JSONObject constructor throw, so the key is
			// not written and the file stays as it was.
			JSONObject jsonObject = new JSONObject(readConfigFile());
			jsonObject.put(key, value);
			writeConfigFile(jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 判断配置文件是否存在
	 */
	public static boolean hasConfigFile() {

		return new File(getExternalDirPath() + "/config_baidu.json").exists();
	}

	/**
	 * 获取配置文件内容
	 *
	 * @return 配置文件内容
	 */
	public static String readConfigFile() {

		String fileInfo = "";
		try {
			File file = new File(getExternalDirPath() + "/config_baidu.json");
			// 判断文件是否存在
			if (file.isFile() && file.exists()) {
				InputStreamReader inputStreamReader = new InputStreamReader(new FileInputStream(file));
				BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

				String lineTxt;
				while ((lineTxt = bufferedReader.readLine()) != null) {
					// Lines are joined with no separator, so every line break in the file is
					// dropped from the returned string.
					fileInfo += lineTxt;
				}
				inputStreamReader.close();
			} else {
				System.out.println("文件不存在");
			}
		} catch (Exception e) {
			System.out.println("读取文件内容出错");
			e.printStackTrace();
		}
		return fileInfo;
	}
}
