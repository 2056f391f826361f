/*
 * Base for the SDK's dialogs. A subclass supplies its content through createView; onCreate
 * inflates and installs that view, then passes it to the onViewCreated hook. show() resizes the
 * window after the platform has shown it. The context field is shared with subclasses for resource
 * lookups and sizing.
 */
package com.baidu.game.publish.base.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.baidu.game.publish.base.utils.DeviceUtils;
import com.baidu.game.publish.base.utils.ResourceUtils;

public abstract class BaseDialog extends Dialog implements android.view.View.OnClickListener {

	protected Context context;

	public BaseDialog(Context context) {
		super(context, ResourceUtils.getStyleId(context, "bdp_dialog_style"));
		this.context = context;
		new Handler(context.getMainLooper());
	}

	public BaseDialog(Context context, int styleResId) {
		super(context, styleResId);
		this.context = context;
		new Handler(context.getMainLooper());
	}

	protected abstract View createView(LayoutInflater inflater);

	/**
	 * Portrait width is the screen width minus 18dp per side: at 1080 px and density 3, that is
	 * 1080 - 2*54 = 972. Landscape uses the screen height instead, and any other reported
	 * orientation leaves the width at 0. The height wraps content, and an exception is printed and
	 * leaves the window as it was.
	 */
	public void adjustSize() {
		try {
			int orientation = DeviceUtils.getOrientation(context);
			int margin = DeviceUtils.dpToPx(context, 18.0f);
			int screenWidth = 0;
			if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				screenWidth = DeviceUtils.getScreenWidth(context) - margin * 2;
			} else if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				int screenHeight = DeviceUtils.getScreenHeight(context);
				screenWidth = screenHeight - margin * 2;
			}
			this.getWindow().setLayout(screenWidth, WindowManager.LayoutParams.WRAP_CONTENT);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 在创建View后回调此方法，此方法在调用onCreate(bundle)中得到调用
	 */
	protected void onViewCreated(View contentView) {

	}

	@Override
	public void onClick(View v) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = LayoutInflater.from(context);
		View contentView = createView(inflater);
		setContentView(contentView);
		onViewCreated(contentView);
	}

	@Override
	public void show() {
		// On the first showing, super.show() runs onCreate, so the window already holds its
		// content when adjustSize sets its layout.
		super.show();
		adjustSize();
	}
}
