/*
 * Fixed-width confirmation dialog with tip text, content text, and ensure and cancel buttons,
 * built from a layout resource when the dialog is first created. Listeners may be set before or
 * after that point. The setters store them and attach them at once if the buttons exist, and
 * bindViews attaches any stored ones once the views are found. Builder only creates the dialog and
 * forwards the listener setters.
 */
package com.baidu.game.publish.base.payment.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.baidu.game.publish.base.utils.ResourceUtils;

public class PayConfirmDialog extends BaseDialog {
  private View.OnClickListener cancelListener;
  private View cancelView;
  private TextView contentView;
  private String contentText;
  private View.OnClickListener ensureListener;
  private View ensureView;
  private TextView tipView;
  private String tipText;

  public PayConfirmDialog(Context context) {
    super(context);
  }

  /**
   * Only non-null stored values are applied. Otherwise the texts from the layout resource remain,
   * and the buttons get no click handler from this class.
   */
  private void bindViews(View v) {
    tipView =
        (TextView) v.findViewById(ResourceUtils.getViewId(context, "bdp_paycenter_tv_dialog_tip_tip"));
    contentView = (TextView) v.findViewById(
        ResourceUtils.getViewId(context, "bdp_paycenter_tv_dialog_is_give_up_pay"));
    ensureView = v.findViewById(ResourceUtils.getViewId(context, "bdp_paycenter_btn_dialog_ensure"));
    cancelView = v.findViewById(ResourceUtils.getViewId(context, "bdp_paycenter_btn_dialog_cancel"));
    if (tipText != null) {
      tipView.setText(tipText);
    }
    if (contentText != null) {
      contentView.setText(contentText);
    }
    if (ensureListener != null) {
      ensureView.setOnClickListener(ensureListener);
    }
    if (cancelListener != null) {
      cancelView.setOnClickListener(cancelListener);
    }
  }

  @Override
  protected View createContentView(LayoutInflater inflater) {
    View v = inflater.inflate(ResourceUtils.getLayoutId(context, "bdp_dialog_paycenter_close"),
        null);
    bindViews(v);
    return v;
  }

  public void setCancelListener(View.OnClickListener cancelListener) {
    this.cancelListener = cancelListener;
    // Before the dialog is created cancelView is still null, so the listener is only stored and
    // bindViews attaches it later.
    if (cancelView != null) {
      cancelView.setOnClickListener(this.cancelListener);
    }
  }

  @Override
  protected boolean isFixedWidth() {
    // Makes BaseDialog size the window at its fixed 278dp width instead of the screen-derived one.
    return true;
  }

  public void setEnsureListener(View.OnClickListener ensureListener) {
    this.ensureListener = ensureListener;
    if (ensureView != null) {
      ensureView.setOnClickListener(this.ensureListener);
    }
  }

  public static class Builder {
    private PayConfirmDialog dialog;

    public Builder(Context context) {
      dialog = new PayConfirmDialog(context);
    }

    public Builder setCancelListener(View.OnClickListener cancelListener) {
      dialog.setCancelListener(cancelListener);
      return this;
    }

    /**
     * Returns the same instance on each call, so calling build twice yields one dialog.
     */
    public PayConfirmDialog build() {
      return dialog;
    }

    public Builder setEnsureListener(View.OnClickListener ensureListener) {
      dialog.setEnsureListener(ensureListener);
      return this;
    }
  }
}
