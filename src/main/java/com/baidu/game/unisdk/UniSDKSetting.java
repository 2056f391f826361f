/*
 * Parcelable holder for SDK settings: an id, an extra string, build mode, orientation, line mode
 * and an enabled flag, with defaults set in the constructor. Values change through setters. Each
 * enum is written to the parcel as a 0/1 int, so createFromParcel can rebuild the fields one by
 * one in the same order.
 */
package com.baidu.game.unisdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * SDK 设置信息
 */
public final class UniSDKSetting implements Parcelable {
    /**
     * SDK设置Id
     */
    private long settingId;
    /**
     * 横竖屏
     */
    private Orientation orientation;
    /**
     * 编译模式
     */
    private BuildMode buildMode;
    /**
     * line 模式
     */
    private LineMode lineMode;
    /**
     * 扩展信息
     */
    private String extra;

    /**
     * 开关信息
     */
    private boolean enabled;

    /**
     * 默认横屏、正式构建、ONLINE 模式、关闭
     */
    public UniSDKSetting() {
        // settingId starts at 0 and extra at null, as Java field defaults.
        orientation = Orientation.LANDSCAPE;
        buildMode = BuildMode.RELEASE;
        lineMode = LineMode.ONLINE;
        enabled = false;
    }

    /**
     * 线路模式
     */
    public enum LineMode {
        ONLINE, WEAK_LINE
    }

    /**
     * SDK build 构建模式
     */
    public enum BuildMode {
        RELEASE, DEBUG
    }

    /**
     * 横竖屏设置
     */
    public enum Orientation {
        PORTRAIT, LANDSCAPE
    }

    /**
     * SDK 设置项
     * @param settingId
     */
    public void setSettingId(long settingId) {
        this.settingId = settingId;
    }

    /**
     * 构建模式：正式渠道或者调试渠道
     * @param buildMode
     */
    public void setBuildMode(BuildMode buildMode) {
        this.buildMode = buildMode;
    }
    /**
     * 游戏方向
     * @param orientation
     */
    public void setOrientation(Orientation orientation) {
        this.orientation = orientation;
    }
    /**
     * SDK Line Mode
     * @param mode
     */
    public void setLineMode(LineMode mode) {
        this.lineMode = mode;
    }
    /**
     * SDK 扩展位
     * @param extra 扩展字段
     */
    public void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * 开关
     * @param enabled
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Write order must match createFromParcel: a long, a string, then four ints.
        out.writeLong(settingId);
        out.writeString(extra);
        // DEBUG→0, PORTRAIT→0 and ONLINE→0, with anything else written as 1. A null enum field is
        // therefore written as 1 and read back as RELEASE, LANDSCAPE or WEAK_LINE.
        out.writeInt(BuildMode.DEBUG.equals(buildMode) ? 0 : 1);
        out.writeInt(Orientation.PORTRAIT.equals(orientation) ? 0 : 1);
        out.writeInt(LineMode.ONLINE.equals(lineMode) ? 0 : 1);
        // With the constructor defaults, the four ints come out as 1, 1, 0, 0.
        out.writeInt(enabled ? 1 : 0);
    }

    public static final Parcelable.Creator<UniSDKSetting> CREATOR = new Parcelable.Creator<UniSDKSetting>() {

        @Override
        public UniSDKSetting createFromParcel(Parcel in) {
            // Starts from the constructor defaults, then overwrites every field from the parcel,
            // so no default survives.
            UniSDKSetting setting = new UniSDKSetting();
            setting.setSettingId(in.readLong());
            setting.setExtra(in.readString());
            setting.setBuildMode(in.readInt() == 0 ? BuildMode.DEBUG : BuildMode.RELEASE);
            setting.setOrientation(in.readInt() == 0 ? Orientation.PORTRAIT : Orientation.LANDSCAPE);
            setting.setLineMode(in.readInt() == 0 ? LineMode.ONLINE : LineMode.WEAK_LINE);
            // Any value other than 1 reads back as disabled.
            setting.setEnabled(in.readInt() == 1 ? true : false);
            return setting;
        }

        @Override
        public UniSDKSetting[] newArray(int size) {
            return new UniSDKSetting[size];
        }

    };
}
