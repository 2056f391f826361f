/*
 * Full-screen activity with a transparent background that shows one URL in a WebView, with close
 * and back buttons, a loading indicator and a network-error page with a retry button. start and
 * startWithOrientation build the intent; onCreate sets up the window and calls initViews, which
 * configures the WebView, its JS bridge and a PageWebViewClient. That client and the bridge record
 * failures in the shared fields failedUrl, loadFailed and errorView. Bridge methods run on a
 * WebView background thread, so they post UI changes to uiHandler as message codes 1, 0 and 2.
 */
package com.baidu.game.publish.base.operation.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.game.publish.base.BackPressListener;
import com.baidu.game.publish.base.PublishConfig;
import com.baidu.game.publish.base.RateLimitedPlatform;
import com.baidu.game.publish.base.controller.ControllerManager;
import com.baidu.game.publish.base.event.StatManager;
import com.baidu.game.publish.base.utils.ActivityUtils;
import com.baidu.game.publish.base.utils.DeviceUtils;
import com.baidu.game.publish.base.utils.KeyboardResizeHelper;
import com.baidu.game.publish.base.utils.ResourceUtils;
import com.baidu.game.publish.base.utils.UrlUtils;
import com.baidu.game.publish.base.widget.LoginWatchActivity;

public class FullWebViewActivity extends LoginWatchActivity implements
		View.OnClickListener {

	private ImageView closeButton;
	private ImageView backButton;
	private LayoutInflater inflater;
	/**
	 * Set from the URL extra only when that extra is non-empty; otherwise it stays null.
	 */
	private String url = null;
	/**
	 * Last failing page URL, written by the bridge or by PageWebViewClient and reloaded by the
	 * retry button.
	 */
	String failedUrl = null;

	View errorView = null;
	private Button retryButton;
	private View loadingView;

	/**
	 * True while an http(s) load has failed; keeps onProgressChanged from showing the WebView
	 * until retry clears it.
	 */
	boolean loadFailed = false;

	private void initViews() {
		closeButton = (ImageView) findViewById(ResourceUtils.getViewId(this,
				"bd_web_iv_close"));
		backButton = (ImageView) findViewById(ResourceUtils.getViewId(this,
				"bd_iv_web_back"));
		// Uses the activity field, so onCreate must assign it before calling initViews.
		loadingView = findViewById(ResourceUtils.getViewId(activity,
				"float_web_view_loading"));
	
		this.toastView = inflater.inflate(
				ResourceUtils.getLayoutId(this, "bdp_floatview_custom_toast"), null);
		TextView textView = (TextView) this.toastView.findViewById(ResourceUtils.getViewId(
				FullWebViewActivity.this, "textView"));
		this.errorView = (LinearLayout) this.findViewById(ResourceUtils.getViewId(this, "bd_layout_net_error"));
		this.retryButton = (Button) this.findViewById(ResourceUtils.getViewId(this, "bd_btn_retry"));
		this.retryButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				FullWebViewActivity.this.errorView.setVisibility(View.GONE);
				// The flag is cleared before reloading so the WebView becomes visible again at 100
				// percent progress; with no failedUrl the error page is only hidden.
				loadFailed = false;
				if(failedUrl != null){
					webView.loadUrl(failedUrl);
				}
			}
			
		});
		this.webView = (WebView) this
				.findViewById(ResourceUtils.getViewId(this, "float_web_view"));
		WebSettings settings = this.webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setAppCacheEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		// Text zoom 100 keeps page text at its own size regardless of the system font scale.
		settings.setTextZoom(100);

		JSBridge bridge = new JSBridge();
		// Exposes JSBridge's annotated methods to page scripts under this global name.
		this.webView.addJavascriptInterface(bridge, "BaiduMobileGameJsBridge");
		this.webView.setHorizontalScrollBarEnabled(false);
		this.webView.setVerticalScrollBarEnabled(false);
		this.webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {

				// The loading indicator hides once progress passes 85 (at 86, for example); the
				// WebView itself is shown only at 100 and only if no failure is recorded.
				if (newProgress > 85) {
					if (loadingView != null && loadingView.getVisibility() != View.GONE) {
						loadingView.setVisibility(View.GONE);
					}
				}
				
				 if(newProgress == 100 && webView!=null && webView.getVisibility() != View.VISIBLE && !loadFailed){
					 webView.setVisibility(View.VISIBLE);
				 }
				
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
			}

		});

		// The client reads and writes this activity's fields and uses its activity field as host.
		this.webView.setWebViewClient(new  PageWebViewClient(this));

		// 关闭浮标页面
		closeButton.setOnClickListener(this);
		// 浮标窗口回退按钮
		backButton.setOnClickListener(this);

		// Loading starts only after the client is set, so its page-start timeout and error
		// handling cover the first page.
		this.webView.loadUrl(url);
		getWindow().setLayout(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		overridePendingTransition(0, 0);
	}

	public static void start(Context context, String url) {
		startWithOrientation(context, url, false);
	}

	public static void startWithOrientation(Context context, String url,
			boolean isPortrait) {
		Intent intent = new Intent(context, FullWebViewActivity.class);
		// A null URL adds no extra; otherwise the access token is resolved into the URL first.
		// NEW_TASK is required when the context is not an activity.
		if (url != null) {
			url = UrlUtils.resolveUrlWithAccessToken(context, url);
			intent.putExtra("URL", url);
		}
		intent.putExtra("PORTRAIT", isPortrait);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Points at this instance once onCreate runs; PageWebViewClient.host returns it.
	 */
	Activity activity;

	WebView webView;

	@Override
	public ControllerManager getViewControllerManager() {
		return null;
	}

	@Override
	public void onClick(View view) {
		if (view == closeButton) {
			this.finish();
		} else if (view == backButton) {

			// Back walks the WebView history and closes the activity only when the history is
			// empty.
			if (!webView.canGoBack()) {
				finish();
			} else {
				webView.goBack();
			}

		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Refreshes cached screen metrics after a rotation or resize.
		DeviceUtils.updateScreenInfo(getBaseContext());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String url = getIntent().getStringExtra("URL");
		if (!TextUtils.isEmpty(url)) {
			this.url = url;
		}

		boolean isPortrait = getIntent().getBooleanExtra("PORTRAIT", false);
		// Portrait is locked only when requested, and not on Android 8.0 for translucent windows,
		// where fixing the orientation throws.
		if (isPortrait) {
			if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O
					|| !ActivityUtils.isTranslucent(this)) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 设置竖屏显示
			}
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				getWindow()
						.getDecorView()
						.setSystemUiVisibility(
								View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
										| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
										| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
										| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
										| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
										| View.SYSTEM_UI_FLAG_FULLSCREEN);
			} else {
				getWindow()
						.getDecorView()
						.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
			}
		}
		getWindow()
				.setBackgroundDrawableResource(
						ResourceUtils.getDrawableId(getBaseContext(), "bdp_transparent"));

		setContentView(ResourceUtils.getLayoutId(getBaseContext(), "bdp_full_webview"));

		KeyboardResizeHelper.assistActivity(this);
		
		// inflater and activity must be set before initViews, which uses both.
		this.inflater = LayoutInflater.from(this);

		this.activity = this;
		initViews();

	}

	@Override
	protected void onPause() {
		super.onPause();
		// The WebView is destroyed only when the activity is finishing, not on an ordinary pause.
		if (isFinishing()) {
			this.webView.destroy();
		}
	}

	public class JSBridge implements BackPressListener {

		@JavascriptInterface
		public String getAccessToken() {

			return RateLimitedPlatform.getInstance().getAccessToken();
		}
		
		@JavascriptInterface
		public void showBackButton(boolean isShow){
			uiHandler.sendEmptyMessage(isShow ? 1 : 0);
		}

		@JavascriptInterface
		public String getSDKVersion() {

			// Fixed version string reported to pages.
			return "1.0.1";
		}

		@JavascriptInterface
		public void onTag(String tag) {
			StatManager.getInstance(FullWebViewActivity.this).recordEvent(tag);
		}

		@JavascriptInterface
		public void onNetError(String url) {
			failedUrl = url;
			// Only http(s) URLs count as failures; other URLs are stored but change nothing.
			// Message 2 then swaps the WebView for the error page on the UI thread.
			if(failedUrl.startsWith("http") || failedUrl.startsWith("https")){
				loadFailed = true;
				uiHandler.sendEmptyMessage(2);
			}
		}
		
		
		@JavascriptInterface
		public boolean isGrayMode(){
			return PublishConfig.getInstance().getGrayMode();
		}

	}
	
	/**
	 * The handler is created on the thread constructing the activity, so its messages run on the
	 * main thread. Code 1 shows the back button, 0 hides it but keeps its space, 2 clears the
	 * cache, hides the WebView and shows the error page.
	 */
	Handler uiHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1 && backButton != null) {
				backButton.setVisibility(View.VISIBLE);
			} else if (msg.what == 0 && backButton != null) {
				backButton.setVisibility(View.INVISIBLE);
			} else if (msg.what == 2) {
				if (webView != null) {
					webView.clearCache(true);
					webView.setVisibility(View.GONE);
				}
				if (errorView != null
						&& errorView.getVisibility() != View.VISIBLE) {
					errorView.setVisibility(View.VISIBLE);
				}
			}
		}
		
	};
	
	private View toastView;
}
