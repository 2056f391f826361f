package com.baidu.game.publish.base.widget.swipecaptchaview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.baidu.game.publish.base.utils.DeviceUtils;
import com.baidu.game.publish.core.R;

import java.util.Random;

/**
 * Image with a darkened gap at a random place and the cut-out piece drawn at the swipe offset; the
 * captcha matches when the piece lies within matchDeviation of the gap.
 */
public class SwipeCaptchaView extends ImageView {

	private int captchaWidth;
	private int captchaHeight;
	private float matchDeviation;
	private int gapLeft;
	private int gapTop;
	private int offset;
	private Bitmap piece;
	private final Paint gapPaint = new Paint();
	private final Random random = new Random();

	public SwipeCaptchaView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SwipeCaptchaView);
		// Defaults are a 40dp square piece and a 3dp match tolerance.
		captchaWidth = typedArray.getDimensionPixelSize(R.styleable.SwipeCaptchaView_captchaWidth, DeviceUtils.dpToPx(context, 40));
		captchaHeight = typedArray.getDimensionPixelSize(R.styleable.SwipeCaptchaView_captchaHeight, DeviceUtils.dpToPx(context, 40));
		matchDeviation = typedArray.getDimension(R.styleable.SwipeCaptchaView_matchDeviation, DeviceUtils.dpToPx(context, 3));
		typedArray.recycle();
		gapPaint.setColor(0x99000000);
	}

	/**
	 * Picks a new gap and cuts the piece from the image as shown; runs after layout.
	 */
	public void createCaptcha() {
		post(new Runnable() {
			@Override
			public void run() {
				int width = getWidth();
				int height = getHeight();
				if (width <= 0 || height <= 0) {
					return;
				}
				// The piece is at most a third of the width, so the gap range is never empty. For
				// width 300 and captchaWidth 100, gapLeft falls in 100..199. The field keeps the
				// smaller value for later calls.
				captchaWidth = Math.min(captchaWidth, width / 3);
				captchaHeight = Math.min(captchaHeight, height);
				// Cleared before the snapshot so it shows the plain image, not an old gap and
				// piece.
				piece = null;
				// The snapshot is of the view as drawn, so the piece matches the scaled pixels on
				// screen.
				Bitmap shown = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				draw(new Canvas(shown));
				// The gap never starts where the piece starts, so an untouched bar cannot match.
				gapLeft = captchaWidth + random.nextInt(Math.max(1, width - 2 * captchaWidth));
				// gapTop falls in 0..height-captchaHeight, so the cut stays inside the snapshot.
				gapTop = random.nextInt(Math.max(1, height - captchaHeight + 1));
				piece = Bitmap.createBitmap(shown, gapLeft, gapTop, captchaWidth, captchaHeight);
				offset = 0;
				invalidate();
			}
		});
	}

	public int getMaxSwipeValue() {
		// At this offset the piece's right edge meets the view's right edge.
		return Math.max(0, getWidth() - captchaWidth);
	}

	public void setCurrentSwipeValue(int value) {
		offset = value;
		invalidate();
	}

	public boolean matchCaptcha() {
		// The tolerance is in pixels. With gapLeft 150 and a tolerance of 4.5, offsets 146 to 154
		// match.
		return piece != null && Math.abs(offset - gapLeft) <= matchDeviation;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (piece != null) {
			// The gap is drawn first so the piece covers it when aligned.
			canvas.drawRect(gapLeft, gapTop, gapLeft + captchaWidth, gapTop + captchaHeight, gapPaint);
			canvas.drawBitmap(piece, offset, gapTop, null);
		}
	}
}
