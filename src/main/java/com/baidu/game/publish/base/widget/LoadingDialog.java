/*
 * Non-cancelable loading dialog whose visibility is reference-counted. Each showMessage call
 * raises a counter under a lock and shows the dialog; each hideLoading call lowers it and
 * dismisses the dialog only at zero. Text set before the view exists is held in pendingMessage and
 * applied by createView.
 */
package com.baidu.game.publish.base.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.baidu.game.publish.base.utils.DeviceUtils;
import com.baidu.game.publish.base.utils.ResourceUtils;

/**
 * 加载对话框
 */
public class LoadingDialog extends BaseDialog {

	private String pendingMessage;
	private TextView messageView;

	/**
	 * Number of outstanding showMessage calls, clamped at zero: show, show, hide leaves 1, and the
	 * dialog stays up until the second hide.
	 */
	private int showCount;
	private Object lock = new Object();

	public LoadingDialog(Context context) {
		super(context, ResourceUtils.getStyleId(context, "bdp_loading_dialog_style"));
		this.setCancelable(false);
		this.setCanceledOnTouchOutside(false);
	}

	private void setMessageRes(int id) {
		setMessage(getContext().getString(id));
	}

	private void setMessage(String message) {
		pendingMessage = message;
		if (messageView != null) {
			messageView.setText(message);

		}
	}

	@Override
	protected View createView(LayoutInflater inflater) {
		View view = inflater.inflate(ResourceUtils.getLayoutId(getContext(), "bdp_dialog_loading"), null);
		messageView = (TextView) view.findViewById(ResourceUtils.getViewId(getContext(), "txtDes"));
		if (!TextUtils.isEmpty(pendingMessage)) {
			messageView.setText(pendingMessage);
			pendingMessage = null;
		}
		return view;
	}

	public final void showMessageRes(int id) {
		showMessage(id == 0 ? null : getContext().getString(id));
	}

	public final void showMessage(String message) {
		synchronized (lock) {
			showCount++;
			if (showCount > 0) {
				// Null or empty text falls back to the default loading string resource, so
				// showMessageRes(0) also shows that default.
				if (TextUtils.isEmpty(message)) {
					setMessageRes(ResourceUtils.getStringId(getContext(), "bdp_dialog_loading"));
				} else {
					setMessage(message);
				}
				if (!isShowing()) {
					show();
				}
			}
		}
	}

	public final void hideLoading() {
		synchronized (lock) {
			showCount--;
			if (showCount < 0) {
				showCount = 0;
			}

			if (showCount == 0) {
				if (isShowing()) {
					dismiss();
				}
			}
		}
	}

	/**
	 * The empty override means back presses do nothing. Together with setCancelable(false), this
	 * leaves hideLoading or a direct dismiss as the ways to close it.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	public void show() {
		super.show();
		// Runs after BaseDialog.show has applied adjustSize and replaces that size with a fixed
		// 150dp square, for example 450 x 450 px at density 3.
		this.getWindow().setLayout(DeviceUtils.dpToPx(context, 150.0f), DeviceUtils.dpToPx(context, 150.0f));
	}

}
