/*
 * Shows the announcement web page whose URL is held in the shared
 * AbstractOperationView.operationInfo, inside an inflated layout with close, retry, loading and
 * error views. bindData builds the view, configures the WebView and loads the page with a Referer
 * header and, in gray mode, a Gray header. The chrome and view clients then switch between the
 * loading, page and error views. Failures come from the WebView client or from page script through
 * JSBridge, and both set loadFailed and failedUrl so retry can reload the failed URL. Closing
 * finishes the container activity held by OperationCore's dispatcher.
 */
package com.baidu.game.publish.base.operation.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.baidu.game.publish.base.BackPressListener;
import com.baidu.game.publish.base.PublishConfig;
import com.baidu.game.publish.base.RateLimitedPlatform;
import com.baidu.game.publish.base.event.StatManager;
import com.baidu.game.publish.base.operation.OperationCore;
import com.baidu.game.publish.base.operation.info.OperationInfo;
import com.baidu.game.publish.base.utils.ResourceUtils;
import com.baidu.game.publish.base.utils.WebviewUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Web view that shows the announcement page.
 *
 */

public class BDAnnounceView extends BaseOperationView {

    private ImageView closeButton = null;

    private WebView webView;
    /**
     * The last failed URL, reported either by the WebView client or by page script; the retry
     * button reloads it.
     */
    private String failedUrl = null;

    private Button retryButton;
    private View errorView = null;
    private View loadingView;

    private Activity activity = null;
    /**
     * Set by a failed http load and cleared on retry; while it is set, reaching 100% progress does
     * not show the WebView again.
     */
    private boolean loadFailed = false;

