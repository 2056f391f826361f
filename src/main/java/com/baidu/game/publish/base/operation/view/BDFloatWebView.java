/*
 * Shows a web page inside an overlay view and lets its script call back into the app. bindData
 * inflates a portrait or landscape layout, sets up a JavaScript-enabled WebView, loads the bound
 * URL with extra headers, and wires the header buttons, a retry button and a header margin that
 * follows the soft keyboard. Pages reach the app through the JSBridge object registered under a
 * fixed name; its methods start intents, show toasts and dialogs, read account state and forward
 * payments. DownloadStartListener hands WebView downloads to the system download manager and
 * stores the download id and file name in shared preferences. DownloadCompleteReceiver, registered
 * in the constructor and unregistered in onDestroy, reads those preferences back to launch the
 * package installer.
 */
package com.baidu.game.publish.base.operation.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.game.publish.base.BackPressListener;
import com.baidu.game.publish.base.PublishConfig;
import com.baidu.game.publish.base.ResultCallback;
import com.baidu.game.publish.base.RateLimitedPlatform;
import com.baidu.game.publish.base.account.AccountManager;
import com.baidu.game.publish.base.account.BDPlatformUser;
import com.baidu.game.publish.base.account.LoginUser;
import com.baidu.game.publish.base.event.StatManager;
import com.baidu.game.publish.base.operation.BDProCallbackListener;
import com.baidu.game.publish.base.operation.CommonConstants;
import com.baidu.game.publish.base.operation.OPHelper;
import com.baidu.game.publish.base.operation.OPlatform;
import com.baidu.game.publish.base.operation.OperationCore;
import com.baidu.game.publish.base.operation.ProgressDialog;
import com.baidu.game.publish.base.operation.PublicParamsBuilder;
import com.baidu.game.publish.base.operation.authenticate.realname.RealNameAuthInfo;
import com.baidu.game.publish.base.operation.state.StateJsonProvider;
import com.baidu.game.publish.base.payment.model.PayOrderInfo;
import com.baidu.game.publish.base.utils.BdpPreferences;
import com.baidu.game.publish.base.utils.ResourceUtils;
import com.baidu.game.publish.base.utils.StoragePaths;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公共H5浮层视图
 *
 */
@SuppressLint({ "ClickableViewAccessibility", "SetJavaScriptEnabled" })
@SuppressWarnings("deprecation")
public class BDFloatWebView extends BaseOperationView {

	// Host activity, set once in the constructor; used as the context for inflation, intents,
	// receiver registration and runOnUiThread.
	Activity activity;
	private String url;

	private LinearLayout headerLayout;
	WebView webView;
	TextView titleView;
	private LayoutInflater inflater;

	private ImageView closeButton;
	private ImageView backButton;

	// User-info JSON built in bindData and handed to pages by getPublicParameter.
	private String publicParams;

	private View loadingView;

	private String uploadCallback;

	// Last URL the page reported through onNetError; the retry button reloads it.
	String errorUrl = null;
	View netErrorView = null;
	private Button retryButton;
	private ProgressDialog progressDialog = null;
	private View progressView = null;
	private TextView progressTitleView = null;
	private Toast toast;
	private View toastView;
	private TextView toastTextView;

	// Set by onNetError and cleared by retry; while it is true, onProgressChanged will not reveal
	// the WebView at 100 percent.
	boolean hasNetError = false;

	// Height of the visible window frame at the last large change, or 0 before the first layout
	// pass; the layout listener compares new heights with it to spot the soft keyboard.
	private int lastWindowHeight;

	DownloadCompleteReceiver downloadReceiver;

	// Scans every installed package and matches either of two package names without regard to
	// case; a null list or no match gives false.
	public static boolean isQqInstalled(Context context){
		PackageManager packageManager = context.getPackageManager();
		List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
		if (packageInfos==null){
			return false;
		}
		for (int i=0;i<packageInfos.size();i++){
			String packageName = packageInfos.get(i).packageName;
			if (packageName.equalsIgnoreCase("com.tencent.qqlite")||packageName.equalsIgnoreCase("com.tencent.mobileqq")){
				return true;
			}
		}
		return false;
	}
	// The download receiver is registered here rather than in bindData, so each instance must
	// reach onDestroy to be unregistered.
	public BDFloatWebView(Activity activity) {
		super(activity);
		this.activity = activity;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		registerDownloadReceiver();
	}

