/*
 * Routes rewarded video between the IronSource mediation SDK and the in-house BDRewardVideo, and
 * funnels the callbacks from both sources into one BDUniSDKRewardedVideoListener.
 * setBDUniSDKRewardedVideoListener must run before show or isReadyToShow, because it creates the
 * BDRewardVideo they dereference and registers this object with IronSource. The listener and the
 * ad object sit in static fields shared by all instances. Each open from either source increments
 * UniSDK's rewarded-video display count.
 */
package com.baidu.game.unisdk;

import android.app.Activity;
import android.content.Context;

import com.baidu.game.unisdk.rewardvideo.BDRewardVideo;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

public class BDUniSDKRewardedVideo implements RewardedVideoListener {

    private Context mContext;
    /**
     * Static but assigned from an instance method, so the last listener set serves every instance.
     * The IronSource callbacks below check it for null.
     */
    private static BDUniSDKRewardedVideoListener bdUniSDKRewardedVideoListener;

    private static BDRewardVideo bdRewardVideoAd;

    public BDUniSDKRewardedVideo(Context context) {
        mContext = context;
    }

    /**
     * 激励视频
     *
     * @param activity
     */
    public void show(Activity activity) {
        // Set on every call before any branch runs, since several branches may fall back to
        // rewardVideoShow().
        bdRewardVideoAd.initActivity(activity);
        //判断激励走的广告源
        UniSDK.rewardVideoSourceLimit();
        // There is no strategy-limit gate here, unlike the interstitial path. adSourceNameResult,
        // read after rewardVideoSourceLimit(), picks the order: "topon" and "3" try IronSource and
        // then BDRewardVideo, while "内部填充" tries BDRewardVideo and then IronSource without a
        // readiness check.
        if (UniSDK.adSourceNameResult.equals("topon")) {
            if (IronSource.isRewardedVideoAvailable()) {
                IronSource.showRewardedVideo();
            } else {
                bdRewardVideoAd.rewardVideoShow();
            }
        } else if (UniSDK.adSourceNameResult.equals("内部填充")) {
            if (bdRewardVideoAd.isReady()) {
                bdRewardVideoAd.rewardVideoShow();
            } else {
                IronSource.showRewardedVideo();
            }
        } else if (UniSDK.adSourceNameResult.equals("3")) {
            if (IronSource.isRewardedVideoAvailable()) {
                IronSource.showRewardedVideo();
            } else {
                bdRewardVideoAd.rewardVideoShow();
            }
        } else {
            // Other source names use IronSource only, and nothing happens when it has no video
            // available.
            if (IronSource.isRewardedVideoAvailable()) {
                IronSource.showRewardedVideo();
            }
        }

    }

    public Boolean isReadyToShow() {
        // True when either source has a video. show() can still display nothing when only
        // BDRewardVideo is ready but the source name selects the IronSource-only branch.
        if (IronSource.isRewardedVideoAvailable() || bdRewardVideoAd.isReady()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * sdk激励视频广告监听
     *
     * @param listener
     */
    public void setBDUniSDKRewardedVideoListener(final BDUniSDKRewardedVideoListener listener) {
        this.bdUniSDKRewardedVideoListener = listener;
        // From here, IronSource rewarded-video events arrive at the RewardedVideoListener methods
        // below.
        IronSource.setRewardedVideoListener(this);

        bdRewardVideoAd = new BDRewardVideo();

        // BDRewardVideo events go to the captured listener argument rather than the static field.
        bdRewardVideoAd.setBdRewardedVideoListener(new BDRewardVideo.BdRewardedVideoListener() {
            @Override
            public void onRewardedVideoAdStarted() {
                if (listener != null) {
                    listener.onRewardedVideoAdStarted();
                }
            }

            @Override
            public void onRewardedVideoAdEnded() {
                if (listener != null) {
                    listener.onRewardedVideoAdEnded();
                }
            }

            @Override
            public void onRewardedVideoAdRewarded() {
                if (listener != null) {
                    listener.onRewardedVideoAdRewarded();
                }
            }

            @Override
            public void onRewardedVideoAdShowFailed(int errorCode) {
                if (listener != null) {
                    listener.onRewardedVideoAdShowFailed(errorCode);
                }
            }

            @Override
            public void onRewardedVideoAdOpened() {
                if (listener != null) {
                    listener.onRewardedVideoAdOpened();
                }
                // The display is counted on open. Unlike interstitials, nothing is reported to
                // UniSDK on close.
                UniSDK.onRewardVideoDisplayCountAdd();
            }

            @Override
            public void onRewardedVideoAdClosed() {
                if (listener != null) {
                    listener.onRewardedVideoAdClosed();
                }
            }

            @Override
            public void onRewardedVideoAdClicked() {
                if (listener != null) {
                    listener.onRewardedVideoAdClicked();
                }
            }
        });
    }

    /**
     * topon 激励视频监听
     */

    @Override
    public void onRewardedVideoAdStarted() {
        if (bdUniSDKRewardedVideoListener != null) {
            bdUniSDKRewardedVideoListener.onRewardedVideoAdStarted();
        }

    }

    @Override
    public void onRewardedVideoAdEnded() {
        if (bdUniSDKRewardedVideoListener != null) {
            bdUniSDKRewardedVideoListener.onRewardedVideoAdEnded();
        }

    }

    @Override
    public void onRewardedVideoAdRewarded(Placement placement) {
        if (bdUniSDKRewardedVideoListener != null) {
            // The IronSource Placement is dropped, so the game receives the reward with no
            // placement data.
            bdUniSDKRewardedVideoListener.onRewardedVideoAdRewarded();
        }

    }

    @Override
    public void onRewardedVideoAdShowFailed(IronSourceError ironSourceError) {
        if (bdUniSDKRewardedVideoListener != null) {
            // The error is reduced to its int code to match the BDRewardVideo path.
            bdUniSDKRewardedVideoListener.onRewardedVideoAdShowFailed(ironSourceError.getErrorCode());
        }

    }

    @Override
    public void onRewardedVideoAdOpened() {
        if (bdUniSDKRewardedVideoListener != null) {
            bdUniSDKRewardedVideoListener.onRewardedVideoAdOpened();
        }
        UniSDK.onRewardVideoDisplayCountAdd();
    }

    @Override
    public void onRewardedVideoAdClosed() {
        if (bdUniSDKRewardedVideoListener != null) {
            bdUniSDKRewardedVideoListener.onRewardedVideoAdClosed();
        }

    }

    @Override
    public void onRewardedVideoAvailabilityChanged(boolean available) {
        if (bdUniSDKRewardedVideoListener != null) {
            // Only the IronSource bridge forwards availability changes; nothing in the
            // BDRewardVideo bridge calls this.
            bdUniSDKRewardedVideoListener.onRewardedVideoAvailabilityChanged(available);
        }

    }

    @Override
    public void onRewardedVideoAdClicked(Placement placement) {
        if (bdUniSDKRewardedVideoListener != null) {
            bdUniSDKRewardedVideoListener.onRewardedVideoAdClicked();
        }

    }
}
