/*
 * Draws the battery panel at the bottom of the screen: a base image, an on or off indicator, a
 * looping four-frame animation while charging, and the charge number above a "PERCENT" label. The
 * constructor decodes the images and precomputes matrices and text positions, scaled from a
 * 640-pixel-wide design. RootView calls setChargingState and setPercent, and UpdateLoop calls
 * update, which advances the frame and posts a redraw. Frames are decoded at reduced size and held
 * through weak references, so they can be decoded again after collection. release recycles every
 * bitmap.
 */
package com.evrotia.goscreenlock.theme.hebase.getjar.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Typeface;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;

import com.evrotia.goscreenlock.theme.hebase.getjar.R;
import com.evrotia.goscreenlock.theme.hebase.getjar.ScreenUtil;
import com.evrotia.goscreenlock.theme.hebase.getjar.util.BitmapLoader;
import com.evrotia.goscreenlock.theme.hebase.getjar.util.FontLoader;
import com.evrotia.goscreenlock.theme.hebase.getjar.view.anim.Animatable;

import java.lang.ref.WeakReference;

public final class ChargingView extends View implements Animatable {

	private Context context = null;
	private boolean charging = false;
	private int percent = 0;

	private Paint percentPaint = null;
	private Paint labelPaint = null;

	private float percentWidth = 0;
	private float labelWidth = 0;

	private Bitmap bottomBitmap = null;
	private Bitmap chargingOnBitmap = null;
	private Bitmap chargingOffBitmap = null;
	/**
	 * Animation frames keyed by index. The weak references let the collector reclaim a frame, and
	 * loadFrame then decodes it again.
	 */
	private SparseArray<WeakReference<Bitmap>> frameCache = null;
	/**
	 * frameIndex always stays in 0..frameCount-1, and frame i is the drawable named "charging_i".
	 */
	private int frameCount = 4;
	private int frameIndex = 0;

	private DrawFilter drawFilter = null;
	private Paint bitmapPaint = null;

	/**
	 * Ratio of screen width to the 640-pixel design width, e.g. 0.75 on a 480-pixel screen and
	 * 1.125 on a 720-pixel one.
	 */
	private float scale = 0.0f;
	private BitmapFactory.Options decodeOptions = null;
	private BitmapFactory.Options sampleOptions = null;

	private Matrix bottomMatrix = null;
	private Matrix frameMatrix = null;

	private float bottomY = 0.0f;
	private float frameY = 0.0f;
	private float percentX = 0.0f;
	private float percentY = 0.0f;
	private float labelX = 0.0f;
	private float labelY = 0.0f;

	public ChargingView(Context context) {
		super(context);

		this.context = context;

		drawFilter = new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG
				| Paint.ANTI_ALIAS_FLAG);

		bitmapPaint = new Paint();
		bitmapPaint.setAntiAlias(true);
		bitmapPaint.setFilterBitmap(true);

		scale = ScreenUtil.width / 640f;

		// 图片读取的参数配置
		decodeOptions = new BitmapFactory.Options();
		decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		decodeOptions.inPurgeable = true;
		decodeOptions.inInputShareable = true;

		sampleOptions = new BitmapFactory.Options();
		sampleOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		sampleOptions.inPurgeable = true;
		sampleOptions.inInputShareable = true;
		// Frames decode at a quarter of their size on each side, and frameMatrix scales them back
		// up by the same factor.
		sampleOptions.inSampleSize = 4;

		frameCache = new SparseArray<WeakReference<Bitmap>>(frameCount);

		bottomBitmap = BitmapLoader.getInstance(this.context).load(
				R.drawable.charging_bottom, decodeOptions);
		chargingOnBitmap = BitmapLoader.getInstance(this.context).load(
				R.drawable.charging_on, decodeOptions);
		chargingOffBitmap = BitmapLoader.getInstance(this.context).load(
				R.drawable.charging_off, decodeOptions);

		// Top edge that puts the scaled base image flush with the screen bottom, raised by the
		// status bar unless full screen. E.g. height 800, image 200 tall, scale 0.75 and full
		// screen give 800 - 150 = 650. It reads RootView.isFullScreen, so that flag must be set
		// before construction.
		bottomY = ScreenUtil.height
				- bottomBitmap.getHeight()
				* scale
				- (RootView.isFullScreen ? 0 : ScreenUtil
						.getStatusBarHeight(this.context));
		// Uses the same anchoring for the frames, multiplying the decoded height back by the
		// sample size, so a 50-pixel decoded frame counts as 200 design pixels. This call also
		// caches frame 0.
		frameY = ScreenUtil.height
				- loadFrame(0).getHeight() * scale * sampleOptions.inSampleSize
				- (RootView.isFullScreen ? 0 : ScreenUtil
						.getStatusBarHeight(this.context));

