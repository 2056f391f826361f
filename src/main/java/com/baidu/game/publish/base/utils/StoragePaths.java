package com.baidu.game.publish.base.utils;

import android.app.Activity;
import android.os.Environment;

/**
 * Storage locations of the H5 pages and a check that an activity can still show views.
 */
public class StoragePaths {

    public static String publicDirectory = Environment.DIRECTORY_DOWNLOADS;

    /**
     * Computed once when the class loads, so assigning publicDirectory later leaves downloadDir as
     * it was. The trailing "/" lets file names be appended directly.
     */
    public static String downloadDir =
            Environment.getExternalStoragePublicDirectory(publicDirectory).getPath() + "/";

    public static String TEMP_DIR = Environment.getExternalStorageDirectory().getPath() + "/.bdp_temp";

    public static boolean isValid(Activity activity) {
        // isDestroyed needs API level 17 or higher.
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }
}
