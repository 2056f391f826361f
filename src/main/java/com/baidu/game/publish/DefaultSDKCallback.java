/*
 * Default platform hooks: Application setup goes to UniSDK, the Google Play payment check runs
 * through AssistActivity with a pending handler that pairs the result callback with
 * GooglePlayCheckActivity, and initAfterBase does nothing. showExitDialog builds a confirmation
 * dialog whose exit button is the only path to BDExitListener.onExit.
 */
package com.baidu.game.publish;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.game.publish.base.AssistActivity;
import com.baidu.game.publish.base.AssistResultHandler;
import com.baidu.game.publish.base.BDExitListener;
import com.baidu.game.publish.base.PlatformProvider;
import com.baidu.game.publish.base.ResultCallback;
import com.baidu.game.publish.base.payment.model.PayOrderInfo;
import com.baidu.game.publish.base.utils.PublishLogger;
import com.baidu.game.publish.base.utils.ResourceUtils;
import com.baidu.game.publish.pay.GooglePlayCheckActivity;
import com.baidu.game.unisdk.UniSDK;

/**
 * 默认的平台实现：退出确认对话框与Google Play支付检查.
 */

public class DefaultSDKCallback implements PlatformProvider {

	@Override
	public void onPayOrderInfo(Activity activity, ResultCallback<PayOrderInfo> resultCallback) {
		PublishLogger.logNotice("BDPlatformSDKHolder.GooglePlayCheckActivity");
		Intent intent = new Intent(activity, AssistActivity.class);
		// The handler is stored statically before startActivity, since the intent carries no
		// extras and AssistActivity can only find the callback and target activity through it.
		AssistActivity.setPendingCallback(new AssistResultHandler(resultCallback, GooglePlayCheckActivity.class));
		activity.startActivity(intent);
	}

	@Override
	public void initApplication(Application application) {
		UniSDK.initApplication(application);
	}

	/**
	 * Left empty, so the result callback passed in is never called.
	 */
	@Override
	public void initAfterBase(Context context, ResultCallback<Void> resultCallback) {

	}

	@Override
	public void showExitDialog(Activity activity, final BDExitListener exitListener) {
		final Dialog dialog = new Dialog(activity, ResourceUtils.getStyleId(activity, "bdp_dialog_style_new"));
		//不可以触摸以外关闭
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(ResourceUtils.getLayoutId(activity, "bdp_dialog_back_impl"));
		TextView btnCancel = (TextView) dialog.findViewById(ResourceUtils.getViewId(activity, "bd_tv_cancel"));
		TextView tvExit = (TextView) dialog.findViewById(ResourceUtils.getViewId(activity, "bd_tv_exit"));
		ImageView btnClose = (ImageView) dialog.findViewById(ResourceUtils.getViewId(activity, "bd_iv_back_close"));
		// Close and cancel only dismiss; neither tells the listener, so the game keeps running.
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		tvExit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismisses first, so the dialog is gone before the listener can start tearing the
				// SDK down.
				dialog.dismiss();
				exitListener.onExit();
			}
		});
		// The dialog is shown only while the activity is not finishing; otherwise it is dropped
		// and onExit never runs.
		if (activity != null && !activity.isFinishing()) {
			dialog.show();
		}
	}
}
