/*
 * Draws an analog clock: a dial scaled to the screen width, hour and minute hands rotated to the
 * current time, and, when not charging, a looping four-frame top animation with a light overlay.
 * The constructor decodes the bitmaps, positions the hands, registers a TimeTickReceiver for
 * time-tick broadcasts and creates a ClockHandler. updateHands rebuilds the hand matrices. update,
 * driven by UpdateLoop, advances the frame and posts a redraw. release unregisters the receiver
 * and recycles the bitmaps.
 */
package com.evrotia.goscreenlock.theme.hebase.getjar.view;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.os.Handler;
import android.util.SparseArray;
import android.view.View;

import com.evrotia.goscreenlock.theme.hebase.getjar.R;
import com.evrotia.goscreenlock.theme.hebase.getjar.ScreenUtil;
import com.evrotia.goscreenlock.theme.hebase.getjar.util.BitmapLoader;
import com.evrotia.goscreenlock.theme.hebase.getjar.view.anim.Animatable;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Date;

public final class ClockView extends View implements Animatable {

	private Context context = null;
	
	/**
	 * When false, onDraw draws nothing at all. RootView sets it from the date-display setting.
	 */
	boolean visible = true;

	/**
	 * Any message sent here recomputes the hands on the looper of the thread that built the view.
	 */
	Handler timeHandler = null;
	private TimeTickReceiver timeReceiver = null;

	private Bitmap dialBitmap = null;
	private Bitmap hourBitmap = null;
	private Bitmap minuteBitmap = null;
	private Bitmap topLightBitmap = null;
	private SparseArray<WeakReference<Bitmap>> frameCache = null; // 顶部序列帧图片
	private int frameCount = 4; // 序列帧图片数目

	private DrawFilter drawFilter = null;
	private Paint paint = null;

	private float scale = 0.0f;
	private BitmapFactory.Options decodeOptions = null;
	private BitmapFactory.Options sampleOptions = null;

	private Matrix hourMatrix = null;
	private Matrix minuteMatrix = null;

	private float hourX = 0.0f;
	private float hourY = 0.0f;

	private float minuteX = 0.0f;
	private float minuteY = 0.0f;

	private int frameIndex = 0; // 序列帧图片索引
	
	/**
	 * Starts true, so the top animation stays off until a state other than 1 arrives.
	 */
	private boolean charging = true;

