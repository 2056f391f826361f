/*
 * Helper activity that lends itself to a result listener. The listener is handed over through the
 * static setPendingCallback, which must be called before the activity starts. onCreate moves the
 * listener into the instance, clears the static slot and calls onActivityReady. Later results go
 * through onActivityResult, and the activity closes once the listener returns true.
 */
package com.baidu.game.publish.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;

import com.baidu.game.publish.base.utils.ActivityUtils;
import com.baidu.game.publish.base.utils.PublishLogger;

public final class AssistActivity extends Activity {

	private ActivityResultListener callback;

	private static ActivityResultListener pendingCallback;

	public AssistActivity() {
		super();
	}

	public static void setPendingCallback(ActivityResultListener callback) {
		pendingCallback = callback;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			if (callback.onActivityResult(this, requestCode, resultCode, data)) {
				finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityUtils.setActivityOrientation(this);

		super.onCreate(savedInstanceState);
		PublishLogger.logNoticeWithTag("AssistActivity", "onCreate: AssistActivity");
		// With nothing handed over, the activity closes at once.
		if (pendingCallback == null) {
			finish();
			return;
		}
		// the callback handed over before the start is used only once
		this.callback = pendingCallback;
		pendingCallback = null;
		callback.onActivityReady(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Consumes every touch event.
		return true;
	}

}
