/*
 * Base for centered, non-cancelable fullscreen dialogs whose content a subclass supplies. The
 * constructor applies the dialog style and the fullscreen flag. onCreate then builds the view
 * through createContentView and the onContentViewCreated hook. After each show, the window is
 * resized, and isFixedWidth chooses between a fixed 278dp width and a width derived from the
 * screen.
 */
package com.baidu.game.publish.base.payment.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.baidu.game.publish.base.utils.DeviceUtils;
import com.baidu.game.publish.base.utils.ResourceUtils;

public abstract class BaseDialog extends Dialog implements View.OnClickListener {
  protected Context context;

  public BaseDialog(Context context) {
    super(context, ResourceUtils.getStyleId(context, "bdp_dialog_style"));
    this.context = context;
    getWindow().setFlags(
        WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
    new Handler(context.getMainLooper());
  }

  /**
   * Runs from onCreate, so a subclass's createContentView executes when the dialog is first
   * created, not at construction.
   */
  private void initWindow() {
    LayoutInflater inflater = LayoutInflater.from(context);
    View contentView = createContentView(inflater);
    onContentViewCreated(contentView);
    setContentView(contentView);
    getWindow().setBackgroundDrawable(context.getResources().getDrawable(
        ResourceUtils.getDrawableId(context, "bdp_shape_bg_white_radius_eleven")));
    getWindow().setGravity(Gravity.CENTER_VERTICAL);
    setCancelable(false);
  }

  protected abstract View createContentView(LayoutInflater inflater);

  protected abstract boolean isFixedWidth();

  protected void onContentViewCreated(View v) {
  }

  /**
   * 根据屏幕方向设置窗口大小
   *
   * @return DeviceUtils.getOrientation 返回的屏幕方向
   */
  public int adjustWindowSize() {
    int orientation = DeviceUtils.getOrientation(context);
    int width = 0;
    int padding = DeviceUtils.dpToPx(context, 11.0F);
    if (orientation == 1) {
      width = (int) ((DeviceUtils.getScreenWidth(context) - 2 * padding) * 1.15f);
    } else if (orientation == 0) {
      width = DeviceUtils.getScreenHeight(context) - 2 * padding;
    }
    int realHeight = DeviceUtils.dpToPx(context, 165.0F);
    if (isFixedWidth()) {
      getWindow().setLayout(DeviceUtils.dpToPx(context, 278.0F), realHeight);
    } else {
      getWindow().setLayout(width, realHeight);
    }
    return orientation;
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    // Because the dialog is not cancelable, super.onBackPressed does not close it, so dismiss is
    // called explicitly.
    dismiss();
  }

  @Override
  public void onClick(View v) {
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    initWindow();
  }

  @Override
  public void show() {
    super.show();
    // Sizing after super.show() means onCreate has already run and the window has its content
    // before setLayout is applied.
    adjustWindowSize();
  }
}
