/*
 * Shows the real-name verification web page inside a controller and passes the page's outcome to
 * an H5Callback. onCreateView inflates a layout chosen by orientation, configures the WebView and
 * its clients, and adds a layout listener that sizes the content and moves it when the soft
 * keyboard appears; onInitView then loads the URL. The page reports back through the JSBridge
 * object, exposed as BaiduMobileGameJsBridge. Its result method is acted on only while the current
 * page shares the host and scheme of the starting URL. The close button and the back key both call
 * H5Callback.onClose; the static backLocked flag hides the button at init and makes back presses
 * do nothing.
 */
package com.baidu.game.publish.base.operation.authenticate;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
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
import android.widget.TextView;

import com.baidu.game.publish.base.BackPressListener;
import com.baidu.game.publish.base.PublishConfig;
import com.baidu.game.publish.base.controller.BaseController;
import com.baidu.game.publish.base.controller.ControllerManager;
import com.baidu.game.publish.base.event.StatManager;
import com.baidu.game.publish.base.operation.authenticate.realname.RealNameAuthInfo;
import com.baidu.game.publish.base.operation.view.SslErrorDialog;
import com.baidu.game.publish.base.utils.BdpPreferences;
import com.baidu.game.publish.base.utils.DeviceUtils;
import com.baidu.game.publish.base.utils.ResourceUtils;
import com.baidu.game.publish.base.utils.ToastUtils;

import org.json.JSONObject;

