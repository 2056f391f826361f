/*
 * Full-screen container activity for operation views: the intent's sdk_view_id picks a float web
 * view or an announce view, which openView creates and displayView binds, shows in the container
 * layout and pushes onto viewStack. Back-to-last events swap in the view below the top one and pop
 * the top; every other event goes to the OperationCore dispatcher, which holds this activity from
 * onCreate until onDestroy. Lifecycle callbacks are forwarded to currentView. A close-action
 * broadcast finishes the activity, and finish then broadcasts its own close action. decodeImage
 * turns a picked or captured image into a downsampled bitmap and a temp file.
 */
package com.baidu.game.publish.base.operation.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import com.baidu.game.publish.base.operation.CommonConstants;
import com.baidu.game.publish.base.operation.EventType;
import com.baidu.game.publish.base.operation.OperationCore;
import com.baidu.game.publish.base.operation.ViewCallback;
import com.baidu.game.publish.base.operation.ViewType;
import com.baidu.game.publish.base.utils.ActivityUtils;
import com.baidu.game.publish.base.utils.PublishLogger;
import com.baidu.game.publish.base.utils.ResourceUtils;
import com.baidu.game.publish.base.utils.StoragePaths;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Stack;

//全局浮标容器Activity
public class BDContainerActivity extends Activity implements ViewCallback {
	/**
	 * Shared directory for the decoded image; File.mkdir creates only this last directory, not
	 * missing parents.
	 */
	private static final File cacheDir = new File(
			StoragePaths.TEMP_DIR);

	private FinishReceiver finishReceiver;
	private Bitmap bitmap;
	private File tempPhotoFile;
	/**
	 * Views in display order with the shown one on top; displayView pushes, back-to-last events
	 * and onDestroy pop.
	 */
	private Stack<BaseOperationView> viewStack;
	private RelativeLayout viewContainer;
	private static String closeActionName = "com.baidu.platform.close";
	/**
	 * Last view created by openView; it gets the lifecycle and back-key calls and keeps its value
	 * even after a back-to-last event pops it from viewStack.
	 */
	private BaseOperationView currentView = null;
	private CloseReceiver closeReceiver;

	// 解析收到的大图片Uri为Bitmap
	private void decodeImage(Uri data) {
		try {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			// The first pass only reads the image size into opt; no pixels are decoded and the
			// returned bitmap is null.
			opt.inJustDecodeBounds = true;
			bitmap = BitmapFactory.decodeStream(
					getContentResolver().openInputStream(data), null, opt);

			int outHeight = opt.outHeight;
			int outWidth = opt.outWidth;
			Display display = this.getWindowManager().getDefaultDisplay();
			int screenWidth = display.getWidth();
			int screenHeight = display.getHeight();

			opt.inSampleSize = 1;
			// Pixel count in thousands, so 500 means about half a million pixels.
			int size = outWidth * outHeight / 1000;

			// Example: a 3000x2000 image on a 1080-wide screen gives 4*(3000/1080)=4*2=8, keeping
			// 1/8 of each side; a 1000x700 image that fits gives size 700 > 500 and sample 4.
			// Square images keep 1 because neither branch matches.
			if (outWidth > outHeight) {
				if (outWidth > screenWidth) {
					opt.inSampleSize = 4 * (outWidth / screenWidth);
				} else if (size > 500) {
					opt.inSampleSize = 4;
				}
			} else if (outWidth < outHeight) {
				if (outHeight > screenHeight) {
					opt.inSampleSize = 4 * (outHeight / screenHeight);
				} else if (size > 500) {
					opt.inSampleSize = 4;
				}
			}

			opt.inJustDecodeBounds = false;
			// The stream is reopened because the bounds pass already read the first one; this pass
			// decodes pixels at the chosen sample size.
			bitmap = BitmapFactory.decodeStream(
					getContentResolver().openInputStream(data), null, opt);
			System.gc();
			// The file is written only when decoding produced a bitmap, and any existing tmp.jpg
			// is replaced.
			if (bitmap != null) {
				cacheDir.mkdir();
				tempPhotoFile = new File(cacheDir, "tmp.jpg");
				if (tempPhotoFile.exists()) {
					tempPhotoFile.delete();
				}
				try {
					FileOutputStream out = new FileOutputStream(tempPhotoFile);
					bitmap.compress(Bitmap.CompressFormat.PNG, 50, out);
					out.flush();
					out.close();
				} catch (Exception e) {

				}
				onImageSaved();
			}
		} catch (Exception e) {

		}
	}

	private void onImageSaved() {
	}

