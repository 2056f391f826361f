package com.baidu.game.publish.base.account;

/**
 * Called when the user confirms a notice dialog.
 */
public interface ConfirmCallback {

	/**
	 * Takes no arguments: the user's confirmation carries no data.
	 */
	void onConfirm();
}
