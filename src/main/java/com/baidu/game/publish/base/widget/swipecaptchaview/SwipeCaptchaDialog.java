/*
 * A dialog with a slider captcha. createView inflates the layout, wires the seek bar to
 * SwipeCaptchaView, and starts a background download of riskImageUrl. When the image arrives, the
 * captcha is built and the bar is enabled; releasing the bar, or a failed download, goes through
 * finishWith. finishWith dismisses the dialog and reports the result to the listener at most once.
 */
package com.baidu.game.publish.base.widget.swipecaptchaview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;

import com.baidu.game.publish.base.utils.ResourceUtils;
import com.baidu.game.publish.base.widget.BaseDialog;

import java.io.InputStream;
import java.net.URL;

/**
 * Risk check: the user drags the piece of riskImageUrl's image into its gap; releasing the bar
 * closes the dialog and reports whether the piece matched.
 */
public class SwipeCaptchaDialog extends BaseDialog {

	public interface OnVerifyListener {
		void onCaptchaSuccess();

		void onCaptchaFailed();
	}

	/**
	 * This must be set before the dialog creates its view, because loadImage reads it on the
	 * download thread.
	 */
	public String riskImageUrl;
	/**
	 * Optional; when it is null, the dialog still closes but reports nothing.
	 */
	public OnVerifyListener listener;

	private final Activity activity;
	private SwipeCaptchaView captchaView;
	private SeekBar dragBar;

	public SwipeCaptchaDialog(Activity activity) {
		super(activity);
		this.activity = activity;
	}

	@Override
	protected View createView(LayoutInflater inflater) {
		View root = inflater.inflate(ResourceUtils.getLayoutId(context, "bdp_dialog_captcha"), null);
		captchaView = (SwipeCaptchaView) root.findViewById(ResourceUtils.getViewId(context, "swipeCaptchaView"));
		dragBar = (SeekBar) root.findViewById(ResourceUtils.getViewId(context, "dragBar"));
		// The bar stays disabled until the image is loaded and the captcha has been built.
		dragBar.setEnabled(false);
		dragBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// The bar's progress is used directly as the piece's x offset in pixels.
				captchaView.setCurrentSwipeValue(progress);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// The maximum is set at touch time, when the view has its width, so the full bar
				// moves the piece to the right edge.
				seekBar.setMax(captchaView.getMaxSwipeValue());
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Any release ends the attempt; there is no second try within the same dialog.
				finishWith(captchaView.matchCaptcha());
			}
		});
		// Back and outside touches are ignored, so the dialog closes only through finishWith and a
		// result is always reported.
		setCancelable(false);
		loadImage();
		return root;
	}

	private void loadImage() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					// A bad URL or a network error leaves bitmap null, which the UI-thread step
					// treats as a failure.
					InputStream in = new URL(riskImageUrl).openStream();
					bitmap = BitmapFactory.decodeStream(in);
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				final Bitmap image = bitmap;
				// Views may only be touched on the main thread, so the result is handed back
				// through the activity.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Without an image there is nothing to solve, so it counts as failed.
						if (image == null) {
							finishWith(false);
							return;
						}
						// The image must be set first, because createCaptcha cuts the piece from
						// what the view draws.
						captchaView.setImageBitmap(image);
						captchaView.createCaptcha();
						dragBar.setEnabled(true);
					}
				});
			}
		}).start();
	}

	private void finishWith(boolean matched) {
		// This guard stops a second report if finishWith runs again after the dialog has closed.
		if (!isShowing()) {
			return;
		}
		dismiss();
		if (listener == null) {
			return;
		}
		if (matched) {
			listener.onCaptchaSuccess();
		} else {
			listener.onCaptchaFailed();
		}
	}
}
