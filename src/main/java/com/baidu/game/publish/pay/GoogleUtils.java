package com.baidu.game.publish.pay;

import android.app.Activity;

import com.baidu.game.publish.base.utils.AppInfoUtils;

/**
 * Google Play services checks shared by the Google login and the Play purchase flow.
 */
public class GoogleUtils {

    /**
     * True when Google Play services is installed on the device.
     */
    public static boolean checkGooglePlayServices(Activity activity) {
        // A null activity gives false. Only the presence of the package is checked.
        return activity != null && AppInfoUtils.isPackageInstalled(activity, "com.google.android.gms");
    }
}