	// 注册收到通知后关闭自身的Receiver
	private void registerCloseReceiver() {
		finishReceiver = new FinishReceiver();
		IntentFilter filter = new IntentFilter();
		// Only broadcasts with this exact action reach FinishReceiver.
		filter.addAction(closeActionName);
		// From API 33 a receiver of app broadcasts must say whether others may send to it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			this.registerReceiver(finishReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			this.registerReceiver(finishReceiver, filter);
		}
	}

	// 反注册所有广播接收器
	private void unregisterReceivers() {
		// The null checks skip receivers that were never registered, since unregistering one
		// throws IllegalArgumentException.
		if (this.closeReceiver != null) {
			this.unregisterReceiver(this.closeReceiver);
		}
		if (this.finishReceiver != null) {
			this.unregisterReceiver(this.finishReceiver);
		}
	}

	// 压入一个当前显示View
	private void pushView(BaseOperationView v) {
		viewStack.push(v);
	}

	// 获取顶部View
	private BaseOperationView getTopView() {
		// The stack is read by index rather than peek, so an empty stack yields null instead of an
		// EmptyStackException.
		final int size = viewStack.size();
		if (size > 0) {
			return viewStack.get(size - 1);
		}

		return null;
	}

	// 获取上一级View
	private BaseOperationView getPreviousView() {
		// With fewer than two entries there is no previous view, so null is returned.
		final int size = viewStack.size();
		if (size > 1) {
			return viewStack.get(size - 2);
		}

		return null;
	}

	// 关闭当前View
	private void popView() {
		// Pop throws on an empty stack; its only caller pops after confirming that a previous view
		// exists.
		viewStack.pop();
	}

	// 清空ViewStack
	public void clearViews() {
		while (!viewStack.isEmpty()) {
			viewStack.pop();
		}
	}

	@Override
	public void handleEvent(ViewType viewType, EventType eventType, Object data, int requestId) {

		// Back-to-last is handled here: for a stack [A, B] the container shows A's view and pops
		// B, leaving [A]; with a single view nothing changes.
		if (EventType.ET_BackToLastView == eventType) {
			PublishLogger.logNotice(this.viewStack.toString());
			BaseOperationView view = this.getPreviousView();
			if (view != null) {
				this.viewContainer.removeAllViews();
				this.viewContainer.addView(view.getView());
				this.popView();
			}
			PublishLogger.logNotice(this.viewStack.toString());
		}else{
			OperationCore.getInstance().getDispatcher().handleEvent(viewType, eventType, data, requestId);
		}
	}
	
	@Override
	public void openView(ViewType viewType, Object data) {
		// Only the float and announce types create a view; any other type leaves currentView as it
		// was, so an earlier view is displayed again with the new data.
		switch (viewType) {
		case VT_FloatView:
			this.currentView = new BDFloatWebView(this);
			break;
		case VT_AnnounceView:
			this.currentView = new BDAnnounceView(this);
			break;
		default:
			break;
		}
		
		if(this.currentView != null){
			this.displayView(data, this.currentView);
		}
	}
	
	public void displayView(Object data, BaseOperationView v) {
		// Data is bound before getView is read. A null view finishes the activity, yet it is still
		// pushed onto the stack.
		v.bindData(data);
		this.viewContainer.removeAllViews();
		if (v.getView() != null) {
			this.viewContainer.addView(v.getView());
		}else{
			this.finish();
		}
		
		this.pushView(v);
	}

	public void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (imm != null) {
			// The keyboard can only be hidden through a focused view's window token; with no focus
			// nothing happens.
			View view = getCurrentFocus();
			if (view != null) {
				imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
			}
		}
	}

	@Override
	public void finish() {
		super.finish();
		// The exit animation is dropped, then the close action is broadcast to listeners; every
		// finish, including the one from FinishReceiver, runs through here.
		overridePendingTransition(0, 0);
		final Intent intent = new Intent("com.baidu.platform.ACTION_H5_CLOSE");
		this.sendBroadcast(intent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled results are ignored. Request 0 rereads the temp file written by an earlier
		// decode; request 1 decodes the Uri returned in the result intent.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case 0:
			if (tempPhotoFile != null) {
				Uri uri = Uri.fromFile(tempPhotoFile);
				decodeImage(uri);
			}

			break;
		case 1:
			Uri imageUri = data.getData();
			if (imageUri != null) {
				decodeImage(imageUri);
			}
			break;
		default:
			break;

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PublishLogger.logNoticeWithTag("BDContainerActivity", "onCreate");

		String brand = Build.BRAND;
		// One device brand skips the orientation lock and is only logged.
		if (brand != null && brand.startsWith("motorola")) {
			PublishLogger.logNotice("motorola");
		} else {
			// Landscape is locked only when the core reports landscape and the constant flag is 1;
			// every other case locks portrait.
			if (OperationCore.getInstance().isLandscape()
					&& CommonConstants.SCREEN_LANDSCAPE_FLAG == 1) {
				// On Android 8.0 a translucent activity may not fix its orientation (the system
				// throws), so the lock is skipped there.
				if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O
						|| !ActivityUtils.isTranslucent(this)) {
					this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
			} else {
				if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O
						|| !ActivityUtils.isTranslucent(this)) {
					this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
			}
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			// Lollipop and later get sticky immersive full screen with the navigation bar hidden;
			// Jelly Bean through KitKat only hide the status bar.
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
		setContentView(ResourceUtils.getLayoutId(this, "bdp_container"));

		this.viewContainer = (RelativeLayout) this.findViewById(ResourceUtils
				.getViewId(BDContainerActivity.this, "bdp_view_container"));
		// viewContainer and viewStack must exist before openView runs below, because displayView
		// uses both.
		this.viewStack = new Stack<BaseOperationView>();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			// Lets content extend into the display cutout on the short edges.
			lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
			this.getWindow().setAttributes(lp);
			// setSystemUiVisibility replaces the flags rather than adding to them, so on P and
			// later only these two layout flags remain of the earlier set.
			getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
							| View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
		}

		// The activity registers with the dispatcher before any view opens, so events from the new
		// view can be routed here; onDestroy clears the link.
		OperationCore.getInstance().getDispatcher().setContainerActivity(this);

		// A missing sdk_view_id gives 0; an id matching neither view type opens nothing and leaves
		// the container empty.
		final int viewId = this.getIntent().getIntExtra("sdk_view_id", 0);
		final int autoLoginState = this.getIntent().getIntExtra(
				"auto_login_state", 0);
		if (ViewType.VT_FloatView.getValue() == viewId) {
			String url = this.getIntent().getStringExtra("bdp_operate_url");
			this.openView(ViewType.VT_FloatView, url);
		} else if (ViewType.VT_AnnounceView.getValue() == viewId) {

			this.openView(ViewType.VT_AnnounceView, null);
		}

		this.registerCloseReceiver();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// 反注册广播接收器
		this.unregisterReceivers();

		// The current view is destroyed first; clearing the stack only drops references.
		if (currentView != null) {
			currentView.onDestroy();
		}

		// 清理View
		this.clearViews();

		// Detaches from the dispatcher so events are no longer routed to the destroyed activity.
		OperationCore.getInstance().getDispatcher().setContainerActivity(null);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// 处理BACK键事件
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// Float and announce views handle back themselves and the key is always consumed.
			// Other views use the stack, and with one view or none the key falls through to the
			// default handling.
			if (currentView instanceof BDFloatWebView) {
				((BDFloatWebView) currentView).goBackOrClose();
				return true;
			} else if(currentView instanceof BDAnnounceView){
				((BDAnnounceView) currentView).goBackOrClose();
				return true;
			} else {
				if (this.viewStack.size() > 1) {
					// The top view's type and identity are sent with the event as its source.
					final BaseOperationView view = this.getTopView();
					this.handleEvent(view.getViewType(),
							EventType.ET_BackToLastView, null, view.getIdentity());
					return true;
				}
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		// 调用基类的onPause
		super.onPause();
		// 隐藏键盘
		this.hideKeyboard();
		// The keyboard is hidden before the view is told it is hidden.
		if (currentView != null) {
			currentView.onHide();
		}
	}

	@Override
	protected void onRestart() {
		// 调用基类的onRestart
		super.onRestart();
		// Android follows onRestart with onStart and onResume, so after a restart the current view
		// gets onResume twice and onShow once.
		if (currentView != null) {
			currentView.onResume();
		}
	}

	@Override
	protected void onResume() {
		// 调用基类的onResume
		super.onResume();
		if (currentView != null) {
			currentView.onResume();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// 调用基类的onSaveInstanceState
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStart() {
		// 调用基类的onStart
		super.onStart();
		if (currentView != null) {
			currentView.onShow();
		}
	}

	@Override
	protected void onStop() {
		// 调用基类的onStop
		super.onStop();
		if (currentView != null) {
			// Stopping calls onRefresh on the view rather than onHide.
			currentView.onRefresh();
		}

		this.hideKeyboard();
	}

	public abstract class CloseReceiver extends BroadcastReceiver {

	}

	/**
	 * Finishes on any broadcast it receives; registration limits it to the close action.
	 */
	public class FinishReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 关闭自身
			BDContainerActivity.this.finish();
		}
	}
}
