/*
 * Holds platform settings and passes them across components as a Parcelable. Setters store values
 * as given, except setScreenType, which filters. CREATOR builds a fresh instance and replays each
 * read value through the setters, so the same filtering applies on the way back.
 */
package com.baidu.game.publish.base;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable platform settings. The wire order is appId, appKey, domain, screenType, channelId,
 * gameType; mode is not written, so a parcelled copy always comes back with ONLINE.
 */
public final class BDPlatformSetting implements Parcelable {

	/** 设置横竖屏模式：横屏 */
	public static final int HORIZONTAL_SCREEN = 0;

	/** 设置横竖屏模式：竖屏 */
	public static final int VERTICAL_SCREEN = 1;

	/** 设置横竖屏模式：AUTO */
	public static final int AUTO_SCREEN = 4;

	/**
	 * 
	 * 盈利平台domain
	 * 
	 * enum PlatformDomain
	 * 
	 */
	public static enum PlatformDomain {
		/** 正式环境 */
		DOMAIN_ONLINE,
		/** 测试环境 */
		DOMAIN_DEBUG;
	}


	/** 应用id **/
	private long appId;

	private String appKey;
	
	private String channelId;
	
	private int gameType;

	/** application's domain way.ONLINE by default. */
	private PlatformDomain domain = PlatformDomain.DOMAIN_ONLINE;
	
	/**设置横竖屏**/
	private int screenType = HORIZONTAL_SCREEN;

	/** platform SDK's running mode */
	private BDGameSDKSetting.SDKMode mode = BDGameSDKSetting.SDKMode.ONLINE;

	public String getChannelId() {
		return channelId;
	}

	public void setScreenType(int screenType) {
		// Values other than 0, 1 and 4 are dropped silently and the current type stays; for
		// example, setScreenType(2) on a new instance leaves HORIZONTAL_SCREEN (0).
		if (screenType == VERTICAL_SCREEN || screenType == HORIZONTAL_SCREEN || screenType == AUTO_SCREEN) {
			this.screenType = screenType;
		}
	}

	public void setAppId(long appId) {
		this.appId = appId;
	}

	public void setMode(BDGameSDKSetting.SDKMode mode) {
		this.mode = mode;
	}

	public void setDomain(PlatformDomain domain) {
		this.domain = domain;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public PlatformDomain getDomain() {
		return domain;
	}

	public void setGameType(int gameType) {
		this.gameType = gameType;
	}
	
	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public BDGameSDKSetting.SDKMode getMode() {
		return mode;
	}

	public int getScreenType() {
		return screenType;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public int getGameType() {
		return gameType;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(this.appId);
		dest.writeString(this.appKey);
		// Only DOMAIN_DEBUG writes 1; DOMAIN_ONLINE and null both write 0 and read back as
		// DOMAIN_ONLINE.
		dest.writeInt(PlatformDomain.DOMAIN_DEBUG == this.domain ? 1 : 0);
		dest.writeInt(this.screenType);
		dest.writeString(this.channelId);
		dest.writeInt(this.gameType);
	}

	public static final Parcelable.Creator<BDPlatformSetting> CREATOR = new Parcelable.Creator<BDPlatformSetting>() {

		@Override
		public BDPlatformSetting createFromParcel(Parcel source) {
			// A new instance starts with DOMAIN_ONLINE, HORIZONTAL_SCREEN and ONLINE mode, and
			// these defaults stand for anything not overwritten below.
			BDPlatformSetting setting = new BDPlatformSetting();
			setting.setAppId(source.readLong());
			setting.setAppKey(source.readString());
			setting.setDomain(source.readInt() == 1 ? PlatformDomain.DOMAIN_DEBUG : PlatformDomain.DOMAIN_ONLINE);
			// Goes through setScreenType, so an out-of-range int in the parcel leaves the default
			// HORIZONTAL_SCREEN.
			setting.setScreenType(source.readInt());
			setting.setChannelId(source.readString());
			setting.setGameType(source.readInt());
			return setting;
		}

		@Override
		public BDPlatformSetting[] newArray(int size) {
			return new BDPlatformSetting[size];
		}

	};
}
