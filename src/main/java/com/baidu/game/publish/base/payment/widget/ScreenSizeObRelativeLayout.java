/*
 * Detects the soft keyboard appearing or hiding by watching this layout's measured height shrink
 * or grow by more than 100dp between measure passes. This tracking happens only when
 * DeviceUtils.getOrientation returns 0. Each detected change flips softModeShown and schedules a
 * message 50ms later on the main looper, dropping any pending one. Rapid changes therefore report
 * only the latest state to the SoftModeListener.
 */
package com.baidu.game.publish.base.payment.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.baidu.game.publish.base.BackPressListener;
import com.baidu.game.publish.base.utils.DeviceUtils;

public class ScreenSizeObRelativeLayout extends RelativeLayout implements BackPressListener {

  private Handler handler;

  private SoftModeListener listener;
  private int lastHeight;

  private boolean softModeShown = false;

  public ScreenSizeObRelativeLayout(Context context) {
    super(context);
    initHandler(context);
  }

  public ScreenSizeObRelativeLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    initHandler(context);
  }

  private void initHandler(Context context) {
    // Reads softModeShown when the message is delivered, not when it is sent, so the listener
    // always gets the latest value.
    handler = new Handler(context.getMainLooper()) {
      @Override public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (listener != null) {
          listener.onSoftModeChanged(softModeShown);
        }
      }
    };
  }

  @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    int currentOrientation = DeviceUtils.getOrientation(getContext());
    //根据高度变化判断软键盘是否弹出
    if (currentOrientation == 0) {
      int h = getMeasuredHeight();
      //若lastHeight尚未被初始化，将此次高度赋给lastHeight
      if (lastHeight == 0) {
        lastHeight = h;
        return;
      }
      //判断高度是增加，还是减小情况，若是增加情况，则需判断是否超过阈值；若是减小情况，则判断是否超过阈值
      if (lastHeight < h) {
        // At density 3 the threshold is 300px. Going from 1800 to 1100 shrinks by 700 and marks
        // the keyboard shown. Going from 1800 to 1700 is ignored, but 1700 still becomes the new
        // lastHeight.
        if ((h - lastHeight) > DeviceUtils.dpToPx(getContext(), 100.0F)) {
          // A large growth while already hidden sends nothing, so repeated passes of the same
          // state do not notify twice.
          if (softModeShown) {
            //发送延迟消息，放弃之前的消息
            softModeShown = false;
            handler.removeMessages(0);
            handler.sendEmptyMessageDelayed(0, 50L);
          }
        }
      } else if (lastHeight > h) {
        if ((lastHeight - h) > DeviceUtils.dpToPx(getContext(), 100.0F)) {
          if (!softModeShown) {
            //发送延迟消息，放弃之前的消息
            softModeShown = true;
            handler.removeMessages(0);
            handler.sendEmptyMessageDelayed(0, 50L);
          }
        }
      }
      lastHeight = h;
    }
  }

  public void setOnInputSoftModeListener(SoftModeListener listener) {
    this.listener = listener;
  }

  public interface SoftModeListener {
    void onSoftModeChanged(boolean softModeShown);
  }
}
