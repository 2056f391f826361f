/*
 * Holds the ad config that BDInterstitial.initActivity reads, so it must be assigned before that
 * call.
 */
package com.baidu.game.unisdk.interstitial;

import app.model.AdPayload;

public class InterstitialConsts {
    public static AdPayload config;

}