		bottomMatrix = new Matrix();
		// Scaling is applied before translating, so bottomY is an offset in screen pixels.
		bottomMatrix.postScale(scale, scale);
		bottomMatrix.postTranslate(0, bottomY);
		frameMatrix = new Matrix();
		frameMatrix.postScale(scale * sampleOptions.inSampleSize, scale
				* sampleOptions.inSampleSize);
		frameMatrix.postTranslate(0, frameY);

		final String fontName = "ds";
		Typeface typeface = FontLoader.load(this.context, fontName);
		percentPaint = new Paint();
		percentPaint.setTextSize(TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, 28, this.context.getResources()
						.getDisplayMetrics()));
		percentPaint.setColor(0xFF000033);
		percentPaint.setTypeface(typeface);
		labelPaint = new Paint();
		labelPaint.setTextSize(TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, 9, this.context.getResources()
						.getDisplayMetrics()));
		labelPaint.setColor(0xFF000033);
		labelPaint.setTypeface(typeface);
		labelWidth = labelPaint.measureText("PERCENT");

		// Baseline of the number, 75dp below the panel top, or 85dp on screens wider than 700
		// pixels. The label baseline sits 10dp lower.
		percentY = bottomY + ScreenUtil.dp(75f);
		if (ScreenUtil.width > 700) {
			percentY = bottomY + ScreenUtil.dp(85f);
		}
		labelX = (ScreenUtil.width - labelWidth) / 2f;
		labelY = percentY + ScreenUtil.dp(10f);
	}

	/**
	 * Returns the cached frame, or decodes it by resource name when it is absent or already
	 * cleared. It is synchronized because update calls it on the loop thread while onDraw calls it
	 * on the UI thread.
	 */
	private synchronized Bitmap loadFrame(final int index) {
		Bitmap bitmap = null;
		WeakReference<Bitmap> wr = frameCache.get(index);
		if (wr == null || wr.get() == null) {
			int resId = context.getResources().getIdentifier(
					"charging_" + index, "drawable", context.getPackageName());
			bitmap = BitmapLoader.getInstance(this.context).load(resId,
					sampleOptions);
			wr = new WeakReference<Bitmap>(bitmap);
			frameCache.put(index, wr);
		} else {
			bitmap = wr.get();
		}

		return bitmap;
	}

	@Override
	protected final void onDraw(Canvas canvas) {
		canvas.setDrawFilter(drawFilter);

		// 充电指示框
		canvas.save();
		// The base and the indicator share one matrix, so the indicator lies exactly over the
		// base.
		canvas.drawBitmap(bottomBitmap, bottomMatrix, bitmapPaint);
		if (charging) {
			canvas.drawBitmap(chargingOnBitmap, bottomMatrix, bitmapPaint);
		} else {
			canvas.drawBitmap(chargingOffBitmap, bottomMatrix, bitmapPaint);
		}
		canvas.restore();

		// The frame is drawn after the indicator, so it sits on top of it.
		if (charging) {
			canvas.save();
			canvas.drawBitmap(loadFrame(frameIndex), frameMatrix, bitmapPaint);
			canvas.restore();
		}

		// 电量百分比
		canvas.drawText(String.valueOf(percent), percentX, percentY,
				percentPaint);

		// 百分比字符
		canvas.drawText("PERCENT", labelX, labelY, labelPaint);

		super.onDraw(canvas);
	}

	@Override
	public final void update() {
		// Advances the frame cyclically, so 3 wraps to 0. It preloads the current and next frames
		// off the UI thread so that onDraw usually finds them cached.
		if (charging) {
			frameIndex += 1;
			frameIndex %= frameCount;

			loadFrame(frameIndex);
			loadFrame((frameIndex + 1) % frameCount);
		}

		// Redraws even when not charging, so that a new state or percent still shows.
		postInvalidate();
	}

	/**
	 * Recycled bitmaps can no longer be drawn, so this belongs only to teardown. Frames already
	 * collected come back as null and are skipped.
	 */
	public final void release() {
		recycleBitmap(bottomBitmap);
		recycleBitmap(chargingOnBitmap);
		recycleBitmap(chargingOffBitmap);
		
		WeakReference<Bitmap> wr = null;
		for (int i = 0; i < frameCount; ++i) {
			wr = frameCache.get(i);
			// 未载入过的帧没有缓存
			if (wr != null) {
				recycleBitmap(wr.get());
			}
		}
	}
	
	private static void recycleBitmap(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}
	
	/**
	 * Only state 1 counts as charging, and any other value turns charging off. The change shows at
	 * the next redraw.
	 */
	public final void setChargingState(final int state) {
		if (state == 1) {
			charging = true;
		} else {
			charging = false;
		}
	}

	/**
	 * Centers the number horizontally. E.g. on a 480-wide screen a 60-wide number gives x = 210.
	 * percentX stays 0 until the first call.
	 */
	public final void setPercent(final int percent) {
		this.percent = percent;
		percentWidth = percentPaint.measureText(String.valueOf(this.percent));
		percentX = (ScreenUtil.width - percentWidth) / 2f;
	}
}
