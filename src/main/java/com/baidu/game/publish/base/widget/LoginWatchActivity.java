/*
 * Base activity that reacts to login broadcasts. onCreate builds a LoginReceiver and a callback
 * and registers the callback; destroyWatcher removes and unregisters them when the activity is
 * finishing or destroyed. Result codes 0 and -1003 return the subclass's ControllerManager to its
 * root, or finish the activity when it has no manager; -1003 also shows an invalid-passport toast.
 * Other codes are ignored.
 */
package com.baidu.game.publish.base.widget;

import android.os.Bundle;

import com.baidu.game.publish.base.ResultCallback;
import com.baidu.game.publish.base.controller.ControllerManager;
import com.baidu.game.publish.base.utils.PublishLogger;
import com.baidu.game.publish.base.utils.ResourceUtils;
import com.baidu.game.publish.base.utils.ToastUtils;

public abstract class LoginWatchActivity extends BaseActivity {

	protected LoginReceiver watcher;
	protected ResultCallback<Void> callback;

	private void destroyWatcher() {
		watch(false);
		if (watcher != null) {
			watcher.unregister();
			watcher = null;
		}
	}

	private void initLoginWatcher() {
		// Any activity whose simple class name is LoginActivity gets no watcher; watcher and
		// callback stay null, so watch does nothing.
		if (this.getClass().getSimpleName().equals(LoginActivity.class.getSimpleName())) {
			return;
		}

		watcher = new LoginReceiver(this);
		callback = new ResultCallback<Void>() {

			@Override
			public void onCallback(int resultCode, String des, Void entry) {
				switch (resultCode) {
				case 0:
					onDispatchLoginSuccess();
					break;
				case -1003:
					onDispatchLogout();
					break;
				default:
					break;
				}

			}

		};
	}

	private void onDispatchLoginSuccess() {
		if (this.getViewControllerManager() != null) {
			this.getViewControllerManager().showRoot();
		} else {
			finish();
		}

	}

	private void onDispatchLogout() {
		PublishLogger.logNoticeWithTag("GameService", "LoginWatchActivity onDispatchLogout");
        ToastUtils.show(this, ResourceUtils.getStringId(this,
                "bdp_passport_invalid_passport"));
		if (this.getViewControllerManager() != null) {
			this.getViewControllerManager().showRoot();
		} else {
			finish();
		}
	}

	private void watch(boolean watch) {
		if (watcher != null && callback != null) {
			if (watch) {
				watcher.addCallback(callback);
			} else {
				watcher.removeCallback(callback);
			}
		}
	}

	protected abstract ControllerManager getViewControllerManager();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initLoginWatcher();
		// Registering here keeps the receiver live from creation until the activity pauses while
		// finishing or is destroyed.
		watch(true);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		destroyWatcher();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (this.isFinishing()) {
			// Cleaned up early when finishing; destroyWatcher tolerates the second call from
			// onDestroy.
			destroyWatcher();
		}
	}
}
