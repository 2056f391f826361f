/*
 * Callbacks a game implements to receive rewarded-video events from either ad source. Errors
 * arrive as int codes, and the availability notification comes from the IronSource path.
 */
package com.baidu.game.unisdk;

public interface BDUniSDKRewardedVideoListener {
    //聚合SDK
    /**
     * 激励视频广告开始
     */
    public void onRewardedVideoAdStarted();

    /**
     * 激励视频广告结束
     */
    public void onRewardedVideoAdEnded();

    /**
     * 激励视频奖励广告
     */
    public void onRewardedVideoAdRewarded();

    /**
     * 激励视频展示失败回调
     * @param errorCode 失败原因
     */
    public void onRewardedVideoAdShowFailed(int errorCode);

    /**
     * 激励视频展示回调
     */
    public void onRewardedVideoAdOpened();
    /**
     * 激励视频关闭回调
     */
    public void onRewardedVideoAdClosed();

    /**
     * 激励视频可用性发生改变时调用
     * @param available
     */
    public void onRewardedVideoAvailabilityChanged(boolean available);

    /**
     * 激励视频被点击
     */
    public void onRewardedVideoAdClicked();

}
