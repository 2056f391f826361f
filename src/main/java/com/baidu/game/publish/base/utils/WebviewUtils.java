/*
 * Sets up a WebView for an operation page. It enables JavaScript and DOM storage, appends a suffix
 * to the user agent, and installs a JSBridge under a fixed JavaScript name. It then loads the
 * operate URL with a Referer header, plus a Gray header in gray mode. The WebViewClient records
 * each starting page's URL in the bridge and reloads http(s) links itself with the same headers.
 * Other schemes go to outside apps only when they match a configured prefix list. The bridge
 * methods that launch apps, dial, open H5 games or return the access token first check that the
 * current page shares scheme, host and port with the operate URL.
 */
package com.baidu.game.publish.base.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.baidu.game.publish.base.BackPressListener;
import com.baidu.game.publish.base.PublishConfig;
import com.baidu.game.publish.base.RateLimitedPlatform;
import com.baidu.game.publish.base.ResultCallback;
import com.baidu.game.publish.base.ResultCode;
import com.baidu.game.publish.base.account.AccountManager;
import com.baidu.game.publish.base.account.LoginUser;
import com.baidu.game.publish.base.event.StatManager;
import com.baidu.game.publish.base.operation.BDProCallbackListener;
import com.baidu.game.publish.base.operation.OPlatform;
import com.baidu.game.publish.base.operation.OperationCore;
import com.baidu.game.publish.base.operation.authenticate.realname.RealNameAuthInfo;
import com.baidu.game.publish.base.operation.state.StateJsonProvider;
import com.baidu.game.publish.base.operation.view.AbstractOperationView;
import com.baidu.game.publish.base.operation.view.SslErrorDialog;
import com.baidu.game.publish.base.payment.model.PayOrderInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WebviewUtils {

	public static void initWebView(final Activity activity, final WebView webView) {
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAppCacheEnabled(true);

		webSettings.setDomStorageEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

		//修改ua
		String userAgent = webSettings.getUserAgentString();
		// The suffix starts with a space and is appended, so the default agent string stays intact
		// as a prefix.
		String newUserAgent = new StringBuffer(userAgent).append(" BaiduMgame/1.0.1").toString();
		webSettings.setUserAgentString(newUserAgent);
		userAgent = webSettings.getUserAgentString();

		// The bridge is registered before loadUrl so the first page can already call it. It is
		// kept in a final local so onPageStarted can update its pageUrl.
		final JSBridge bridge = new JSBridge(webView, activity);
		webView.addJavascriptInterface(bridge, "BaiduMobileGameJsBridge");

		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		try {
			Map<String, String> map = new HashMap<String, String>();
			// operationInfo is a static field of AbstractOperationView. If it is null, this line
			// throws, the catch skips the load, and the page stays blank.
			map.put("Referer", AbstractOperationView.operationInfo.getOperateUrl());
			if (PublishConfig.getInstance().getGrayMode()) {
				map.put("Gray", "1");
			}

			webView.loadUrl(AbstractOperationView.operationInfo.getOperateUrl(), map);
		} catch (Exception e) {
			e.printStackTrace();
		}

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {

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
				// Set at the start of every navigation, so the bridge's origin checks follow link
				// clicks and redirects, not just the first URL.
				bridge.pageUrl = url;
				CookieManager.getInstance().getCookie(url);
				super.onPageStarted(view, url, favicon);

			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {

				handler.useHttpAuthUsernamePassword();
				super.onReceivedHttpAuthRequest(view, handler, host, realm);
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

				// The handler goes to the dialog, so the choice to proceed or cancel is made there
				// and nothing is decided in this callback.
				SslErrorDialog.showSslErrorDialog(activity, handler);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean override = false;
				// Any URL starting with "http" stays in this WebView and is reloaded with itself
				// as Referer. Returning true stops the default load, which would not carry these
				// headers.
				if (url.startsWith("http") || url.startsWith("https")) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("Referer", url);
					if (PublishConfig.getInstance().getGrayMode()) {
						map.put("Gray", "1");
					}
					view.loadUrl(url, map);
					override = true;
				} else {
					// Any exception, such as a failed startActivity, is swallowed, and override
					// keeps whatever value it had at that point.
					try {
						final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						// A non-web scheme opens outside only if some app resolves it and the URL
						// matches a configured prefix. A resolved URL with no matching prefix
						// returns false, leaving it to the WebView.
						if (null != intent.resolveActivity(activity.getPackageManager())) {

							// 以#分隔的允许跳转外部应用的链接前缀
							String allowedPrefixes = RateLimitedPlatform.getInstance().getSupportSchemes(activity);
							if (!TextUtils.isEmpty(allowedPrefixes)) {

								String[] split = allowedPrefixes.split("#");

								if (split != null && split.length > 0) {
									for (int i = 0; i < split.length; i++) {
										String prefix = split[i];
										if (!TextUtils.isEmpty(prefix) && url.startsWith(prefix)) {
											// NEW_TASK starts the external app in its own task
											// rather than on top of this one.
											intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											activity.startActivity(intent);
											override = true;
											break;
										}
									}
								}
							}
						} else {
							// No app can handle the URL, so a toast is posted to the view's queue
							// and true is returned to stop the WebView from loading it.
							view.post(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(activity, "应用未安装", Toast.LENGTH_SHORT).show();
								}
							});
							override = true;
						}
					} catch (Exception e) {
					}
				}
				return override;
			}
		});
	}

	/**
	 * Whether url has the scheme, host and port of pageUrl, that is, comes from the same site.
	 */
	public static boolean isSameOrigin(String url, String pageUrl) {
		if (url == null || pageUrl == null) {
			return false;
		}
		// getPort gives -1 when no port is written, so a URL with an explicit default port and one
		// without it count as different origins. Scheme and host compare case-insensitively.
		Uri link = Uri.parse(url);
		Uri page = Uri.parse(pageUrl);
		return page.getScheme() != null && page.getScheme().equalsIgnoreCase(link.getScheme())
				&& page.getHost() != null && page.getHost().equalsIgnoreCase(link.getHost())
				&& page.getPort() == link.getPort();
	}

	/**
	 * Opens another site's page outside, in the app that views it, away from the web view's bridge.
	 */
	public static void openOutside(Context context, String url) {
		try {
			// Sends a plain ACTION_VIEW with no flags; if nothing handles the URL, startActivity
			// throws and the error is only printed.
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static boolean isQqInstalled(Context context) {
		PackageManager pm = context.getPackageManager();
		// Walks every installed package, returns true at the first name matching either listed
		// package case-insensitively, and returns false when the list is null.
		List<PackageInfo> installedPackages = pm.getInstalledPackages(0);
		if (installedPackages != null) {
			for (int i = 0; i < installedPackages.size(); i++) {
				String packageName = installedPackages.get(i).packageName;
				if (packageName.equalsIgnoreCase("com.tencent.qqlite") || packageName.equalsIgnoreCase("com" +
						".tencent.mobileqq")) {
					return true;
				}
			}
		}
		return false;
	}

	public static class JSBridge implements BackPressListener {
		public Context context;
		public WebView webView;
		/**
		 * The page now loading, written by onPageStarted on the UI thread and read by the methods
		 * below on the WebView's JavaScript thread.
		 */
		volatile String pageUrl;

		/**
		 * Leaves context and webView null, so any method that touches them needs an instance built
		 * with the two-argument form.
		 */
		public JSBridge() {

		}

		public JSBridge(WebView webView, Activity activity) {
			context = activity;
			this.webView = webView;
		}

		/**
		 * Whether the page now loading comes from the site of the operation page that initWebView
		 * loads.
		 */
		private boolean isFromOperatePage() {
			// Fails until a page has started, because isSameOrigin returns false while pageUrl is
			// still null.
			return AbstractOperationView.operationInfo != null
					&& isSameOrigin(pageUrl, AbstractOperationView.operationInfo.getOperateUrl());
		}

		/**
		 * 进行相关的支付
		 *
		 * @param orderSerial
		 * @param productName
		 * @param price
		 */
		@JavascriptInterface
		public synchronized void pay(String orderSerial, String productName, String price, String extInfo, final boolean
				purchaseBaiduGoods) {
			try {
				PayOrderInfo payOrder = new PayOrderInfo();
				payOrder.setCooperatorOrderSerial(orderSerial);
				payOrder.setProductName(productName);
				// price is parsed as whole cents, so "600" means 600 cents. A value like "6.00"
				// throws NumberFormatException, which is caught below, and no payment starts.
				payOrder.setTotalPriceCent(Long.parseLong(price));
				payOrder.setRatio(1);

				payOrder.setExtInfo(extInfo);

				payOrder.setCpUid(RateLimitedPlatform.getInstance().getUserId());
				if (purchaseBaiduGoods) {
					payOrder.isPurchaseBaiduGoods = "true";
				}
				RateLimitedPlatform.getInstance().pay((Activity) context, payOrder, null, new ResultCallback<PayOrderInfo>() {

					@Override
					public void onCallback(int resultCode, String resultDesc, PayOrderInfo extraInfo) {
						String result = "";
						switch (resultCode) {
							case ResultCode.PAY_SUCCESS:
								result = "支付成功:" + resultDesc;
								break;
							case ResultCode.PAY_CANCEL:
								result = "取消支付";
								break;
							case ResultCode.PAY_FAIL:
								result = "支付失败：" + resultDesc;
								break;
							default:
								result = "订单已经提交，支付结果未知";
								break;
						}
						Toast.makeText(JSBridge.this.context, result, Toast.LENGTH_LONG).show();
						// The page's androidPayCallback function receives the raw result code,
						// whatever text the toast showed.
						webView.loadUrl("javascript:androidPayCallback(" + resultCode + ")");
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@JavascriptInterface
		public void startApp(String PackageName) {
			if (!isFromOperatePage()) {
				return;
			}
			PackageManager packageManager = context.getPackageManager();
			// Returns null for a package that is not installed or has no launcher entry; then
			// nothing happens.
			Intent intent = packageManager.getLaunchIntentForPackage(PackageName);
			if (intent != null) {
				context.startActivity(intent);
			}
		}

		@JavascriptInterface
		public synchronized void startH5Game(String url) {

			if (!TextUtils.isEmpty(url) && isFromOperatePage()) {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				context.startActivity(intent);
			}
		}

		@JavascriptInterface
		public synchronized void uploadImage(String A, String B, String C) {

		}

		@JavascriptInterface
		public void copy(String content) {
			ClipboardManager clipboardManager = (ClipboardManager) (context.getSystemService(Context.CLIPBOARD_SERVICE));
			ClipData clipData = ClipData.newPlainText("text", content);
			clipboardManager.setPrimaryClip(clipData);
		}

		@JavascriptInterface
		public void openQQ(String qq) {
			boolean result = WebviewUtils.isQqInstalled(context);
			if (result) {
				String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + qq;
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(url));
				context.startActivity(intent);
			} else {
				// Without either listed package installed, a string resource is shown through this
				// class's own showToast.
				showToast(context.getResources().getString(ResourceUtils.getStringId(context, "bd_opertioan_no_qq")));
			}
		}

		@JavascriptInterface
		public void showBackButton(boolean show) {

		}

		@JavascriptInterface
		public void setTitle(String title) {

		}

		@JavascriptInterface
		public void sessionFailedCallBack() {
		}

		@JavascriptInterface
		public String getPublicParameter() {
			return null;
		}

		@JavascriptInterface
		public synchronized boolean isInstall(String PackageName) {
			PackageInfo packageInfo = null;
			try {
				// A missing package throws NameNotFoundException, which is caught, so packageInfo
				// stays null and false is returned.
				packageInfo = context.getPackageManager().getPackageInfo(PackageName,
						0);
			} catch (Exception e) {

			}
			if (packageInfo == null) {
				return false;
			} else {
				return true;
			}
		}

		@JavascriptInterface
		public synchronized void downloadGame(String R, String S, String X, String Y, String Z, String T, String U) {
		}

		@JavascriptInterface
		public synchronized void enterDownLoadManager() {

		}

		@JavascriptInterface
		public synchronized int getDownLoadNum() {
			return 0;
		}

		@JavascriptInterface
		public void closeProgressView() {

		}

		@JavascriptInterface
		public void showProgressView(String msg) {

		}

		@JavascriptInterface
		public void closeFloatView() {
			OperationCore.getInstance().getDispatcher().getContainerActivity().finish();
		}

		@JavascriptInterface
		public void onTag(String tag) {
			StatManager.getInstance(context).recordEvent(tag);
		}

		@JavascriptInterface
		public String getSDKVersion() {
			// Returns the same version text that initWebView appends to the user agent.
			return "1.0.1";
		}

		@JavascriptInterface
		public void refreshUnReadMessage(int count) {
			OPlatform.notifyState(count);
		}

		@JavascriptInterface
		public boolean isHorizontalScreen() {
			return OperationCore.getInstance().isLandscape();
		}

		@JavascriptInterface
		public void changeAccount() {

			// The container activity is finished before the session JSON is dispatched to the
			// registered callback.
			OperationCore.getInstance().getDispatcher().getContainerActivity().finish();
			BDProCallbackListener.dispatchToCallback(StateJsonProvider.getBuilder().buildSessionJson(2005,
					null, null, null));
		}

		@JavascriptInterface
		public String getAccessToken() {
			// Any page outside the operate site gets null, so the token is only handed to that
			// origin.
			return isFromOperatePage() ? RateLimitedPlatform.getInstance().getAccessToken() : null;
		}

		@JavascriptInterface
		public void dial(String phone) {
			if (!isFromOperatePage()) {
				return;
			}
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_DIAL);
			// ACTION_DIAL only opens the dialer with the number filled in; the user still has to
			// place the call.
			Uri data = Uri.parse("tel:" + phone);
			intent.setData(data);
			context.startActivity(intent);
		}

		@JavascriptInterface
		public void showToast(String msg) {

			if (TextUtils.isEmpty(msg)) {
				return;
			}

			Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
		}

		@JavascriptInterface
		public void onNetError(String net) {

		}

		@JavascriptInterface
		public boolean hasBindPhoneNum() {
			try {
				// Answers with the current login state; any exception from the platform call reads
				// as false.
				return RateLimitedPlatform.getInstance().isLoggedIn();
			} catch (Exception e) {

			}
			return false;
		}

		@JavascriptInterface
		public boolean isGrayMode() {
			return PublishConfig.getInstance().getGrayMode();
		}

		@JavascriptInterface
		public void onRealNameAuthResult(String result) {

			try {
				final JSONObject resultJson = new JSONObject(result);
				// getString throws JSONException when a key is missing, and the catch then drops
				// the whole result.
				String resultCode = resultJson.getString("ResultCode");

				if (resultCode.equals("0")) {
					//返回码"0"才算真正的实名认证成功！
					String baiduOauthID = resultJson.getString("BaiduOauthID");

					// The full result JSON, with the current auth version added, is stored under
					// the OAuth id before the user object is touched.
					resultJson.put("realNameAuthVer", BdpPreferences.getAuthenticateVersion(context));
					BdpPreferences.setAuthenticateState(context, baiduOauthID, resultJson.toString());

					RealNameAuthInfo realNameAuthInfo = RealNameAuthInfo.fromJson(result);

					LoginUser currentUser = AccountManager.getInstance().getCurrentUser();
					// User fields change only when someone is logged in, and the anti-addiction
					// time is left as it is when that field is empty.
					if (currentUser != null) {
						currentUser.setRealNameAuth(Integer.parseInt(realNameAuthInfo.getIsRealNameAuth()));

						if (!TextUtils.isEmpty(realNameAuthInfo.getAntiAddictionTime())) {
							currentUser.setAntiAddictionTime(Long.parseLong(realNameAuthInfo.getAntiAddictionTime()));
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

}
