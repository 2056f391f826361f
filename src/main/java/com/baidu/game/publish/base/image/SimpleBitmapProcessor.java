/*
 * Leaves bitmaps unchanged: process returns its input, and processAndShow sets that same bitmap on
 * the given ImageView before returning it.
 */
package com.baidu.game.publish.base.image;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * 简单二进制处理，直接显示到ImageView上
 */
public final class SimpleBitmapProcessor implements BitmapProcessor {
    @Override
    public Bitmap process(Bitmap originBitmap) {
        return originBitmap;
    }

    @Override
    public Bitmap processAndShow(Bitmap originBitmap, ImageView view) {
        view.setImageBitmap(originBitmap);
        return originBitmap;
    }
}
