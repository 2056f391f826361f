package com.baidu.game.publish.base.image;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Changes a loaded bitmap before it is shown.
 */
public interface BitmapProcessor {

    Bitmap process(Bitmap originBitmap);

    /**
     * Also given the target view, so an implementation can set the result on it.
     */
    Bitmap processAndShow(Bitmap originBitmap, ImageView view);
}
