package com.baidu.game.publish.base.image;

import android.graphics.Bitmap;

/**
 * Bitmaps kept under a key.
 */
public interface BitmapCache {

    /**
     * Looks up the bitmap kept under the given key.
     */
    Bitmap get(String key);

    boolean put(String key, Bitmap value);
}
