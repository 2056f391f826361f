package com.baidu.game.publish.base.apk;

import java.util.Map;

/**
 * What ApkParser reads from an APK: the channel stamped into the zip comment and the manifest
 * meta-data values.
 */
public class ApkInfo {

	private final String channel;

	private final Map<String, String> metaData;

	/**
	 * Package-private, so instances come from this package; ApkParser passes "" for a missing zip
	 * comment.
	 */
	ApkInfo(String channel, Map<String, String> metaData) {
		this.channel = channel;
		this.metaData = metaData;
	}

	public String getChannel() {
		return channel;
	}

	public Map<String, String> getMetaData() {
		return metaData;
	}
}
