/*
 * Holds SDK start-up settings (app ID and key, gray mode, orientation, domain, run mode and ad
 * switch) and carries them between components as a Parcelable. writeToParcel and CREATOR must keep
 * the same field order. Each enum travels as a single int flag, which works because each enum has
 * exactly two values.
 */
package com.baidu.game.publish.base;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 主要作用：设置sdk参数，比如：横竖屏、Debug还是release等
 */
public final class BDGameSDKSetting implements Parcelable,BackPressListener{

	/**
	 * 
	 * 屏幕方向，横屏或者竖屏
	 * 
	 * enum Orientation
	 * 
	 */
	public enum Orientation {PORTRAIT,LANDSCAPE;};
	
	/**
	 * 
	 * 域名模式，生产环境还是测试环境
	 * 
	 */
	public enum Domain {RELEASE,DEBUG;};
	
	/**
	 * 
	 * 组件运行时模式，正常模式或者弱联网模式
	 * 
	 */
	public enum SDKMode{ONLINE, WEAK_LINE};
	
	/** application's ID  */
	private long appID;
	
	/** application's Key */
	private String appKey;
	
	/** is gray mode for developers */
	private boolean grayMode;
	
	/** application's orientation way.LANDSCAPE by default. */
	private Orientation orientation = Orientation.LANDSCAPE;
	
	/** application's domain way.RELEASE by default. */
	private Domain domain = Domain.RELEASE;

	
	/** platform SDK's running mode */
	private SDKMode mode = SDKMode.ONLINE;
	
	/** 广告是否可用 */
	private boolean enableAds = false;

	public long getAppID() {
		return appID;
	}

	public String getAppKey() {
		return appKey;
	}
	
	public Domain getDomain() {
		return domain;
	}
	
	public SDKMode getMode() {
		return mode;
	}
	
	public Orientation getOrientation() {
		return orientation;
	}
	
	public boolean isEnableAds() {
		return enableAds;
	}

	public boolean isGrayMode() {
		return grayMode;
	}
	
	public void setAppID(long appID) {
		this.appID = appID;
	}
	
	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}
	
	public void setDomain(Domain domain) {
		this.domain = domain;
	}
	
	public void setEnableAds(boolean enableAds) {
		this.enableAds = enableAds;
	}
	
	public void setGrayMode(boolean isGrayMode){
		this.grayMode = isGrayMode;
	}
	
	public void setMode(SDKMode mode) {
		this.mode = mode;
	}
	
	public void setOrientation(Orientation orientation) {
		this.orientation = orientation;
	}
	
	/**
	 * No file descriptors are written, so the content flags are 0.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(this.appID);
		dest.writeString(this.appKey);
		// Writes 1 for every value but DEBUG, so a null domain round-trips as RELEASE; the reader
		// maps 0 back to DEBUG.
		dest.writeInt(!Domain.DEBUG.equals(this.domain) ? 1 : 0);
		// Same scheme: null or LANDSCAPE writes 1 and reads back as LANDSCAPE.
		dest.writeInt(!Orientation.PORTRAIT.equals(this.orientation) ? 1 : 0);
		// Inverted sense: 0 means ONLINE, so a null mode writes 1 and reads back as WEAK_LINE.
		dest.writeInt(!SDKMode.ONLINE.equals(this.mode) ? 1 : 0);
		dest.writeInt(this.enableAds ? 1 : 0);
		dest.writeInt(this.grayMode ? 1 : 0);	
	}
	
	/**
	 * 
	 * 下述函数，为Parcelable接口的简单实现
	 * 
	 */
	
	public static final Parcelable.Creator<BDGameSDKSetting> CREATOR = new Parcelable.Creator<BDGameSDKSetting>() {

		@Override
		public BDGameSDKSetting createFromParcel(Parcel source) {
			// Fields must be read in the exact order writeToParcel wrote them; reading one out of
			// order would shift every later value.
			BDGameSDKSetting setting = new BDGameSDKSetting();
			
			setting.setAppID(source.readLong());
			setting.setAppKey(source.readString());
			setting.setDomain(source.readInt() == 0 ? Domain.DEBUG : Domain.RELEASE);
			setting.setOrientation(source.readInt() == 0 ? Orientation.PORTRAIT : Orientation.LANDSCAPE);
			setting.setMode(source.readInt() == 0 ? SDKMode.ONLINE : SDKMode.WEAK_LINE);
			// Any int other than 1 reads as false.
			setting.setEnableAds(source.readInt() == 1 ? true : false);
			setting.setGrayMode(source.readInt() == 1 ? true : false);

			return setting;
		}

		@Override
		public BDGameSDKSetting[] newArray(int size) {
			return new BDGameSDKSetting[size];
		}
	};
}
