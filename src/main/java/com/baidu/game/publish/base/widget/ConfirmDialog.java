/*
 * Two-button confirmation dialog configured through chained setters that only store text,
 * listeners and styles. createView reads those fields once, when the dialog is first created, so
 * setters called after the first show do not change the views. A button is filled in only when it
 * has both non-empty text and a listener. adjustSize replaces the base sizing with its own width
 * rule.
 */
package com.baidu.game.publish.base.widget;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.game.publish.base.utils.DeviceUtils;
import com.baidu.game.publish.base.utils.ResourceUtils;

public class ConfirmDialog extends BaseDialog {

	private String contentText;
	private Button confirmButton;
	private String confirmText;
	private View.OnClickListener confirmListener;
	private Button cancelButton;
	private String cancelText;
	private View.OnClickListener cancelListener;
	/**
	 * Assigned in createView; null until the dialog is first created.
	 */
	public TextView contentView;

	public enum ButtonStyle {
		defualt,
		notSuggestion,

	}

	private ButtonStyle confirmStyle = ButtonStyle.defualt;

	private ButtonStyle cancelStyle = ButtonStyle.defualt;

	public ConfirmDialog(Context context) {
		super(context);
	}

	private void applyButtonStyle(ButtonStyle style, Button button) {
	}

	@Override
	protected View createView(LayoutInflater inflater) {

		View view = inflater.inflate(ResourceUtils.getLayoutId(context, "bdp_dialog_confirm"),
				null);

		contentView = (TextView) view.findViewById(ResourceUtils.getViewId(context, "txtContent"));
		TextView titleView = (TextView) view.findViewById(ResourceUtils.getViewId(context,
				"txtTitle"));
		confirmButton = (Button) view.findViewById(ResourceUtils.getViewId(context, "btnA"));
		cancelButton = (Button) view.findViewById(ResourceUtils.getViewId(context, "btnB"));

		if (!TextUtils.isEmpty(contentText)) {
			contentView.setText(contentText);
		}

		// Text and listener are both required; if either is missing, the button keeps the layout's
		// own text and visibility. Nothing here dismisses the dialog on click, so the supplied
		// listener must do that if it is wanted.
		if (!TextUtils.isEmpty(confirmText) && confirmListener != null) {
			confirmButton.setText(confirmText);
			confirmButton.setOnClickListener(confirmListener);
			confirmButton.setVisibility(View.VISIBLE);
			applyButtonStyle(confirmStyle, confirmButton);

		}

		// Same rule as the confirm button. cancelStyle stays at its default because no setter in
		// this class changes it.
		if (!TextUtils.isEmpty(cancelText) && cancelListener != null) {
			cancelButton.setText(cancelText);
			cancelButton.setOnClickListener(cancelListener);
			cancelButton.setVisibility(View.VISIBLE);
			applyButtonStyle(cancelStyle, cancelButton);

		}

		return view;
	}

	public ConfirmDialog setContent(String message) {
		this.contentText = message;
		return this;
	}

	public ConfirmDialog setConfirmButton(String text, View.OnClickListener listener) {
		this.confirmText = text;
		this.confirmListener = listener;
		return this;
	}

	public ConfirmDialog setConfirmButtonStyled(String text, View.OnClickListener listener, ButtonStyle style) {
		this.confirmText = text;
		this.confirmListener = listener;
		this.confirmStyle = style;
		return this;
	}

	@Override
	public void adjustSize() {
		// Unlike the base version, this has no try/catch. Portrait width is (screen width -
		// 2*11dp) * 1.15: at 1080 px and density 3, (1080 - 66) * 1.15 = 1166.1, truncated to
		// 1166. Landscape uses the screen height minus 66 px, and other orientations give 0.
		int orientation = DeviceUtils.getOrientation(context);
		int padding = DeviceUtils.dpToPx(context, 11.0f);
		int width = 0;
		if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			width = (int) ((DeviceUtils.getScreenWidth(context) - 2 * padding) * 1.15f);
		} else if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			width = DeviceUtils.getScreenHeight(context) - 2 * padding;
		}
		this.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
	}

	public ConfirmDialog setCancelButton(String text, View.OnClickListener listener) {
		this.cancelText = text;
		this.cancelListener = listener;
		return this;
	}
}
