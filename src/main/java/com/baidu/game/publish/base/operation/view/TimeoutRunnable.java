/*
 * After the 8-second delay, if the page still has not finished, replays a load error with code 540
 * through the client's own error path and reports a performance tag.
 */
package com.baidu.game.publish.base.operation.view;

import android.webkit.WebView;

import com.baidu.game.publish.base.event.PerformanceTag;
import com.baidu.game.publish.base.event.TagReporter;

class TimeoutRunnable implements Runnable{
	final PageWebViewClient client;
	final WebView webView;
	final String failingUrl;
	TimeoutRunnable(PageWebViewClient client, WebView view, String url){
		this.client = client;
		this.webView = view;
		this.failingUrl = url;
	}
	
	@Override
	public void run() {
	   if (!client.pageLoaded) {
			client.onReceivedError(this.webView, 540, "请求超时", this.failingUrl);
	        TagReporter.report(client.activity.activity, PerformanceTag.create(53));
	   }
	}
}
