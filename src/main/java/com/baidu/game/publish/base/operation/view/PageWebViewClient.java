package com.baidu.game.publish.base.operation.view;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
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
	final FullWebViewActivity activity;
	boolean pageLoaded = false;
	PageWebViewClient(FullWebViewActivity activity){
		this.activity = activity;
	}
     @Override
     public void onPageFinished(WebView view, String url) {
      super.onPageFinished(view, url);
      this.pageLoaded = true;
      view.getTitle();
     }

     @Override
     public void onPageStarted(WebView view, String url, Bitmap favicon) {
      String cookieStr = CookieManager.getInstance().getCookie(url);
      super.onPageStarted(view, url, favicon);
      TagReporter.report(activity.activity, PerformanceTag.create(76));
      this.pageLoaded = false;
      Handler handler = new Handler(Looper.getMainLooper());
      handler.postDelayed(new TimeoutRunnable(this, view, url), 8 * 1000);
     }

     @Override
     public void onReceivedError(WebView webView, int errorCode,
       String description, String failingUrl) {
    	 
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
      SslErrorDialog.showSslErrorDialog(activity.activity, handler);
     }

     @Override
     public boolean shouldOverrideUrlLoading(WebView view, String url) {
      if (!(url.startsWith("http") || url.startsWith("https"))) {
       try{
        Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

    	final ComponentName name = it.resolveActivity(activity.getPackageManager());
       	if(name == null){
       		view.post(new AppNotInstalledToast(this));
	        return true;
       	}
        // 获取本地允许打开的协议前缀
        String localScheme = RateLimitedPlatform.getInstance().getLocalToken(activity.activity);

        // 判断当前URL是否以其中某个协议开头
        if (!TextUtils.isEmpty(localScheme)) {

        String[] arrays = localScheme.split("#");
        if (arrays != null && arrays.length > 0) {

        		for (int i = 0; i < arrays.length; i++) {
        			String schemeTmp = arrays[i];

        			if (!TextUtils.isEmpty(schemeTmp) && url.startsWith(schemeTmp)) {

        				it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				   	 	activity.activity.startActivity(it);
				   	 	return true;
        			}
        		}

        	   }
        }
       }catch(Exception e){
       }
       return false;
      }
      Map<String, String> extraHeaders = new HashMap<String, String>();

      extraHeaders.put("Referer", url);

      if(PublishConfig.getInstance().getGrayMode()){
    	  extraHeaders.put("Gray", "1");
      }
      
      
      view.loadUrl(url, extraHeaders);

      return true;
     }

    }
