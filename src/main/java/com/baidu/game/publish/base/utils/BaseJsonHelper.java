/*
 * Reads JSON objects from app-private files or raw resources, writes JSON back to private files,
 * and hands background work to a shared executor. Raw resources can optionally be decrypted with
 * AesStringCrypto first. Both loaders funnel their stream into parseJson. Read and write failures
 * come back as null or false instead of exceptions.
 */
package com.baidu.game.publish.base.utils;

import android.content.Context;

import com.baidu.game.publish.base.protocol.heartbeat.crypto.AesStringCrypto;
import com.baidu.game.publish.base.protocol.keys.ThreadPool;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

/**
 * Json的基础助手类，提供读取JSON等基础功能
 */
public class BaseJsonHelper {

	/**
	 * Taken once at class load and shared by every subclass through execute.
	 */
	private static ExecutorService executor = ThreadPool.getExecutor();

	protected BaseJsonHelper() {

	}

	protected static JSONObject loadJsonFromFile(Context context, String filename) {
		try {
			InputStream inputStream = (context.openFileInput(filename));
			// Private files are always decoded as plain UTF-8; only loadJsonFromRaw can ask for
			// decryption.
			return parseJson(context, inputStream, false);
		} catch (Exception e) {
			return null;
		}
	}

	private static JSONObject parseJson(Context context, InputStream inputStream, boolean crypt) {
		try {

			ByteArrayOutputStream result = new ByteArrayOutputStream();
			byte[] buffer = new byte[128];
			int length;
			// Copies in 128-byte chunks until read returns -1, so the whole stream is buffered
			// before any decoding.
			while ((length = inputStream.read(buffer)) != -1) {
				result.write(buffer, 0, length);
			}

			inputStream.close();

			String jsonString;
			if (crypt) {
				jsonString  = AesStringCrypto.decrypt(result.toByteArray());
			} else {
				jsonString = new String(result.toByteArray(), "utf-8");
			}
			// A missing file, a read error, a failed decrypt, or text that is not a JSON object
			// all end in the catch and yield null.
			return new JSONObject(jsonString);
		} catch (Exception e) {
			// 异常包括读取失败，文件格式不正确
			return null;
		}
	}

	protected static JSONObject loadJsonFromRaw(Context context, String rawName, boolean crypt) {

		int rawId = ResourceUtils.getRawId(context, rawName);
		// This call sits outside any try, so an id with no matching resource throws to the caller
		// instead of returning null.
		InputStream inputStream = context.getResources().openRawResource(rawId);

		return parseJson(context, inputStream, crypt);
	}

	protected static void execute(Runnable run) {

		executor.submit(run);
	}

	protected static boolean saveJsonToFile(Context context, JSONObject object, String fileName) {
		try {
			// MODE_PRIVATE replaces any earlier content of the file rather than appending.
			FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			fos.write(object.toString().getBytes("utf-8"));
			fos.close();
		} catch (Exception e) {
			return false;
		}
		return true;
	}
}
