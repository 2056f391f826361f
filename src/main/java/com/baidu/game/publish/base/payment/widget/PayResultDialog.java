/*
 * Shows a payment outcome with a title, either a tip line or an activity line, and a back button.
 * The status, tip span, activity text and back listener are fixed at construction. createView
 * inflates the layout, finds the four views, fills them through updateContent, then wires back to
 * dismiss and forward the click. adjustSize sets the window to 278dp wide with wrapped height, and
 * back presses are ignored.
 */
package com.baidu.game.publish.base.payment.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.game.publish.base.event.PerformanceTag;
import com.baidu.game.publish.base.event.TagReporter;
import com.baidu.game.publish.base.paycenter.result.PayResultStatus;
import com.baidu.game.publish.base.utils.DeviceUtils;
import com.baidu.game.publish.base.utils.ResourceUtils;
import com.baidu.game.publish.base.widget.BaseDialog;

public class PayResultDialog extends BaseDialog {

  private Button backButton;
  private View.OnClickListener backListener;
  private String activityTip;
  private TextView activityText;
  private TextView typeText;
  private TextView tipText;
  private Spannable tipSpannable;
  private PayResultStatus status;

  public PayResultDialog(Context context, PayResultStatus status, Spannable tipSpannable,
      String activityTip, View.OnClickListener listener) {
    super(context, ResourceUtils.getStyleId(context, "bdp_pay_result_dialog_style"));
    this.status = status;
    this.tipSpannable = tipSpannable;
    this.activityTip = activityTip;
    this.backListener = listener;
    setCancelable(false);
  }

  /**
   * Must run after createView has found the views, since it writes to them. success and submit
   * choose between the tip line and the activity line by whether activityTip is empty, and null
   * counts as empty. They report a PerformanceTag when the activity line is shown. For example,
   * submit with "" shows the submit title and submit tip string, while submit with "X" shows the
   * activity title and "X".
   */
  private void updateContent() {
    switch (this.status) {
      case success:
        typeText.setTextColor(Color.parseColor("#ff333333"));
        typeText.setText(ResourceUtils.getStringId(context,
            "bdp_paycenter_pay_result_notify_success"));
        if (TextUtils.isEmpty(activityTip)) {
          tipText.setVisibility(View.VISIBLE);
          activityText.setVisibility(View.GONE);
          tipText.setText(tipSpannable);
        } else {
          TagReporter.report(getContext(), PerformanceTag.create(42));
          tipText.setVisibility(View.GONE);
          activityText.setVisibility(View.VISIBLE);
          activityText.setText(activityTip);
        }
        break;
      // These three share the fail title and the tip span, leaving view visibility as the layout
      // resource sets it.
      case fail:
      case cancel:
      case notSupport:
        typeText.setTextColor(Color.parseColor("#ff333333"));
        typeText.setText(ResourceUtils.getStringId(context,
            "bdp_paycenter_pay_result_notify_fail"));
        tipText.setText(tipSpannable);
        break;
      case submit:
        typeText.setTextColor(Color.parseColor("#ff333333"));
        if (TextUtils.isEmpty(activityTip)) {
          typeText.setText(ResourceUtils.getStringId(context,
              "bdp_paycenter_pay_result_notify_submit"));
          tipText.setVisibility(View.VISIBLE);
          activityText.setVisibility(View.GONE);
          // For submit, the tip is a fixed string resource, and tipSpannable is not shown.
          tipText.setText(ResourceUtils.getStringId(context,
              "bdp_paycenter_pay_result_notify_submit_tip"));
        } else {
          TagReporter.report(getContext(), PerformanceTag.create(42));
          typeText.setText(ResourceUtils.getStringId(context,
              "bdp_paycenter_pay_result_notify_submit_activity"));
          tipText.setVisibility(View.GONE);
          activityText.setVisibility(View.VISIBLE);
          activityText.setText(activityTip);
        }
        break;
      // Any other status leaves all three text views as inflated.
      default:
    }
  }

  @Override
  protected View createView(LayoutInflater inflater) {
    View contentView = inflater.inflate(
        ResourceUtils.getLayoutId(context, "bdp_dialog_pay_result_notify"), null);
    typeText = (TextView) contentView.findViewById(ResourceUtils.getViewId(context, "txt_type"));
    tipText = (TextView) contentView.findViewById(ResourceUtils.getViewId(context, "txt_tip"));
    activityText = (TextView) contentView.findViewById(ResourceUtils.getViewId(context, "txt_activity"));
    backButton = (Button) contentView.findViewById(ResourceUtils.getViewId(context, "btn_back"));
    updateContent();
    // dismiss runs before the listener. backListener must be non-null because it is called without
    // a check.
    backButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
        backListener.onClick(v);
      }
    });
    return contentView;
  }

  @Override
  public void adjustSize() {
    getWindow().setLayout(DeviceUtils.dpToPx(context, 278.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
  }

  /**
   * Empty override swallows the back key, so the result dialog cannot be closed that way.
   */
  @Override
  public void onBackPressed() {

  }
}
