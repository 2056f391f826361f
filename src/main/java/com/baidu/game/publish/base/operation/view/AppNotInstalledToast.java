/*
 * Runnable that shows a short toast on the client's host activity; PageWebViewClient posts it when
 * a link's intent resolves to no app.
 */
package com.baidu.game.publish.base.operation.view;

import android.widget.Toast;

class AppNotInstalledToast implements Runnable {

	final PageWebViewClient client;

	AppNotInstalledToast(PageWebViewClient client) {
		this.client = client;
	}

	@Override
	public void run() {
		Toast.makeText(client.host(), "应用未安装", Toast.LENGTH_SHORT)
				.show();
	}

}
