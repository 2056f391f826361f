package com.baidu.game.publish.base.operation.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.baidu.game.publish.base.PublishConfig;
import com.baidu.game.publish.base.RateLimitedPlatform;
import com.baidu.game.publish.base.event.PerformanceTag;
import com.baidu.game.publish.base.event.TagReporter;

import java.util.HashMap;
import java.util.Map;

class PageWebViewClient extends WebViewClient {

	final BDFloatWebView floatWebView;
	boolean pageLoaded = false;

	PageWebViewClient(BDFloatWebView floatWebView) {
		this.floatWebView = floatWebView;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		pageLoaded = true;
		String title = view.getTitle();
		if (title == null) {
			title = "";
		}
		floatWebView.titleView.setText(title);
	}

	@Override
	public void onPageStarted(final WebView view, final String url, Bitmap favicon) {
		CookieManager cookieManager = CookieManager.getInstance();
		String cookie = cookieManager.getCookie(url);

		super.onPageStarted(view, url, favicon);
		TagReporter.report(floatWebView.activity, PerformanceTag.create(76));
		pageLoaded = false;
		new Handler(Looper.getMainLooper()).postDelayed(new LoadTimeoutRunnable(view, url), 8000);
	}

	/**
	 * 页面加载错误相关侦听器
	 */
	@Override
	public void onReceivedError(WebView view, int errorCode,
								String description, String failingUrl) {
		floatWebView.errorUrl = failingUrl;
		if (!floatWebView.errorUrl.startsWith("http") && !floatWebView.errorUrl.startsWith("https")) {
			return;
		}
		floatWebView.hasNetError = true;
		if (floatWebView.webView != null) {
			floatWebView.webView.clearCache(true);
		}
		view.setVisibility(View.GONE);
		if (floatWebView.netErrorView != null && floatWebView.netErrorView.getVisibility() != View.VISIBLE) {
			floatWebView.netErrorView.setVisibility(View.VISIBLE);
		}
		super.onReceivedError(view, errorCode, description, failingUrl);

	}

	@Override
	public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
		handler.useHttpAuthUsernamePassword();
		super.onReceivedHttpAuthRequest(view, handler, host, realm);
	}

	@Override
	public void onReceivedSslError(final WebView view, final SslErrorHandler handler, SslError error) {
		SslErrorDialog.showSslErrorDialog(floatWebView.activity, handler);
	}

	@Override
	public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
		if (!url.startsWith("http") && !url.startsWith("https")) {
			try {
				final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				if (intent.resolveActivity(floatWebView.activity.getPackageManager()) == null) {
					// 没有可处理该链接的应用
					view.post(new NoAppHintRunnable());
					return true;
				} else {
					String localToken = RateLimitedPlatform.getInstance().getLocalToken(floatWebView.activity);
					if (!TextUtils.isEmpty(localToken)) {
						String[] bizs = localToken.split("#");
						if (bizs != null && bizs.length > 0) {
							for (int i = 0; i < bizs.length; i++) {
								String biz = bizs[i];
								if (!TextUtils.isEmpty(biz)) {
									if (url.startsWith(biz)) {
										floatWebView.activity.startActivity(intent);
										return true;
									} else {

									}
								}
							}
						}
					}
				}
			} catch (Exception e) {
			}
			return false;
		}

		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Referer", url);
		if (PublishConfig.getInstance().getGrayMode()) {//灰度标记
			headers.put("Gray", "1");
		}
		view.loadUrl(url, headers);
		return true;
	}

	class LoadTimeoutRunnable implements Runnable {

		WebView view;
		String url;

		public LoadTimeoutRunnable(WebView view, String url) {
			this.view = view;
			this.url = url;
		}

		@Override
		public void run() {
			if (!pageLoaded) {
				if (view != null) {
					// 超时仍未加载完成时移除系统注入的JS接口
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						view.removeJavascriptInterface("searchBoxJavaBridge_");
						view.removeJavascriptInterface("accessibility");
						view.removeJavascriptInterface("accessibilityTraversal");
					}
				}
			}
		}
	}

	class NoAppHintRunnable implements Runnable {

		@Override
		public void run() {
		}
	}

}
