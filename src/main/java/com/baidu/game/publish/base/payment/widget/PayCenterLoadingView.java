/*
 * Overlay that switches between a progress state and an error state with a retry button, inflated
 * into itself from a layout resource. showProgress and showNetworkError toggle the two child
 * layouts and the overlay background. showError and setBtnText fall back to default string
 * resources when given blank text. A retry click returns the view to progress before notifying the
 * OnRetryListener, so the listener can call showError and have that state win.
 */
package com.baidu.game.publish.base.payment.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.game.publish.base.BackPressListener;
import com.baidu.game.publish.base.utils.ResourceUtils;

public class PayCenterLoadingView extends FrameLayout implements BackPressListener {
  private LinearLayout progressLayout;//进度条
  private LinearLayout errorLayout;//网络错误
  private Button retryButton;//重试
  private Context context;
  private ImageView errorImage;
  private TextView errorText;
  private OnRetryListener retryListener;
  private boolean retryPending;
  private int defaultErrorTip;//默认提示
  private int defaultRetryText;

  public PayCenterLoadingView(Context context) {
    super(context);
    initViews(context);
  }

  public PayCenterLoadingView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initViews(context);
  }

  public PayCenterLoadingView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initViews(context);
  }

  /**
   * All three constructors end here. The overlay is visible from construction, and its child
   * layouts keep the visibility set in the layout resource until showProgress or showNetworkError
   * is called.
   */
  private void initViews(Context context) {
    this.context = context;
    View view = LayoutInflater.from(this.context)
        .inflate(ResourceUtils.getLayoutId(this.context, "bdp_paycenter_loading_view"), this, true);
    progressLayout = (LinearLayout) view.findViewById(ResourceUtils.getViewId(this.context,
        "bdp_paycenter_layout_progress"));
    errorLayout = (LinearLayout) view.findViewById(ResourceUtils.getViewId(this.context,
        "bdp_paycenter_layout_net_error"));
    retryButton = (Button) view.findViewById(ResourceUtils.getViewId(this.context,
        "bdp_paycenter_btn_retry"));
    errorImage = (ImageView) view.findViewById(ResourceUtils.getViewId(this.context,
        "bdp_paycenter_iv_network_error"));
    errorText = (TextView) view.findViewById(ResourceUtils.getViewId(this.context,
        "bdp_paycenter_tv_network_error"));
    defaultErrorTip = ResourceUtils.getStringId(this.context,
        "bdp_paycenter_tip_payment_network_error");
    defaultRetryText = ResourceUtils.getStringId(this.context, "bdp_paycenter_retry");
    retryButton.setOnClickListener(new RetryClickListener());
    // Passing null still marks the view clickable, so touches on the overlay are consumed instead
    // of reaching views underneath.
    setOnClickListener(null);
    setVisibility(VISIBLE);
  }

  /**
   * errorTip must be non-null because it is trimmed before the check. Whitespace-only text such as
   * "  " shows the default tip.
   */
  public void showError(String errorTip) {
    showNetworkError();
    if (TextUtils.isEmpty(errorTip.trim())) {
      errorText.setText(defaultErrorTip);
    } else {
      errorText.setText(errorTip);
    }
  }

  public void hideLoading() {
    // GONE also removes the overlay from layout, unlike a transparent background.
    setVisibility(GONE);
  }

  public void showProgress() {
    setVisibility(VISIBLE);
    errorLayout.setVisibility(GONE);
    progressLayout.setVisibility(VISIBLE);
    // Transparent during progress, so content behind the spinner stays visible. The error state
    // instead paints the bdp_bg color.
    setBackgroundColor(Color.TRANSPARENT);
  }

  public void showNetworkError() {
    setVisibility(VISIBLE);
    errorLayout.setVisibility(VISIBLE);
    progressLayout.setVisibility(GONE);
    setBackgroundColor(ResourceUtils.getColorByName(context, "bdp_bg"));
  }

  //设置按钮文字
  public void setBtnText(String text) {
    if (retryButton == null) {
      return;
    }
    // text must be non-null. Blank text restores the default retry string resource.
    if (TextUtils.isEmpty(text.trim())) {
      retryButton.setText(defaultRetryText);
    } else {
      retryButton.setText(text);
    }
  }

  public void setErrorImg(int drawableId) {
    errorImage.setImageResource(drawableId);
  }

  public void setOnRetryListener(OnRetryListener retryListener) {
    this.retryListener = retryListener;
  }

  /**
   * Switches to progress first, so a second tap cannot occur while the error layout is still
   * showing, and any state the listener sets afterwards is not overwritten.
   */
  private class RetryClickListener implements OnClickListener {
    @Override
    public void onClick(View v) {
      retryPending = false;
      showProgress();

      if (retryListener != null) {
        retryListener.onRetry();
      }
    }
  }

  public interface OnRetryListener {
    void onRetry();
  }
}
