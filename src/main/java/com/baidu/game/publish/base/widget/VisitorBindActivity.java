/*
 * Runs the visitor-account upgrade flow. onCreate stores a cancel result, sizes the window, and
 * builds a ControllerManager on a blank container plus an UpgradeAccountViewController for the
 * UPGRADE_TYPE extra. showUpgradeHint then hands off to checkNetworkAndBind. Without a network the
 * activity finishes at once; otherwise an AbstractLoginTask runs and either shows the upgrade
 * controller on success or toasts its error and finishes. The public static toastMessage can be
 * displayed from any context through showPendingToast.
 */
package com.baidu.game.publish.base.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.baidu.game.publish.base.account.accountview.UpgradeAccountViewController;
import com.baidu.game.publish.base.account.task.AbstractLoginTask;
import com.baidu.game.publish.base.account.task.AccountTasks;
import com.baidu.game.publish.base.controller.ControllerManager;
import com.baidu.game.publish.base.utils.DeviceUtils;
import com.baidu.game.publish.base.utils.NetworkUtils;
import com.baidu.game.publish.base.utils.ResourceUtils;
import com.baidu.game.publish.base.utils.ToastUtils;

public class VisitorBindActivity extends BaseActivity {
	/**
	 * Read by showPendingToast; null or empty means no toast is pending.
	 */
	public static String toastMessage = null;

	private UpgradeAccountViewController upgradeController;

	/**
	 * Defaults to 1. onCreate replaces it with the UPGRADE_TYPE extra and passes it to the upgrade
	 * controller.
	 */
	private int upgradeType = 1;

	private ControllerManager viewControllerManager;

	/**
	 * Types 1, 2 and 3 each look up an upgrade hint string, and other types match no case. In
	 * every case the flow continues to checkNetworkAndBind unless the activity is already
	 * finishing.
	 */
	private void showUpgradeHint() {
        switch(upgradeType){
        case 1:
                getString(ResourceUtils.getStringId(this, "bdp_account_upgrade_login_hint"));
                if (!TextUtils.isEmpty(toastMessage)) {
                }
                break;
        case 2:
                getString(ResourceUtils.getStringId(this, "bdp_account_upgrade_float_hint"));
                break;
        case 3:
                getString(ResourceUtils.getStringId(this, "bdp_account_upgrade_pay_hint"));
                break;
        default:
        }

		if (!isFinishing()) {
                checkNetworkAndBind();
        }
	}

	private void adjustWindowWidth(Configuration config) {
		int orientation = config.orientation;
		// In landscape, the width is the screen width minus the dimen padding on each side: 2340
		// px with 300 px of padding gives 1740. Portrait uses the full width. The height is
		// WRAP_CONTENT only when no attributes existed, and other orientations leave the window
		// unchanged.
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			WindowManager.LayoutParams params = this.getWindow().getAttributes();
			int padding = getResources().getDimensionPixelSize(
					ResourceUtils.getDimenId(this, "bdp_account_activity_land_padding"));
			int width = DeviceUtils.getScreenWidth(this) - 2 * padding;
			if (params == null) {
				params = new WindowManager.LayoutParams(width, WindowManager.LayoutParams.WRAP_CONTENT);
			} else {
				params.width = width;
			}
			this.getWindow().setAttributes(params);
		} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			WindowManager.LayoutParams params = this.getWindow().getAttributes();
			if (params == null) {
				params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
						WindowManager.LayoutParams.WRAP_CONTENT);
			} else {
				params.width = WindowManager.LayoutParams.MATCH_PARENT;
			}
			this.getWindow().setAttributes(params);
		}
	}

	private boolean hideKeyboard(Activity activity, MotionEvent event) {
		View v = activity.getCurrentFocus();
		//隐藏键盘
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
		if (imm != null && v != null) {
			return imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
		return false;
	}

	public static boolean showPendingToast(Context context) {
		// The message is not cleared here, so each call shows it again until toastMessage is
		// reset. The return value says whether a toast was shown.
		if (!TextUtils.isEmpty(toastMessage)) {
			Toast toast = Toast.makeText(context, toastMessage, Toast.LENGTH_LONG);
			toast.show();
			return true;
		}
		return false;
	}

	/**
	 * With no network the activity is finished and no task is started.
	 */
	private void checkNetworkAndBind() {

		// 如果无网络，直接结束
		if (!NetworkUtils.isNetworkConnected(this)) {
			ToastUtils.show(this, "网络异常请重试");
			this.upgradeController.loadStatusHide();
			this.finish();
			return;
		}

		// The task runs with the controller's context. On success the upgrade controller is shown;
		// on error the message is toasted, the loading status hidden and the activity finished
		// with the stored cancel result.
		AbstractLoginTask task = new AbstractLoginTask(this.upgradeController.getContext()) {

			@Override
			protected void onSuccess(Context context) {
				viewControllerManager.showNext(upgradeController, null);
			}

			@Override
			protected void onError(Context context, int errorCode, String errorMsg) {
				ToastUtils.show(context, errorMsg);
				upgradeController.loadStatusHide();
				VisitorBindActivity.this.finish();
			}

		};
		AccountTasks.startTask(this.upgradeController.getContext(), task);
	}

	private void setCancelResult() {
		Intent resultIntent = new Intent();
		// -2001 with the bind-cancel text is reported unless a later setResult replaces it, so
		// leaving by back press or on error counts as cancelled.
		resultIntent.putExtra("intent_key_callback_result_code", -2001);
		resultIntent.putExtra("intent_key_callback_result_desc",
				getString(ResourceUtils.getStringId(this,
						"bdp_passport_visitor_bind_cancel")));
		setResult(RESULT_OK, resultIntent);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// As in the login screen, a touch that closes the keyboard is not dispatched any further.
		if (hideKeyboard(this, ev)) {
			return false;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		viewControllerManager.dispatchActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// Controllers may consume back first; otherwise the activity closes with the stored cancel
		// result.
		if (!viewControllerManager.handleBackPressed()) {
			super.onBackPressed();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		adjustWindowWidth(newConfig);
		viewControllerManager.refreshTop();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
                // Stored first, so later exits, including the finish in the catch below, carry the
                // cancel result.
                setCancelResult();
            
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                this.setFinishOnTouchOutside(false);

            final View baseView = LayoutInflater.from(this).inflate(ResourceUtils.getLayoutId(this,
                            "bdp_activity_blank"), null);
            setContentView(baseView);

            adjustWindowWidth(this.getResources().getConfiguration());
            viewControllerManager = ControllerManager.create(this, (ViewGroup) baseView);

            // A missing extras bundle or UPGRADE_TYPE key, or a non-Integer value, throws here,
            // and the catch then finishes the activity.
            upgradeType = (Integer) getIntent().getExtras().get("UPGRADE_TYPE");
            upgradeController = new UpgradeAccountViewController(viewControllerManager, upgradeType);
            showUpgradeHint();

		} catch (Exception e) {
			e.printStackTrace();
			this.finish();
		}
	}

}
