/*
 * WebViewClient shared by FullWebViewActivity and BDFloatWebView: each constructor sets one owner
 * and leaves the other null, and host returns that owner's activity. Page start resets pageLoaded
 * and schedules an 8-second check; page finish sets the flag. Load errors for http(s) URLs hide
 * the WebView and show the owner's error view. shouldOverrideUrlLoading hands listed non-web
 * schemes to installed apps, opens other origins outside and reloads same-origin links in place
 * with extra headers.
 */
package com.baidu.game.publish.base.operation.view;

import android.app.Activity;
import android.content.ComponentName;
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
import com.baidu.game.publish.base.utils.WebviewUtils;

import java.util.HashMap;
import java.util.Map;

class PageWebViewClient extends WebViewClient {
	final FullWebViewActivity activity;
	final BDFloatWebView floatWebView;
	/**
	 * Set false on each page start and true on finish; the timeout runnables read it when they
	 * fire.
	 */
	boolean pageLoaded = false;
	PageWebViewClient(FullWebViewActivity activity){
		this.activity = activity;
		this.floatWebView = null;
	}

	PageWebViewClient(BDFloatWebView floatWebView) {
		this.activity = null;
		this.floatWebView = floatWebView;
	}

	/** The activity of whichever page this client serves. */
	Activity host() {
		// The float owner is used whenever no activity owner was given.
		return activity != null ? activity.activity : floatWebView.activity;
	}

     @Override
     public void onPageFinished(WebView view, String url) {
      super.onPageFinished(view, url);
      this.pageLoaded = true;
      String title = view.getTitle();
      if (floatWebView != null) {
       // The page title goes to the float view's title bar, or an empty string if there is none;
       // the activity owner shows no title.
       floatWebView.titleView.setText(title == null ? "" : title);
      }
     }

     @Override
     public void onPageStarted(WebView view, String url, Bitmap favicon) {
      String cookieStr = CookieManager.getInstance().getCookie(url);
      super.onPageStarted(view, url, favicon);
      TagReporter.report(host(), PerformanceTag.create(76));
      this.pageLoaded = false;
      // Posts to the main thread after 8000 ms: the activity owner gets TimeoutRunnable, the float
      // owner gets LoadTimeoutRunnable. None is cancelled, so a runnable from an earlier page
      // reads the flag as set by the latest page.
      Handler handler = new Handler(Looper.getMainLooper());
      handler.postDelayed(activity != null ? new TimeoutRunnable(this, view, url)
        : new LoadTimeoutRunnable(view, url), 8 * 1000);
     }

     @Override
     public void onReceivedError(WebView webView, int errorCode,
       String description, String failingUrl) {
    	 // Float owner: the failing URL is always recorded, but non-http(s) URLs return before any
    	 // error state changes.
    	 if (floatWebView != null) {
    		floatWebView.errorUrl = failingUrl;
    		if (!floatWebView.errorUrl.startsWith("http") && !floatWebView.errorUrl.startsWith("https")) {
    			return;
    		}
    		floatWebView.hasNetError = true;
    		if (floatWebView.webView != null) {
    			floatWebView.webView.clearCache(true);
    		}
    		webView.setVisibility(View.GONE);
    		if (floatWebView.netErrorView != null && floatWebView.netErrorView.getVisibility() != View.VISIBLE) {
    			floatWebView.netErrorView.setVisibility(View.VISIBLE);
    		}
    		super.onReceivedError(webView, errorCode, description, failingUrl);
    		return;
    	 }
    	 // Activity owner: the same handling with the activity's fields; a non-http(s) URL leaves
    	 // its state and visibility unchanged.
    	 activity.failedUrl = failingUrl;
		if(activity.failedUrl.startsWith("http") || activity.failedUrl.startsWith("https")){
			activity.loadFailed = true;
			if(activity.webView!=null){
				activity.webView.clearCache(true);
			}
			webView.setVisibility(View.GONE);
		   if (activity.errorView!=null && activity.errorView.getVisibility() != View.VISIBLE) {
			   activity.errorView.setVisibility(View.VISIBLE);
			   
		   }
		   super.onReceivedError(webView, errorCode, description,
		     	failingUrl);
		}
     }

     @Override
     public void onReceivedHttpAuthRequest(WebView view,
       HttpAuthHandler handler, String host, String realm) {
      handler.useHttpAuthUsernamePassword();
      super.onReceivedHttpAuthRequest(view, handler, host, realm);
     }

     @Override
     public void onReceivedSslError(WebView view, SslErrorHandler handler,
       SslError error) {
      // Whether the handler proceeds or cancels is left to SslErrorDialog.
      SslErrorDialog.showSslErrorDialog(host(), handler);
     }

     @Override
     public boolean shouldOverrideUrlLoading(WebView view, String url) {
      // Non-web schemes: if no installed app resolves the intent, a toast is posted on the view's
      // thread and the URL is consumed.
      if (!(url.startsWith("http") || url.startsWith("https"))) {
       try{
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

    	final ComponentName name = intent.resolveActivity(host().getPackageManager());
       	if(name == null){
       		view.post(new AppNotInstalledToast(this));
	        return true;
       	}
        // 获取本地允许打开的协议前缀
        String localScheme = RateLimitedPlatform.getInstance().getSupportSchemes(host());

        // 判断当前URL是否以其中某个协议开头
        if (!TextUtils.isEmpty(localScheme)) {

        // Supported prefixes are '#'-separated, e.g. "tel:#sms:"; for "sms:123" the second entry
        // matches and the intent starts in a new task. Empty entries are skipped.
        String[] schemes = localScheme.split("#");
        if (schemes != null && schemes.length > 0) {

        		for (int i = 0; i < schemes.length; i++) {
        			String scheme = schemes[i];

        			if (!TextUtils.isEmpty(scheme) && url.startsWith(scheme)) {

        				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				   	 	host().startActivity(intent);
				   	 	return true;
        			}
        		}

        	   }
        }
       }catch(Exception e){
       }
       // Unlisted schemes, or any exception while resolving, return false and leave the URL to the
       // WebView.
       return false;
      }
      // Web links to another origin open outside this WebView.
      if (!WebviewUtils.isSameOrigin(url, view.getUrl())) {
       WebviewUtils.openOutside(host(), url);
       return true;
      }
      Map<String, String> extraHeaders = new HashMap<String, String>();

      // Same-origin links load here with Referer set to the target URL itself, plus Gray: 1 in
      // gray mode; returning true stops the WebView's own load.
      extraHeaders.put("Referer", url);

      if(PublishConfig.getInstance().getGrayMode()){
    	  extraHeaders.put("Gray", "1");
      }
      
      
      view.loadUrl(url, extraHeaders);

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
			// Acts only if the page still has not finished when the 8 seconds pass, reading the
			// outer client's flag.
			if (!pageLoaded) {
				if (view != null) {
					// 超时仍未加载完成时移除系统注入的JS接口
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						// removeJavascriptInterface exists only from API 11, hence the version
						// check.
						view.removeJavascriptInterface("searchBoxJavaBridge_");
						view.removeJavascriptInterface("accessibility");
						view.removeJavascriptInterface("accessibilityTraversal");
					}
				}
			}
		}
	}

    }