public class AuthenticateH5Controller extends BaseController
        implements View.OnClickListener, BackPressListener {

    private WebView webView;
    private ImageView closeButton;
    /**
     * Starting URL. It is loaded once in onInitView and serves as the origin reference in
     * isPageFromAuthOrigin.
     */
    private String url;
    private LinearLayout netErrorLayout;
    private LinearLayout titleLayout;
    private TextView loadingText;
    private H5Callback callback;

    /**
     * Static, so it is shared by every instance. It is read in onInitView and on each back press,
     * so it must be set before the view is initialised for the close button's visibility to match.
     */
    public static boolean backLocked;
    /**
     * Last visible window height in pixels seen by adjustForKeyboard; 0 means no baseline has been
     * recorded yet.
     */
    private int lastHeight;
    /**
     * Written in onPageStarted on the UI thread and read by the JavaScript bridge, whose calls
     * arrive on a separate thread, hence volatile.
     */
    private volatile String currentPageUrl;

    public AuthenticateH5Controller(ControllerManager viewManager, String url, String accessToken,
            String isRealNameAuthForce, H5Callback callback) {
        super(viewManager);
        this.url = url;
        this.callback = callback;
    }

    /**
     * Sizes the view to the screen dimensions from DeviceUtils. A root inflated with a null parent
     * has no layout params, so it receives new WindowManager params instead.
     */
    public void setFullScreen(View view) {
        ViewGroup.LayoutParams attrs = view.getLayoutParams();
        int width = DeviceUtils.getScreenWidth(getContext());
        int height = DeviceUtils.getScreenHeight(getContext());
        if (attrs == null) {
            attrs = new WindowManager.LayoutParams(width, height);
        } else {
            attrs.width = width;
            attrs.height = height;
        }
        view.setLayoutParams(attrs);
    }

    @Override
    public boolean onBackPressed() {
        if (backLocked) {
            return true;
        }
        callback.onClose();
        StatManager.getInstance(getActivity()).recordEvent("authenticate_close_click");
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v == closeButton) {
            callback.onClose();
            StatManager.getInstance(getActivity()).recordEvent("authenticate_close_click");
        }
    }

    @Override
    protected View onCreateView(final Activity activity) {
        int layoutId = 0;
        int orientation = getActivity().getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutId = ResourceUtils.getLayoutId(activity,
                    "bdp_view_controller_account_authenticate_h5_landscape");
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutId = ResourceUtils.getLayoutId(activity,
                    "bdp_view_controller_account_authenticate_h5");
        }

        final View view = LayoutInflater.from(activity).inflate(layoutId, null);
        setFullScreen(view);
        closeButton = (ImageView) view.findViewById(ResourceUtils.getViewId(activity, "imgClose"));
        webView = (WebView) view.findViewById(ResourceUtils.getViewId(activity, "webView"));
        webView.setVerticalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);

        netErrorLayout = (LinearLayout) view
                .findViewById(ResourceUtils.getViewId(activity, "bdp_layout_net_error"));

        titleLayout = (LinearLayout) view
                .findViewById(ResourceUtils.getViewId(activity, "auth_h5_title"));

        loadingText = (TextView) view.findViewById(ResourceUtils.getViewId(activity, "bdp_web_view_loading"));

        WebSettings settings = webView.getSettings();
        // JavaScript must be enabled for the page to reach JSBridge. A wide viewport combined with
        // overview mode fits the page to the WebView's width.
        settings.setJavaScriptEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);

        // Page script calls the bridge methods under this name.
        webView.addJavascriptInterface(new JSBridge(), "BaiduMobileGameJsBridge");

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Hides the loading text once progress passes 85, before the page has fully
                // finished.
                if (newProgress > 85) {
                    if (loadingText != null
                            && loadingText.getVisibility() != View.GONE) {
                        loadingText.setVisibility(View.GONE);
                    }
                }
            }

        });
        webView.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Recorded before the scheme check, so even a non-http start changes what
                // isPageFromAuthOrigin compares against.
                currentPageUrl = url;
                if (!url.startsWith("http") && !url.startsWith("https")) {
                    return;
                }
                super.onPageStarted(view, url, favicon);
                loadingText.setVisibility(View.VISIBLE);
            }

            public void onReceivedError(WebView view, int errorCode, String description,
                    final String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // On error, the error layout replaces the web view. The retry listener is set
                // again on each error, and it reloads the exact failing URL and swaps the two
                // views back.
                netErrorLayout.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
                loadingText.setVisibility(View.GONE);

                Button retry = (Button) netErrorLayout
                        .findViewById(ResourceUtils.getViewId(activity, "bdp_btn_retry"));
                retry.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        netErrorLayout.setVisibility(View.GONE);
                        webView.setVisibility(View.VISIBLE);
                        webView.loadUrl(failingUrl);
                    }
                });
            }

            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host,
                    String realm) {
                handler.useHttpAuthUsernamePassword();
                super.onReceivedHttpAuthRequest(view, handler, host, realm);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler,
                    SslError error) {
                // Does not call super and hands the handler to SslErrorDialog, leaving the choice
                // to proceed or cancel to that dialog.
                SslErrorDialog.showSslErrorDialog(getContext(), handler);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading any URL whose text does not start
                // with http, while http and https links load in place.
                return !url.startsWith("http") && !url.startsWith("https");
            }

        });

        // Runs on every global layout pass, including passes caused by its own height changes and
        // by the keyboard opening or closing.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                int titleHeight = titleLayout.getMeasuredHeight();

                // Worked example: on a 1920 px portrait screen at density 3, where 267 dp is 801
                // px, with a 120 px title, each view gets (1920 − 48 − 801) − 120 = 951 px.
                // Landscape skips the 267 dp subtraction.
                int screenHeight = DeviceUtils.getScreenHeight(activity) - 48;
                int dialogHeight = screenHeight;
                int orientation = activity.getResources().getConfiguration().orientation;
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    dialogHeight = screenHeight - DeviceUtils.dpToPx(activity, 267);
                }

                // All three views get the same height, so whichever one is visible fills the space
                // under the title. Setting an unchanged height would lay the view out again, endlessly.
                if (webView.getLayoutParams().height != dialogHeight - titleHeight) {
                ViewGroup.LayoutParams netErrorLayoutParams = netErrorLayout.getLayoutParams();
                netErrorLayoutParams.height = dialogHeight - titleHeight;
                netErrorLayout.setLayoutParams(netErrorLayoutParams);

                ViewGroup.LayoutParams webViewLayoutParams = webView.getLayoutParams();
                webViewLayoutParams.height = dialogHeight - titleHeight;
                webView.setLayoutParams(webViewLayoutParams);

                ViewGroup.LayoutParams loadingTextParams = loadingText.getLayoutParams();
                loadingTextParams.height = dialogHeight - titleHeight;
                loadingText.setLayoutParams(loadingTextParams);
                }

                // Called on every pass, even when the heights above are unchanged, so keyboard
                // changes are still caught.
                adjustForKeyboard(view);
            }

        });
        return view;
    }

    @Override
    protected void onInitView(Activity activity, View view) {
        // Recorded on each init, so the event count follows how many times the page is shown, not
        // how many times it is verified.
        StatManager.getInstance(getActivity()).recordEvent("authenticate_view_show");
        closeButton.setOnClickListener(this);

        if (backLocked) {
            closeButton.setVisibility(View.INVISIBLE);
        } else {
            closeButton.setVisibility(View.VISIBLE);
        }

        StringBuffer urlBuffer = new StringBuffer(url);
        webView.loadUrl(urlBuffer.toString());
    }


    /**
     * Compares host and scheme, ignoring case, of the last started page against the starting URL;
     * port and path are not checked. It returns false before any page has started, or when url has
     * no host or scheme. The same host under another path matches, but the same host over http
     * does not match when url uses https.
     */
    private boolean isPageFromAuthOrigin() {
        String pageUrl = currentPageUrl;
        if (pageUrl == null || url == null) {
            return false;
        }
        Uri page = Uri.parse(pageUrl);
        Uri base = Uri.parse(url);
        String host = base.getHost();
        String scheme = base.getScheme();
        return host != null && scheme != null
                && host.equalsIgnoreCase(page.getHost())
                && scheme.equalsIgnoreCase(page.getScheme());
    }

    /**
     * Compares the visible window height with the last recorded one. A drop of more than 200 px,
     * as when the soft keyboard opens, moves ll_content up by 48 dp, and a rise of more than 200
     * px moves it back. Smaller changes are ignored and leave the baseline unchanged. For example,
     * going from 1800 to 1000 moves the content and stores 1000; then going from 1000 to 1100 does
     * nothing and keeps 1000.
     */
    private void adjustForKeyboard(View rootView) {
        final Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        int height = r.height();
        if (lastHeight != 0) {
            if (lastHeight == height) {
                // 不做处理
                return;
            } else if (lastHeight - height > 200) {
                // 弹起键盘
                LinearLayout contentLayout = (LinearLayout) rootView.findViewById(ResourceUtils.getViewId(getActivity(),
                        "ll_content"));
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
                layoutParams.topMargin = - DeviceUtils.dpToPx(getContext(), 48);
                contentLayout.setLayoutParams(layoutParams);
                lastHeight = height;
            } else if (height - lastHeight > 200) {
                // 隐藏键盘
                LinearLayout contentLayout = (LinearLayout) rootView.findViewById(ResourceUtils.getViewId(getActivity(),
                        "ll_content"));
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
                layoutParams.topMargin = 0;
                contentLayout.setLayoutParams(layoutParams);
                lastHeight = height;
            }
        } else {
            // The first call only records the baseline and does not change the layout.
            lastHeight = height;
        }
    }

    public interface H5Callback {

        void onResult(RealNameAuthInfo realNameAuthInfo);

        void onClose();
    }

    public class JSBridge implements BackPressListener {

        /**
         * Does nothing unless the current page is on the starting URL's host and scheme. Only a
         * ResultCode of "0" leads to a callback; other codes, and JSON that fails to parse (caught
         * and printed), leave the page open with no callback. On success, the parsed info receives
         * the locally stored auth version before onResult is called.
         */
        @JavascriptInterface
        public void onRealNameAuthResult(String resultJson) {
            if (!isPageFromAuthOrigin()) {
                return;
            }
            try {
                JSONObject json = new JSONObject(resultJson);
                String resultCode = json.getString("ResultCode");
                if (resultCode.equals("0")) {
                    StatManager.getInstance(getActivity()).recordEvent("authenticate_sucess");
                    RealNameAuthInfo authInfo = RealNameAuthInfo.fromJson(resultJson);
                    authInfo.setRealNameAuthVer(BdpPreferences.getAuthenticateVersion(manager.getActivity()));
                    callback.onResult(authInfo);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void showToast(String message) {
            // Null or empty messages are dropped without showing a toast.
            if (TextUtils.isEmpty(message)) {
                return;
            }
            ToastUtils.show(getContext(), message);
        }

        @JavascriptInterface
        public boolean isGrayMode() {
            return PublishConfig.getInstance().getGrayMode();
        }

    }
}