	public ClockView(Context context) {
		super(context);

		this.context = context;

		drawFilter = new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG
				| Paint.ANTI_ALIAS_FLAG);

		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);

		scale = ScreenUtil.width / 640f; // 相对640宽度的比例

		// 图片读取的参数配置
		decodeOptions = new BitmapFactory.Options();
		decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		decodeOptions.inPurgeable = true;
		decodeOptions.inInputShareable = true;
		sampleOptions = new BitmapFactory.Options();
		sampleOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		sampleOptions.inPurgeable = true;
		sampleOptions.inInputShareable = true;
		sampleOptions.inSampleSize = 4;

		dialBitmap = BitmapLoader.getInstance(this.context).load(
				R.drawable.clock, decodeOptions);
		hourBitmap = BitmapLoader.getInstance(this.context).load(
				R.drawable.hour, decodeOptions);
		minuteBitmap = BitmapLoader.getInstance(this.context).load(
				R.drawable.minute, decodeOptions);
		// Decoded at quarter size, like the frames, and drawn under the same enlarged canvas
		// scale.
		topLightBitmap = BitmapLoader.getInstance(this.context).load(
				R.drawable.top_light, sampleOptions);

		frameCache = new SparseArray<WeakReference<Bitmap>>(frameCount);

		// Centers the scaled hand horizontally. E.g. width 480, a 40-pixel hand and scale 0.75
		// give (480 - 30) / 2 = 225.
		hourX = (ScreenUtil.width - hourBitmap.getWidth() * scale) / 2;
		hourY = ScreenUtil.dp(10f);

		minuteX = (ScreenUtil.width - minuteBitmap.getWidth() * scale) / 2;
		minuteY = ScreenUtil.dp(23f);
		if (ScreenUtil.width > 700) {
			minuteY = ScreenUtil.dp(28f);
		}

		hourMatrix = new Matrix();
		minuteMatrix = new Matrix();

		// 设置表针
		updateHands();

		final IntentFilter timeFilter = new IntentFilter(
				Intent.ACTION_TIME_TICK);
		timeReceiver = new TimeTickReceiver(this);
		// release must balance this, and it must run only once, since unregistering a receiver
		// that is not registered throws.
		this.context.registerReceiver(timeReceiver, timeFilter);

		timeHandler = new ClockHandler(this);
	}

	/**
	 * 刷新时间为期望的值
	 */
	final void updateHands() {
		// Reads the current time and rebuilds both matrices from scratch, which is why each one is
		// reset first.
		final Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		// HOUR is 0-11, matching a twelve-hour dial.
		final int hour = calendar.get(Calendar.HOUR);
		final int minute = calendar.get(Calendar.MINUTE);
		// The hour hand moves 30 degrees per hour plus half a degree per minute. E.g. 3:30 gives
		// 90 + 15 = 105 degrees, and the minute hand 180.
		float hourDegrees = hour * 30 + minute * 6 / 12f; // 时针角度
		float minuteDegrees = minute * 6; // 分针角度

		float center = 0.95f; // 根据图片中点，微调表针的位置
		if (ScreenUtil.width > 700) {
			center = 0.97f;
		}

		hourMatrix.reset();
		hourMatrix.postScale(scale, scale);
		hourMatrix.postTranslate(hourX, hourY);
		// Rotation comes after scale and translate, so it pivots in screen pixels: at the
		// horizontal screen center, and vertically at half the scaled dial height shrunk by the
		// center factor.
		hourMatrix.postRotate(hourDegrees, ScreenUtil.width / 2,
				dialBitmap.getHeight() * center * scale / 2);

		minuteMatrix.reset();
		minuteMatrix.postScale(scale, scale);
		minuteMatrix.postTranslate(minuteX, minuteY);
		minuteMatrix.postRotate(minuteDegrees, ScreenUtil.width / 2,
				dialBitmap.getHeight() * center * scale / 2);
	}

	/**
	 * Same cache scheme as the charging frames, using the drawables named "top_i".
	 */
	private synchronized Bitmap loadFrame(final int index) {
		Bitmap bitmap = null;
		WeakReference<Bitmap> wr = frameCache.get(index);
		if (wr == null || wr.get() == null) {
			int resId = context.getResources().getIdentifier("top_" + index,
					"drawable", context.getPackageName());
			bitmap = BitmapLoader.getInstance(this.context).load(resId, sampleOptions);
			wr = new WeakReference<Bitmap>(bitmap);
			frameCache.put(index, wr);
		} else {
			bitmap = wr.get();
		}

		return bitmap;
	}

	@Override
	protected final void onDraw(Canvas canvas) {
		if (visible) {
			canvas.setDrawFilter(drawFilter);

			// 背景
			canvas.save();
			// The dial is drawn at the view origin. The save and restore keep the scale from
			// reaching the hand matrices.
			canvas.scale(scale, scale);
			canvas.drawBitmap(dialBitmap, 0, 0, paint);
			canvas.restore();

			if (!charging) {
				canvas.save();
				// Multiplies by the sample size to undo the quarter-size decode.
				canvas.scale(scale * sampleOptions.inSampleSize, scale
						* sampleOptions.inSampleSize);

				canvas.drawBitmap(loadFrame(frameIndex), 0, 0, paint);
				canvas.drawBitmap(topLightBitmap, 0, 0, paint);

				canvas.restore();
			}

			// The hands are drawn last, above the dial and the animation.
			canvas.drawBitmap(hourBitmap, hourMatrix, paint);
			canvas.drawBitmap(minuteBitmap, minuteMatrix, paint);

			super.onDraw(canvas);
		}
	}

	@Override
	public final void update() {
		// The frame advances only when not charging, matching the condition in onDraw.
		if (!charging) {
			frameIndex += 1;
			frameIndex %= frameCount;

			loadFrame(frameIndex);
			loadFrame((frameIndex + 1) % frameCount);
		}

		postInvalidate();
	}

	public final void release() {
		context.unregisterReceiver(timeReceiver);

		recycleBitmap(dialBitmap);
		recycleBitmap(hourBitmap);
		recycleBitmap(minuteBitmap);
		recycleBitmap(topLightBitmap);
		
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
	 * Only 1 means charging. Any other value enables the top animation.
	 */
	public final void setChargingState(final int state) {
		if (state == 1) {
			charging = true;
		} else {
			charging = false;
		}
	}
	
	public final void setVisible(boolean visible) {
		this.visible = visible;
	}
}