    public BDAnnounceView(Activity activity) {
        super(activity);
        this.activity = activity;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public void bindData(Object data) {
        OperationInfo operationInfo = AbstractOperationView.operationInfo;
        // Without an announce URL no views are created, so webView stays null and goBackOrClose
        // later does nothing.
        if (operationInfo == null || TextUtils.isEmpty(operationInfo.getAnnounceUrl())) {
            return;
        }
        rootView = (ViewGroup) View.inflate(activity, ResourceUtils.getLayoutId(activity, "bd_announce_view"), null);
        closeButton = (ImageView) findViewById(ResourceUtils.getViewId(activity, "bd_web_iv_close"));
        closeButton.setOnClickListener(closeListener);

        loadingView = findViewById(ResourceUtils.getViewId(activity, "float_web_view_loading"));
        errorView = (LinearLayout) findViewById(ResourceUtils.getViewId(activity, "bd_layout_net_error"));
        retryButton = (Button) findViewById(ResourceUtils.getViewId(activity, "bd_btn_retry"));
        // Retry hides the error view and clears loadFailed before reloading, so the progress
        // callback can show the page again at 100%; when no failure was recorded, nothing reloads.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                errorView.setVisibility(View.GONE);
                loadFailed = false;
                if (failedUrl != null) {
                    webView.loadUrl(failedUrl);

                }
            }
        });

        webView = (WebView) findViewById(ResourceUtils.getViewId(activity, "float_web_view"));

        WebSettings webSettings = webView.getSettings();
        // JavaScript must be on for the page to call the JSBridge methods registered below.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        String userAgent = webSettings.getUserAgentString();
        StringBuffer userAgentBuffer = new StringBuffer(userAgent);
        userAgentBuffer.append(" BaiduMgame/1.0.1");
        userAgent = userAgentBuffer.toString();
        webSettings.setUserAgentString(userAgent);
        userAgent = webSettings.getUserAgentString();

        JSBridge webviewJavaScriptBridge = new JSBridge();
        // Exposes every annotated JSBridge method, including getAccessToken, to any page loaded in
        // this WebView.
        webView.addJavascriptInterface(webviewJavaScriptBridge, "BaiduMobileGameJsBridge");
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        try {
            Map<String, String> headers = new HashMap<String, String>();
            // The first load sends the announce URL itself as Referer; same-origin links loaded
            // later send their own URL as Referer instead.
            headers.put("Referer", AbstractOperationView.operationInfo.getAnnounceUrl());
            if (PublishConfig.getInstance().getGrayMode()) {
                headers.put("Gray", "1");
            }
            webView.loadUrl(AbstractOperationView.operationInfo.getAnnounceUrl(), headers);
        } catch (Exception e) {
            e.printStackTrace();
        }

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The spinner hides once progress passes 85, before the page is complete, and the
                // page is shown only at 100 and only when no failure is flagged.
                if (newProgress > 85 && loadingView != null && loadingView.getVisibility() != View.GONE) {
                    loadingView.setVisibility(View.GONE);
                }
                if (newProgress == 100 && webView != null && webView.getVisibility() != View.VISIBLE && !loadFailed) {
                    webView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                String cookies = CookieManager.getInstance().getCookie(url);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String url) {
                // URLs that do not start with http are recorded but ignored, so a failing
                // custom-scheme link, for example, does not switch to the error view.
                failedUrl = url;
                if (!failedUrl.startsWith("http") && !failedUrl.startsWith("https")) {
                    return;
                }

                // For a failed web URL the cache is cleared, the page is hidden and the error view
                // is shown.
                loadFailed = true;
                if (webView != null) {
                    webView.clearCache(true);
                }

                view.setVisibility(View.GONE);
                if (errorView != null && errorView.getVisibility() != View.VISIBLE) {
                    errorView.setVisibility(View.VISIBLE);
                }
                super.onReceivedError(view, errorCode, description, url);
            }

            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                handler.useHttpAuthUsernamePassword();
                super.onReceivedHttpAuthRequest(view, handler, host, realm);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // super is not called; the SslErrorHandler goes to SslErrorDialog, so what the
                // dialog calls on it decides whether the load continues.
                SslErrorDialog.showSslErrorDialog(activity, handler);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!url.startsWith("http") && !url.startsWith("https")) {
                    // 判断是否支持解析
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        if (intent.resolveActivity(activity.getPackageManager()) == null) {
                            // 显示应用未安装提示信息
                            view.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(activity, "应用未安装", Toast.LENGTH_SHORT).show();
                                }
                            });
                            return true;
                        }
                        String localScheme = RateLimitedPlatform.getInstance().getSupportSchemes(activity);
                        if (TextUtils.isEmpty(localScheme)) {
                            return false;
                        }
                        String[] schemes = localScheme.split("#");
                        if (schemes != null && schemes.length > 0) {
                            for (int i = 0; i < schemes.length; i++) {
                                String scheme = schemes[i];
                                if (TextUtils.isEmpty(scheme)) continue;
                                if (url.startsWith(scheme)) {
                                    activity.startActivity(intent);
                                    return true;
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Any exception while parsing or starting the intent leaves the URL to the
                        // WebView.
                        return false;
                    }
                    return false;
                }
                // http links to another origin open outside this view; same-origin links reload
                // here, sending Gray only in gray mode.
                if (!WebviewUtils.isSameOrigin(url, view.getUrl())) {
                    WebviewUtils.openOutside(activity, url);
                    return true;
                }
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Referer", url);
                if (PublishConfig.getInstance().getGrayMode()) {
                    headers.put("Gray", "1");
                }
                view.loadUrl(url, headers);
                return true;
            }
        });
    }

    @Override
    protected void initViews() {
    }

    private View.OnClickListener closeListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                // Any exception is only printed, so in that case close does nothing visible.
                OperationCore.getInstance().getDispatcher().getContainerActivity().finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public class JSBridge implements BackPressListener {

        @JavascriptInterface
        public void onNetError(String url) {
            // Follows the same rule as onReceivedError: non-http URLs are ignored, and only then
            // is the failure flagged and the view change posted.
            failedUrl = url;
            if (!failedUrl.startsWith("http") && !failedUrl.startsWith("https")) {
                return;
            }
            loadFailed = true;
            // 2 is the only message code errorHandler acts on.
            errorHandler.sendEmptyMessage(2);

        }

        @JavascriptInterface
        public String getSDKVersion() {
            return "1.0.1";
        }

        @JavascriptInterface
        public boolean isGrayMode() {
            return PublishConfig.getInstance().getGrayMode();
        }

        @JavascriptInterface
        public String getAccessToken() {
            return RateLimitedPlatform.getInstance().getAccessToken();
        }

        @JavascriptInterface
        public void openFullWebView(String url) {
            FullWebViewActivity.start(activity, url);
        }

        @JavascriptInterface
        public void onTag(String tag) {
            StatManager.getInstance(activity).recordEvent(tag);
        }

        /**
         * The no-argument Handler constructor binds to the looper of the thread that creates the
         * JSBridge, which is the thread running bindData.
         */
        Handler errorHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 2:
                        if (webView != null) {
                            webView.clearCache(true);
                            webView.setVisibility(View.GONE);
                        }
                        if (errorView != null && errorView.getVisibility() != View.VISIBLE) {
                            errorView.setVisibility(View.VISIBLE);
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Goes back in WebView history when possible; on the first page it clicks the close button,
     * which finishes the container activity.
     */
    public void goBackOrClose() {

        if (webView != null) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                closeButton.performClick();
            }
        }
    }
}
