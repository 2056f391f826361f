package com.baidu.game.unisdk;

/**
 * Receives events from both IronSource and BDInterstitial. The integer codes may come from either
 * source.
 */
public interface BDUniSDKInterstitialListener {
    //聚合SDK
    /**
     * 广告准备好的时候会调用这个方法
     */
    public void onInterstitialAdReady();

    /**
     * 广告加载失败
     * @param errorCode 失败原因
     */
    public void onInterstitialAdLoadFailed(int errorCode);

    /**
     *广告加载并展示成功的时候调用
     */
    public void onInterstitialAdShowSucceeded();

    /**
     * 广告产生出错的时候调用
     * @param errorCode 失败原因
     */
    public void onInterstitialAdShowFailed(int errorCode);

    /**
     * 广告被点击的时候调用
     */
    public void onInterstitialAdClicked();

    /**
     * 广告展示时调用
     */
    public void onInterstitialAdOpened();

    /**
     * 广告关闭时调用
     */
    public void onInterstitialAdClosed();



}
