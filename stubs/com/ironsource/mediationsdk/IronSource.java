/* Stand-in for the ad mediation SDK (com.ironsource.mediationsdk): only the members this project calls. Ad stand-in: no ad is ever ready, so the project's own ad source is used. */
package com.ironsource.mediationsdk;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

/**
 * Loading reports nothing; showing reports a show failure to the listener, since no ad is there.
 */
public final class IronSource {
    private static final int NO_AD_ERROR_CODE = 1;

    private static volatile InterstitialListener interstitialListener;
    private static volatile RewardedVideoListener rewardedVideoListener;

    private IronSource() {
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void setRewardedVideoListener(RewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    /**
     * This never calls back; the SDK reports either ready or load failed.
     */
    public static void loadInterstitial() {
    }

    public static boolean isInterstitialReady() {
        return false;
    }

    public static void showInterstitial() {
        InterstitialListener listener = interstitialListener;
        if (listener != null) {
            listener.onInterstitialAdShowFailed(new IronSourceError(NO_AD_ERROR_CODE));
        }
    }

    public static boolean isRewardedVideoAvailable() {
        return false;
    }

    public static void showRewardedVideo() {
        RewardedVideoListener listener = rewardedVideoListener;
        if (listener != null) {
            listener.onRewardedVideoAdShowFailed(new IronSourceError(NO_AD_ERROR_CODE));
        }
    }
}
