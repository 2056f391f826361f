/*
 * Shows one view as an overlay window through the given context's WindowManager and removes it
 * again later. addView builds layout parameters from a position and size, keeps the view and the
 * WindowManager, and attaches the view. removeView detaches the view that was last added, so
 * addView must come first.
 */
package com.baidu.game.unisdk;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

public class FloatingWindow {

    private WindowManager windowManager;
    private LayoutParams layoutParams;
    private View view;

    /**
     * The flags keep the window from taking key focus and let touches outside it reach the windows
     * behind. With START and CENTER_VERTICAL gravity, x is an offset from the start edge and y an
     * offset from the vertical centre.
     */
    private LayoutParams createLayoutParams(int pos_x, int pos_y, int width, int height) {
        LayoutParams layoutParams = new LayoutParams();
        layoutParams.type = LayoutParams.TYPE_APPLICATION;
        layoutParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCH_MODAL
                | LayoutParams.FLAG_LAYOUT_IN_SCREEN | LayoutParams.FLAG_LAYOUT_INSET_DECOR | LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.width = width;
        layoutParams.height = height;
        layoutParams.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        layoutParams.x = pos_x;
        layoutParams.y = pos_y;
        return layoutParams;
    }

    public void addView(Context mContext,View view,int pos_x, int pos_y, int width, int height) {
        this.view = view;
        windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        layoutParams = createLayoutParams(pos_x, pos_y, width, height);
        windowManager.addView(this.view, layoutParams);
    }

    public void removeView() {
        // Does nothing if addView was never called.
        if (windowManager != null && view != null) {
            windowManager.removeView(view);
        }
    }
}