	// Does nothing when activity is null, which leaves downloadReceiver null so
	// unregisterDownloadReceiver skips it too.
	private void registerDownloadReceiver() {
		if (activity != null) {
			downloadReceiver = new DownloadCompleteReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
			// From API 33 the receiver must be exported: the download provider, another app, sends it.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				activity.registerReceiver(downloadReceiver, intentFilter, Context.RECEIVER_EXPORTED);
			} else {
				activity.registerReceiver(downloadReceiver, intentFilter);
			}
		}
	}

	// Runs once from onDestroy; the field is not cleared, so this must not run again after the
	// receiver is gone.
	private void unregisterDownloadReceiver() {
		if (downloadReceiver != null && activity != null) {
			activity.unregisterReceiver(downloadReceiver);
		}
	}

	// data is expected to be the URL String; null keeps any URL bound before, and any other type
	// fails the cast.
	@SuppressLint("NewApi")
	@Override
	public void bindData(Object data) {
		if (data != null) {
			url = (String) data;
		}

		// Builds the user-info JSON and then passes it through PublicParamsBuilder; the result is
		// what getPublicParameter returns.
		publicParams = StateJsonProvider.getBuilder().buildUserInfoJson();
		publicParams = new PublicParamsBuilder().build(publicParams);

		// The landscape layout is used only when the core reports landscape and the flag equals 1;
		// isLandscape also picks the keyboard thresholds in the listener below.
		if (OperationCore.getInstance().isLandscape() && CommonConstants.SCREEN_LANDSCAPE_FLAG == 1) {
			isLandscape = true;
			rootView = (ViewGroup) View.inflate(activity, ResourceUtils.getLayoutId(activity, "bdp_floatview_landscape_h5"), null);
		} else {
			isLandscape = false;
			rootView = (ViewGroup) View.inflate(activity, ResourceUtils.getLayoutId(activity, "bdp_floatview_h5"), null);
		}
		// Treats a drop of more than 200 px in the visible frame as the keyboard opening and a
		// rise of more than 200 px as it closing. For example, in portrait, 1920 to 900 is a drop
		// of 1020 and 900 is below 1000, so the header gets the keyboard margin; 900 back to 1920
		// restores the normal margin. Going from 1920 to 1100 only updates lastWindowHeight,
		// because 1100 is not below 1000. Changes of 200 px or less leave the stored height alone.
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Rect r = new Rect();
				rootView.getWindowVisibleDisplayFrame(r);
				int windowHeight = r.height();
				// The first callback only records the baseline height.
				if (lastWindowHeight == 0) {
					lastWindowHeight = windowHeight;
				} else if(lastWindowHeight == windowHeight){

				} else if(lastWindowHeight - windowHeight > 200){
					// The keyboard margin is applied only when the remaining height is small:
					// under 600 px in landscape and under 1000 px in portrait.
					if((isLandscape && windowHeight < 600)||(!isLandscape && windowHeight < 1000)){
						try {
							LinearLayout headerView = (LinearLayout)rootView.findViewById(ResourceUtils.getViewId(activity, "bd_layout_prefecture_header"));
							LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) headerView.getLayoutParams();
							params.topMargin = (int)(isLandscape?activity.getResources().getDimension(ResourceUtils.getDimenId(activity, "bd_op_land_margin_keyboard_top")):activity.getResources().getDimension(ResourceUtils.getDimenId(activity, "bd_op_portrait_keyboard_top")));
							headerView.setLayoutParams(params);
						} catch (Resources.NotFoundException e) {
							e.printStackTrace();
						}
					}
					lastWindowHeight = windowHeight;
				} else if(windowHeight - lastWindowHeight > 200){
					// Restores the orientation's normal top margin; a missing dimension resource
					// is printed and the margin stays as it was.
					try {
						LinearLayout headerView = (LinearLayout)rootView.findViewById(ResourceUtils.getViewId(activity, "bd_layout_prefecture_header"));
						LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) headerView.getLayoutParams();
						params.topMargin = (int)(isLandscape?activity.getResources().getDimension(ResourceUtils.getDimenId(activity, "bd_op_land_margin_top")):activity.getResources().getDimension(ResourceUtils.getDimenId(activity, "bd_op_portrait_top")));
						headerView.setLayoutParams(params);
					} catch (Resources.NotFoundException e) {
						e.printStackTrace();
					}
					lastWindowHeight = windowHeight;
				}
			}
		});
		// These lookups need rootView to have been inflated just above.
		headerLayout = (LinearLayout) findViewById(ResourceUtils.getViewId(activity, "bd_layout_prefecture_header"));
		titleView = (TextView) headerLayout.findViewById(ResourceUtils.getViewId(activity, "bd_tv_title"));
		titleView.setText(getResourceString("bdp_float_view_title"));
		closeButton = (ImageView) headerLayout.findViewById(ResourceUtils.getViewId(activity, "bd_web_iv_close"));
		closeButton.setOnClickListener(closeClickListener);
		backButton = (ImageView) headerLayout.findViewById(ResourceUtils.getViewId(activity, "bd_iv_web_back"));
		backButton.setOnClickListener(backClickListener);

		loadingView = findViewById(ResourceUtils.getViewId(activity, "float_web_view_loading"));

		// Inflated once and reused as the content of the dialog that showProgressView creates
		// lazily.
		progressView = inflater.inflate(ResourceUtils.getLayoutId(activity, "bdp_common_progress_small"), null);
		progressTitleView = (TextView) progressView.findViewById(ResourceUtils.getViewId(activity, "tv_progress_small_title"));


		ScrollView scrollView = (ScrollView)findViewById(ResourceUtils.getViewId(activity, "bd_scrollview"));
		// Inflated once and reused by showToast for every custom toast.
		toastView = inflater.inflate(ResourceUtils.getLayoutId(activity, "bdp_floatview_custom_toast"), null);
		toastTextView = (TextView)toastView.findViewById(ResourceUtils.getViewId(activity, "textView"));

		netErrorView = (LinearLayout) findViewById(ResourceUtils.getViewId(activity, "bd_layout_net_error"));
		retryButton = (Button) findViewById(ResourceUtils.getViewId(activity, "bd_btn_retry"));
		// Clears the error flag before reloading, so onProgressChanged can reveal the WebView
		// again when the reload reaches 100 percent.
		retryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				netErrorView.setVisibility(View.GONE);
				hasNetError = false;
				if (errorUrl != null)
					webView.loadUrl(errorUrl);
			}
		});

		webView = (WebView) findViewById(ResourceUtils.getViewId(activity, "float_web_view"));
		WebSettings setting = webView.getSettings();
		// JavaScript must be on for pages to reach the bridge registered below.
		setting.setJavaScriptEnabled(true);
		setting.setAppCacheEnabled(true);
		setting.setDomStorageEnabled(true);
		setting.setCacheMode(WebSettings.LOAD_DEFAULT);
		setting.setTextZoom(100);

		//设置userAgent
		String userAgent = setting.getUserAgentString();
		StringBuffer userAgentStringBuffer = new StringBuffer(userAgent);
		// Appends a product token carrying the same version string that getSDKVersion returns.
		userAgentStringBuffer.append(" BaiduMgame/" + "1.0.1");
		setting.setUserAgentString(userAgentStringBuffer.toString());

		//添加JS交互的内容
		String newUserAgent = setting.getUserAgentString();
		// A new bridge is created on each bindData call and exposed to page script under the name
		// given below.
		JSBridge jsBridge = new JSBridge();
		/* 将JS接口类添加到WebView组件中 */
		webView.addJavascriptInterface(jsBridge, "BaiduMobileGameJsBridge");
		// 添加监听器
		webView.setDownloadListener(new DownloadStartListener());

		//隐藏滚动条对象
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);


		// The page loads only when a URL is bound, with a Referer header equal to the URL itself
		// and a Gray header when gray mode is on. A failure is printed and swallowed, leaving the
		// loading view in place.
		if (!TextUtils.isEmpty(url)) {
			try {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Referer", url);
				if (PublishConfig.getInstance().getGrayMode()) {//灰度标记
					headers.put("Gray", "1");
				}
				webView.loadUrl(url, headers);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The loading view is hidden once progress passes 85 percent, before the page has
				// finished.
				if (newProgress > 85) {
					if (loadingView != null && loadingView.getVisibility() != View.GONE)
						loadingView.setVisibility(View.GONE);
				}
				// The WebView is made visible only at 100 percent, and only if no network error
				// has been reported.
				if (newProgress == 100) {
					if (webView != null && webView.getVisibility() != View.VISIBLE) {
						if (!hasNetError) {
							webView.setVisibility(View.VISIBLE);
						}
					}
				}
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// A null page title keeps the current header text.
				if (title != null) {
					titleView.setText(title);
				}
			}
		});

		webView.setWebViewClient(new PageWebViewClient(this));
	}

	// Finishing the container activity closes the overlay; failures reaching the dispatcher or
	// activity are printed and swallowed.
	private View.OnClickListener closeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			try {
				OperationCore.getInstance().getDispatcher().getContainerActivity().finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			goBackOrClose();
		}
	};

	// Clearing the dialog reference means a later showProgressView would build a new dialog.
	@Override
	public void onDestroy() {
		if (progressDialog != null) {
			progressDialog = null;
		}
		unregisterDownloadReceiver();
	}

	// Delegates to the base class only when the WebView exists.
	@Override
	public void onHide() {
		if(webView != null){
			if (!TextUtils.isEmpty(webView.getUrl()) && webView.getUrl().contains("certification")) {
				super.onHide();
			} else {
				super.onHide();
			}

		}
	}

	// Steps back through the WebView history while there is any; at the first page it simulates a
	// tap on close, which finishes the container.
	public void goBackOrClose(){
		if(webView != null){
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				closeButton.performClick();
			}
		}
	}

	// Lets bridge methods, which run off the main thread, change views. Message 1 shows the back
	// button and 0 hides it while keeping its space; 2 clears the WebView cache including disk,
	// hides the WebView and shows the error view.
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1 && backButton != null) {
				backButton.setVisibility(View.VISIBLE);
			} else if (msg.what == 0 && backButton != null) {
				backButton.setVisibility(View.INVISIBLE);
			} else if (msg.what == 2) {
				if (webView != null) {
					webView.clearCache(true);
					webView.setVisibility(View.GONE);
				}
				if (netErrorView != null && netErrorView.getVisibility() != View.VISIBLE) {
					netErrorView.setVisibility(View.VISIBLE);
				}
			}
		}

	};

	public void guideInstall() {
	}

	// Defaults to true until bindData picks the layout and overwrites it.
	private boolean isLandscape = true;

	@Override
	protected void initViews() {

	}

	// Acts only when the finished download's id equals the id saved by DownloadStartListener. It
	// first tries the saved file in downloadDir; if that is missing, it falls back to the download
	// manager's URI for the same id.
	public class DownloadCompleteReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra gives -1 and a missing preference gives 0, so neither can match the
			// other.
			long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

			SharedPreferences preference = context.getSharedPreferences("download_id_list", Context.MODE_PRIVATE);
			long spId = preference.getLong("download_id", 0);

			if (spId == id) {
				try {
					String info = preference.getString("download_install", null);
					if (info != null) {
						// The saved value has the form id#fileName. For example, "42#game.apk"
						// splits into "42" and "game.apk", and the install runs only if "42"
						// equals the saved id.
						String[] idAndFileName = info.split("#");
						if (idAndFileName != null && idAndFileName.length == 2) {
							String apkId = idAndFileName[0];
							String fileName = idAndFileName[1];
							if (fileName != null && apkId.equals(String.valueOf(spId))) {
								File apkFile = new File(StoragePaths.downloadDir + fileName);
								if (apkFile != null && apkFile.exists()) {
									Intent installIntent = new Intent();
									installIntent.setAction(Intent.ACTION_VIEW);
									installIntent.setDataAndType(Uri.fromFile(apkFile),
											"application/vnd.android.package-archive");
									// The return skips the fallback, so one broadcast starts at
									// most one install.
									activity.startActivity(installIntent);
									return;
								}
							}
						}
					}

					DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
					Intent installIntent = new Intent(Intent.ACTION_VIEW);
					installIntent.setDataAndType(downloadManager.getUriForDownloadedFile(spId),
							"application/vnd.android.package-archive");
					// NEW_TASK is needed because the receiver's context may not be an activity.
					installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(installIntent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	// Page script calls these methods on a WebView background thread, so view changes go through
	// handler or runOnUiThread. The synchronized methods share one lock on the bridge instance.
	public class JSBridge implements BackPressListener {

		@JavascriptInterface
		public synchronized void startH5Game(String url) {
			if (!TextUtils.isEmpty(url)) {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				activity.startActivity(intent);
			}

		}

		@JavascriptInterface
		public synchronized void downloadGame(String appId, String downloadUrl,
											  String fileName, String version, String packageName,
											  String size,
											  String icon) {

		}

		@JavascriptInterface
		public synchronized int getDownLoadNum() {
			return 0;
		}

		@JavascriptInterface
		public synchronized void enterDownLoadManager() {

		}

		@JavascriptInterface
		public void onTag(String tag) {
			StatManager.getInstance(activity).recordEvent(tag);
		}

		@JavascriptInterface
		public void onNetError(String url) {
			errorUrl = url;
			if (!errorUrl.startsWith("http") && !errorUrl.startsWith("https")) {
				return;
			}
			hasNetError = true;
			handler.sendEmptyMessage(2);
		}

		@JavascriptInterface
		public void setTitle(String text) {
			// Runs on the UI thread; an empty title is ignored.
			activity.runOnUiThread(new Runnable() { public void run() {
			if (!TextUtils.isEmpty(text) && titleView != null) {
				titleView.setText(text);
			}
			}});
		}

		@JavascriptInterface
		public void showBackButton(boolean visible) {
			// Maps true and false to handler messages 1 and 0.
			handler.sendEmptyMessage(visible ? 1 : 0);
		}

		@JavascriptInterface
		public void copy(String text) {
			// Puts the text on the clipboard as a plain-text clip labelled "text".
			ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
		}

		@JavascriptInterface
		public void dial(String phoneNumber){
			// ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_DIAL);
			intent.setData(Uri.parse("tel:" + phoneNumber));
			activity.startActivity(intent);

		}

		@JavascriptInterface
		public void startApp(String packageName){
			// Does nothing when the package has no launch intent.
			PackageManager packageManager = activity.getPackageManager();
			Intent intent = packageManager.getLaunchIntentForPackage(packageName);
			if (intent != null){
				activity.startActivity(intent);
			}
		}

		@JavascriptInterface
		public String getSDKVersion() {

			return "1.0.1";
		}

		@JavascriptInterface
		public void showProgressView(String text) {
			activity.runOnUiThread(new Runnable() { public void run() {

			if (progressDialog == null) {
				progressDialog = new ProgressDialog(activity);
				progressDialog.setContentView(progressView);
			}

			if (progressTitleView != null && !TextUtils.isEmpty(text)) {
				progressTitleView.setText(text);
			}
			progressDialog.show();
			}});
		}

		@JavascriptInterface
		public void showToast(String text) {
			activity.runOnUiThread(new Runnable() { public void run() {
			if (TextUtils.isEmpty(text)) {
				return;
			}

			if (toast == null) {
				toast = new Toast(activity);
				toastTextView.setText(text);
				toast.setView(toastView);
			} else {
				toastTextView.setText(text);
			}
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			}});
		}

		@JavascriptInterface
		public void closeProgressView() {
			// Skipped once the activity is finishing; an exception from dismiss is ignored.
			if(activity!=null && !activity.isFinishing()){
				activity.runOnUiThread(new Runnable() { public void run() {
				if (progressDialog != null && progressDialog.isShowing()) {
					try {
						progressDialog.dismiss();
					} catch (Exception e) {
					}
				}
				}});
			}
		}

		@JavascriptInterface
		public void openFullWebView(String url) {
			FullWebViewActivity.start(activity, url);
		}

		@JavascriptInterface
		public void openFullPortraitWebView(String url) {
			FullWebViewActivity.startWithOrientation(activity, url, true);
		}

		@JavascriptInterface
		public void closeFloatView(){
			OperationCore.getInstance().getDispatcher().getContainerActivity().finish();
		}

		@JavascriptInterface
		public void openQQ(String qq){
			// Opens a chat URI for the given id when either of the checked packages is installed;
			// otherwise it shows a localized hint through showToast.
			if (isQqInstalled(activity)){
				String url="mqqwpa://im/chat?chat_type=wpa&uin="+qq;
				Intent intent=new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				activity.startActivity(intent);
			}else {
				//弹出提示
				showToast(activity.getResources().getString(ResourceUtils.getStringId(activity,"bd_opertioan_no_qq")));
			}
		}

		@JavascriptInterface
		public void h5GuideInstall() {
			guideInstall();
		}

		@JavascriptInterface
		public synchronized boolean isInstall(String packageName) {
			PackageInfo info = null;
			try {
				PackageManager packageManager = activity.getPackageManager();
				info = packageManager.getPackageInfo(packageName, 0);
			} catch (PackageManager.NameNotFoundException e) {
			}
			if (info != null) {
				return true;
			}else{
				return false;
			}
		}

		@JavascriptInterface
		public synchronized boolean isGuest() {
			BDPlatformUser user = RateLimitedPlatform.getInstance().getUser(webView.getContext());
			if (user != null && user.isGuest()) {
				return true;
			} else {
				return false;
			}
		}

		@JavascriptInterface
		public synchronized void guestToFullMember() {
			RateLimitedPlatform.getInstance().upgradeGuestIfNeeded(activity, new ResultCallback<Void>() {

				@Override
				public void onCallback(int code, String msg, Void data) {
					if (code == 0) {
						OPHelper.loadSuspendWindow(webView.getContext());
					}
				}
			}, 1);

			OperationCore.getInstance().getDispatcher().getContainerActivity().finish();
		}

		@JavascriptInterface
		public void changeAccount(){
			OperationCore.getInstance().getDispatcher().getContainerActivity().finish();
			BDProCallbackListener.dispatchToCallback(StateJsonProvider.getBuilder().buildSessionJson(2005, null,
					null,null));
		}

		@JavascriptInterface
		public void refreshUnReadMessage(int messageNum) {
			OPlatform.notifyState(messageNum);
		}
		@JavascriptInterface
		public void sessionFailedCallBack(){

		}

		@JavascriptInterface
		public synchronized void pay(String cooperatorOrderSerial, String productName, String totalPriceCent,
									 String extInfo,boolean isPurchaseBaiduGoods) {
			try {
				PayOrderInfo payOrderInfo = new PayOrderInfo();
				payOrderInfo.setCooperatorOrderSerial(cooperatorOrderSerial);
				payOrderInfo.setProductName(productName);
				payOrderInfo.setTotalPriceCent(Long.parseLong(totalPriceCent));
				payOrderInfo.setRatio(1);
				payOrderInfo.setExtInfo(extInfo);
				payOrderInfo.setCpUid(RateLimitedPlatform.getInstance().getUserId());
				if(isPurchaseBaiduGoods){
					// The field is set only for true, as the string "true"; false leaves it
					// untouched.
					payOrderInfo.isPurchaseBaiduGoods="true";
				}
				RateLimitedPlatform.getInstance().pay(activity, payOrderInfo, null, new ResultCallback<PayOrderInfo>() {
					@Override
					public void onCallback(final int resultCode, final String message, PayOrderInfo payInfo) {
						activity.runOnUiThread(new Runnable() { public void run() {
						String hintStr = "";
						switch (resultCode) {
							case 0:
								hintStr = ResourceUtils.getStringByName(activity, "bdp_pay_success") + message;
								break;
							case -3002:
								hintStr = ResourceUtils.getStringByName(activity, "bdp_pay_failed") + message;
								break;
							case -3001:
								hintStr = ResourceUtils.getStringByName(activity, "bdp_pay_canceled");
								break;

							default:
								hintStr = ResourceUtils.getStringByName(activity, "bdp_pay_unknown");
						}
						Toast.makeText(activity, hintStr, Toast.LENGTH_LONG).show();

						webView.loadUrl("javascript:androidPayCallback(" + resultCode + ")");
						}});
					}

				});
			}catch (Exception e){
				e.printStackTrace();
			}
		}

		@JavascriptInterface
		public String getPublicParameter() {
			if (publicParams != null) {
				return publicParams;
			}else {
				return StateJsonProvider.getBuilder().buildUserInfoJson();
			}
		}

		@JavascriptInterface
		public boolean hasBindPhoneNum() {
			// Returns the platform's logged-in state; any exception gives false.
			try {
				return RateLimitedPlatform.getInstance().isLoggedIn();

			} catch (Exception e) {
			}
			return false;
		}

		@JavascriptInterface
		public String getAccessToken()
		{
			return RateLimitedPlatform.getInstance().getAccessToken();
		}

		@JavascriptInterface
		public boolean isGrayMode() {
			return PublishConfig.getInstance().getGrayMode();
		}

		@JavascriptInterface
		public synchronized void uploadImage(String uploadUrl, String json,
											 String jsCallback) {
			uploadCallback = jsCallback;

			Intent intent = new Intent();
			intent.setAction("com.duoku.uploadimg");
			intent.putExtra("upload_url", uploadUrl);
			intent.putExtra("json", json);
			OperationCore.getInstance().getActivity().sendBroadcast(intent);
		}

		/**
		 *  用于获取当前sdk横竖屏状态
		 * @return  true : 横屏，false : 竖屏
		 */
		@JavascriptInterface
		public boolean isHorizontalScreen() {
			return OperationCore.getInstance().isLandscape();
		}

		@JavascriptInterface
		public void onRealNameAuthResult(String params) {
			try {
				JSONObject jsonObject = new JSONObject(params);
				String code = jsonObject.getString("ResultCode");
				if (code.equals("0")) {
					String uid = jsonObject.getString("BaiduOauthID");
					jsonObject.put("realNameAuthVer",
							BdpPreferences.getAuthenticateVersion(activity));
					BdpPreferences.setAuthenticateState(activity, uid,
							jsonObject.toString());
					RealNameAuthInfo realNameAuthInfo = RealNameAuthInfo
							.fromJson(params);
					LoginUser loginUser = AccountManager.getInstance().getCurrentUser();
					if (loginUser != null) {
						loginUser.setRealNameAuth(Integer.parseInt(realNameAuthInfo
								.getIsRealNameAuth()));
						if (!TextUtils.isEmpty(realNameAuthInfo.getAntiAddictionTime())) {
							loginUser.setAntiAddictionTime(Long.parseLong(realNameAuthInfo.getAntiAddictionTime()));
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	// Turns a WebView download into a download-manager request. If a file with the derived name
	// already exists in downloadDir, it opens the installer instead of downloading again.
	private class DownloadStartListener implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent,
									String contentDisposition, String mimeType, long contentLength) {
			if (activity != null && url != null) {
				try {
					DownloadManager downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
					Uri downloadUri = Uri.parse(url);
					DownloadManager.Request request = new DownloadManager.Request(downloadUri);
					// Both mobile data and Wi-Fi are allowed for the download.
					request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);//开始时通知
						request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);//下载完成后通知
					}
					request.setMimeType("application/vnd.android.package-archive");
					request.allowScanningByMediaScanner();
					request.setVisibleInDownloadsUi(true);


					File file = new File(StoragePaths.downloadDir);
					if (!file.exists() || !file.isDirectory()) {
						file.mkdirs();
					}
					String fileName = null;
					String tempName = null;
					int apkIndex = url.lastIndexOf("apk");
					if (apkIndex != -1) {
						tempName = url.substring(0, apkIndex + 3);
					}

					int index = 0;
					if (tempName != null) {
						index = tempName.lastIndexOf('/');
					}

					if (index != -1 && tempName != null) {
						if (apkIndex != -1 && apkIndex > index) {
							fileName = tempName.substring(index + 1, apkIndex + 3);
						} else {
							fileName = tempName.substring(index + 1);
						}
					} else {
						// Reached when no slash precedes the "apk" cut, or when tempName is null.
						request.setDestinationInExternalPublicDir(StoragePaths.publicDirectory, tempName);
					}

					if (fileName != null) {
						File apkFile = new File(StoragePaths.downloadDir + fileName);
						// An existing file opens the installer straight away, and the early return
						// skips enqueueing.
						if (apkFile.exists()) {
							Intent installIntent = new Intent();
							installIntent.setAction(Intent.ACTION_VIEW);
							installIntent.setDataAndType(Uri.fromFile(apkFile),
									"application/vnd.android.package-archive");
							activity.startActivity(installIntent);
							return;
						}
						request.setDestinationInExternalPublicDir(StoragePaths.publicDirectory, fileName);
					}
					// The id and the "id#fileName" pair are committed synchronously, so
					// DownloadCompleteReceiver can match them when the completion broadcast
					// arrives. Each new download overwrites the previous entry.
					long id = downloadManager.enqueue(request);
					SharedPreferences preference = activity.getSharedPreferences("download_id_list", Context.MODE_PRIVATE);
					preference.edit().putLong("download_id", id).commit();
					StringBuffer buf = new StringBuffer();
					buf.append(id).append("#").append(fileName);
					preference.edit().putString("download_install", buf.toString().trim()).commit();
				} catch (Exception e) {
				}

			}
		}
	}
}
