package com.baidu.game.publish.base.account;

import android.content.Context;

/**
 * Told when the server reports the current login as no longer valid.
 */
public interface LoginStateListener {

	/**
	 * msg is the text given with the invalid-login report.
	 */
	void onLoginInvalid(Context context, String msg);
}
