/*
 * Keeps an activity's content fitted above the soft keyboard by resizing the first child of the
 * content frame on each layout pass. assistActivity creates a helper that registers a global
 * layout listener. Each pass compares the visible window frame with the root height, shrinks the
 * content after a delay when the keyboard appears, and restores full height when it leaves. The
 * listener keeps the helper alive, and the content view must already be set, since its first child
 * is read at once.
 */
package com.baidu.game.publish.base.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class KeyboardResizeHelper {

  /**
   * Time of the last restore. A shrink is only scheduled more than 600 ms after it, which damps
   * back-and-forth resizing.
   */
  private long lastLayoutChangeTime;

  /**
   * Zero while the content is full height, otherwise the height it was shrunk to.
   */
  private int appliedHeightOffset;

  private View contentView;
  private FrameLayout.LayoutParams contentLayoutParams;

  private KeyboardResizeHelper(final Activity activity) {
    FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
    contentView = content.getChildAt(0);

    contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        adjustLayoutForKeyboard();
      }
    });

    contentLayoutParams =
        (FrameLayout.LayoutParams)contentView.getLayoutParams();
  }

  private int computeVisibleHeight() {
    Rect r = new Rect();
    contentView.getWindowVisibleDisplayFrame(r);

    return r.bottom - r.top;
  }

  public static void assistActivity(final Activity activity) {
    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.GINGERBREAD ||
        Build.VERSION.SDK_INT == Build.VERSION_CODES.GINGERBREAD_MR1) {
      return;
    }

    new KeyboardResizeHelper(activity);
  }

  private void adjustLayoutForKeyboard() {
    final int visibleHeight = computeVisibleHeight();

    int rootHeight = contentView.getRootView().getHeight();
    int heightDifference = rootHeight - visibleHeight;
    // A difference under a quarter of the root, such as the status bar alone, means the keyboard is
    // gone; restore full height only if a shrink was applied.
    if (heightDifference < rootHeight / 4) {
      if (appliedHeightOffset > 0) {
        contentLayoutParams.height = rootHeight;
        appliedHeightOffset = 0;
        contentView.requestLayout();

        lastLayoutChangeTime = System.currentTimeMillis();
      }
    } else {
      long timeElapsed = System.currentTimeMillis() - lastLayoutChangeTime;
      // Example: a root of 1920 and a visible height of 1000 give a difference of 920, which is
      // not under 480. The keyboard counts as shown, so a shrink to 1000 is scheduled 300 ms
      // later.
      if (appliedHeightOffset == 0 && timeElapsed > 600) {
        // Shrink the content to the visible area once the keyboard has settled
        contentView.postDelayed(new Runnable() {
          @Override
          public void run() {
            appliedHeightOffset =
                contentLayoutParams.height =
                    visibleHeight;
            contentView.requestLayout();
          }
        }, 300);
      }
    }
  }
}
