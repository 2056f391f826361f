/*
 * Routes interstitial ads between the IronSource mediation SDK and the in-house BDInterstitial,
 * and funnels the callbacks from both sources into one BDUniSDKInterstitialListener.
 * setBDUniSDKInterstitialListener must run first, because it registers this object with IronSource
 * and creates the BDInterstitial that load, show and isReadyToShow dereference. The listener and
 * the BDInterstitial live in static fields, so every instance shares whichever were set last.
 * Successful shows and closes from either source are also reported to UniSDK for its ad strategy
 * and display counts.
 */
package com.baidu.game.unisdk;

import android.app.Activity;
import android.content.Context;

import com.baidu.game.unisdk.interstitial.BDInterstitial;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;

public class BDUniSDKInterstitial implements InterstitialListener {

    private Context mContext;
    /**
     * Static but assigned from an instance method, so the last listener set serves every instance.
     * Each IronSource callback below checks it for null.
     */
    private static BDUniSDKInterstitialListener bdUniSDKInterstitialListener;
    /**
     * Null until setBDUniSDKInterstitialListener runs. A later call replaces it with a fresh
     * BDInterstitial for all instances.
     */
    private static BDInterstitial bdInterstitial;

    public BDUniSDKInterstitial(Context context) {
        this.mContext = context;

    }

    /**
     * load 插屏广告
     *
     * @param activity
     */
    public void load(Activity activity) {
        // Each call requests an ad from both sources. The BDInterstitial receives the activity
        // before its own load.
        IronSource.loadInterstitial();
        bdInterstitial.initActivity(activity);
        bdInterstitial.interstitialLoad();
    }

    /**
     * 调用展示广告
     */
    public void show() {
        // An empty string from the strategy check means no ad is shown. Any other value lets
        // source selection go ahead.
        if (UniSDK.isPassAdStrategyLimit().equals("")) {
        } else {
            // adSourceNameResult is read right after this call to pick which source is tried
            // first.
            UniSDK.interstitialSourceLimit();
            // "topon" and "3" both try IronSource first and fall back to BDInterstitial without
            // checking whether it is ready. "内部填充" reverses that order.
            if (UniSDK.adSourceNameResult.equals("topon")) {
                if (IronSource.isInterstitialReady()) {
                    IronSource.showInterstitial();
                } else {
                    bdInterstitial.interstitialShow();
                }
            } else if (UniSDK.adSourceNameResult.equals("内部填充")) {
                //内部插屏SDK 内部填充源
                if (bdInterstitial.isReady()) {
                    bdInterstitial.interstitialShow();
                } else {
                    IronSource.showInterstitial();
                }
            } else if (UniSDK.adSourceNameResult.equals("3")) {
                if (IronSource.isInterstitialReady()) {
                    IronSource.showInterstitial();
                } else {
                    bdInterstitial.interstitialShow();
                }
            } else {
                // Any other source name uses IronSource only, and nothing is shown when it has no
                // ad ready.
                if (IronSource.isInterstitialReady()) {
                    IronSource.showInterstitial();
                }
            }
        }
    }

    /**
     * 判断是否有加载好的广告
     *
     * @return
     */
    public Boolean isReadyToShow() {
        // True if either source has an ad. show() can still display nothing, for example when the
        // strategy check returns an empty string, or when only BDInterstitial is ready but the
        // source name selects the IronSource-only branch.
        if (IronSource.isInterstitialReady() || bdInterstitial.isReady()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * SDK 插屏监听
     *
     * @param listener
     */
    public void setBDUniSDKInterstitialListener(final BDUniSDKInterstitialListener listener) {
        this.bdUniSDKInterstitialListener = listener;
        // From here, IronSource interstitial events arrive at the InterstitialListener methods
        // below.
        IronSource.setInterstitialListener(this);
        bdInterstitial = new BDInterstitial();
        // BDInterstitial events go to the captured listener argument, not the static field. Show
        // success and close add the same UniSDK bookkeeping as the IronSource path.
        bdInterstitial.setBdInterstitialListener(new BDInterstitial.BDInterstitialListener() {
            @Override
            public void onInterstitialAdReady() {
                if (listener != null) {
                    listener.onInterstitialAdReady();
                }
            }

            @Override
            public void onInterstitialAdLoadFailed(int errorCode) {
                if (listener != null) {
                    listener.onInterstitialAdLoadFailed(errorCode);
                }
            }

            @Override
            public void onInterstitialAdShowSucceeded() {
                if (listener != null) {
                    listener.onInterstitialAdShowSucceeded();
                }
                UniSDK.recordAdStrategyShow();
                UniSDK.onInterstitialDisplayCountAdd();
            }

            @Override
            public void onInterstitialAdShowFailed(int errorCode) {
                if (listener != null) {
                    listener.onInterstitialAdShowFailed(errorCode);
                }
            }

            @Override
            public void onInterstitialAdClicked() {
                if (listener != null) {
                    listener.onInterstitialAdClicked();
                }
            }

            @Override
            public void onInterstitialAdOpened() {
                if (listener != null) {
                    listener.onInterstitialAdOpened();
                }
            }

            @Override
            public void onInterstitialAdClosed() {
                if (listener != null) {
                    listener.onInterstitialAdClosed();
                }
                UniSDK.onInterstitialAdClose();
            }
        });
    }

    /**
     * topon 插屏监听
     */
    @Override
    public void onInterstitialAdReady() {
        if (bdUniSDKInterstitialListener != null) {
            bdUniSDKInterstitialListener.onInterstitialAdReady();
        }

    }

    @Override
    public void onInterstitialAdLoadFailed(IronSourceError ironSourceError) {
        if (bdUniSDKInterstitialListener != null) {
            // IronSourceError is reduced to its integer code, so both sources report errors
            // through the same int-based method.
            bdUniSDKInterstitialListener.onInterstitialAdLoadFailed(ironSourceError.getErrorCode());
        }

    }

    @Override
    public void onInterstitialAdShowSucceeded() {
        if (bdUniSDKInterstitialListener != null) {
            bdUniSDKInterstitialListener.onInterstitialAdShowSucceeded();
        }
        // Runs even when no listener is set, so UniSDK's strategy record and display count follow
        // actual shows.
        UniSDK.recordAdStrategyShow();
        UniSDK.onInterstitialDisplayCountAdd();

    }

    @Override
    public void onInterstitialAdShowFailed(IronSourceError ironSourceError) {
        if (bdUniSDKInterstitialListener != null) {
            bdUniSDKInterstitialListener.onInterstitialAdShowFailed(ironSourceError.getErrorCode());
        }

    }

    @Override
    public void onInterstitialAdClicked() {
        if (bdUniSDKInterstitialListener != null) {
            bdUniSDKInterstitialListener.onInterstitialAdClicked();
        }

    }

    @Override
    public void onInterstitialAdOpened() {
        if (bdUniSDKInterstitialListener != null) {
            bdUniSDKInterstitialListener.onInterstitialAdOpened();
        }

    }

    @Override
    public void onInterstitialAdClosed() {
        if (bdUniSDKInterstitialListener != null) {
            bdUniSDKInterstitialListener.onInterstitialAdClosed();
        }
        UniSDK.onInterstitialAdClose();
    }

}
