/*
 * Fans out the login broadcast to a list of ResultCallback listeners. The receiver is registered
 * on the application context when the first callback is added. unregister drops the list and
 * unregisters the receiver, while removing callbacks never unregisters it.
 */
package com.baidu.game.publish.base.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.baidu.game.publish.base.ResultCallback;
import com.baidu.game.publish.base.utils.PublishLogger;

import java.util.ArrayList;
import java.util.List;

public class LoginReceiver extends BroadcastReceiver {

	private Context appContext;

	private List<ResultCallback<Void>> callbacks = null;

	public LoginReceiver(Context context) {
		appContext = context.getApplicationContext();
	}

	/**
	 * A non-null callbacks list doubles as the registered flag, so unregister does nothing when no
	 * callback was ever added or when it has already run.
	 */
	public void unregister() {
		if (callbacks != null) {
			callbacks.clear();
			callbacks = null;
			appContext.unregisterReceiver(this);
		}
	}

	public void addCallback(ResultCallback<Void> cb) {
		if (callbacks == null) {
			callbacks = new ArrayList<ResultCallback<Void>>(1);
			IntentFilter intentFilter = new IntentFilter("com.baidu.platformsdk.intent.login");
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				// From API 33, the receiver is registered as not exported, so broadcasts sent by
				// other apps are not delivered to it.
				appContext.registerReceiver(this, intentFilter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				appContext.registerReceiver(this, intentFilter);
			}
		}
		// Duplicates are kept, so a callback added twice is invoked twice per broadcast.
		callbacks.add(cb);
	}

	public void removeCallback(ResultCallback<Void> cb) {
		if (callbacks != null) {
			callbacks.remove(cb);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		PublishLogger.logNoticeWithTag("GameService", "onReceive brocastLogout");
		if ("com.baidu.platformsdk.intent.login".equals(intent.getAction()) && callbacks != null
				&& callbacks.size() > 0) {

			// A missing result_code reads as -1001. Each callback runs in its own try/catch, so
			// one that throws does not stop the rest.
			int resultCode = intent.getIntExtra("result_code", -1001);
			String desc = intent.getStringExtra("result_desc");
			for (int i = 0; i < callbacks.size(); i++) {
				ResultCallback<Void> cb = callbacks.get(i);
				try {
					cb.onCallback(resultCode, desc, null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

}
