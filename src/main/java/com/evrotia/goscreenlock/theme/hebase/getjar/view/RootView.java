/*
 * Hosts the lock screen. It stacks three background layers and the clock, charging and call/SMS
 * views, feeds them settings and phone events from Bundles, and controls the animation thread.
 * Construction only decodes the backgrounds and publishes the screen size to ScreenUtil; child
 * views exist only after onStart receives a non-null bundle, and the null checks make earlier
 * updates do nothing. onMonitor routes single events, onResume starts UpdateLoop, onPause
 * interrupts it, and onDestroy recycles the bitmaps. Static fields carry settings that child views
 * read, e.g. ChargingView reads isFullScreen.
 */
package com.evrotia.goscreenlock.theme.hebase.getjar.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evrotia.goscreenlock.theme.hebase.getjar.R;
import com.evrotia.goscreenlock.theme.hebase.getjar.ScreenUtil;
import com.evrotia.goscreenlock.theme.hebase.getjar.util.BitmapLoader;
import com.evrotia.goscreenlock.theme.hebase.getjar.view.anim.Animatable;

import java.util.LinkedList;

/**
 * 根视图
 * 
 */
public class RootView extends FrameLayout {

	/**
	 * ChargingView reads this when it is built, so onStart sets it before creating that view.
	 */
	public static boolean isFullScreen = false;// 全屏
	public static boolean isQuakeEnabled = true;// 是否开启摇晃
	public static String dateFormat = "default";

	public static int is24HourTime = 0; // 是否使用24小时制

	private boolean showDate = true;

	private DisplayMetrics metrics = null;// 窗口属性
	private Context context = null; // 上下文

	private int screenWidth = 480; // 屏幕大小
	private int screenHeight = 800; // 屏幕大小
	private int callState = 0; // 电话状态
	private int smsState = 0; // 短信
	private int batteryState = 0;// 电池状态
	private int batteryLevel = 0;// 电池级别
	private int lockBackground = 0;// 锁屏背景

	private boolean isLargeScreen = false;// 大屏幕

	private boolean isSmallScreen = false;// 小屏幕

	// 小视图
	private ClockView clockView = null; // 时钟和日期
	private UnlockView callSmsView = null;
	private ChargingView chargingView = null;

	// 背景
	private ImageView topImage = null;
	private ImageView rotatingImage = null;
	private ImageView overlayImage = null;
	private BitmapDrawable topBackground = null;
	private BitmapDrawable rotatingBackground = null;
	private BitmapDrawable overlayBackground = null;

	/**
	 * Children that UpdateLoop calls update on at every tick. onStart fills it.
	 */
	LinkedList<Animatable> updatables = null;
	private Thread updateThread = null;
	/**
	 * Tick counter that UpdateLoop advances, wrapping from 100 back to 0.
	 */
	int frameCount = 0;

	public RootView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 初始化视图
		initialize(context);
	}

	public RootView(Context context) {
		super(context);
		// 初始化视图
		initialize(context);
	}

	/** 载入设置 */
	private void initialize(Context context) {
		this.context = context;

		metrics = context.getResources().getDisplayMetrics();
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		// The size must be published before any child is built, because the children take their
		// scale from ScreenUtil.width.
		ScreenUtil.width = screenWidth;
		ScreenUtil.height = screenHeight;
		ScreenUtil.init(context);

		// These thresholds match the 700-pixel checks in the child views.
		if (screenWidth > 700) {
			isLargeScreen = true;
		} else if (screenWidth < 400) {
			isSmallScreen = true;
		}

		topBackground = new BitmapDrawable(
				BitmapLoader.getInstance(this.context).load(R.drawable.bg, null));
		rotatingBackground = new BitmapDrawable(
				BitmapLoader.getInstance(this.context).load(R.drawable.bg1, null));
		overlayBackground = new BitmapDrawable(
				BitmapLoader.getInstance(this.context).load(R.drawable.bg2, null));

		updatables = new LinkedList<Animatable>();
	}

	public void onStart(Bundle paramBundle) {
		// With a null bundle nothing is built, and every later update finds null children.
		if (paramBundle != null) {
			this.showDate = paramBundle.getBoolean("isdisplaydate");
			dateFormat = paramBundle.getString("dateformat");
			isQuakeEnabled = paramBundle.getBoolean("isquake");
			this.is24HourTime = paramBundle.getInt("istime24");
			this.callState = paramBundle.getInt("call");
			this.smsState = paramBundle.getInt("sms");
			this.batteryState = paramBundle.getInt("batterystate");
			this.batteryLevel = paramBundle.getInt("batterylevel");
			this.lockBackground = paramBundle.getInt("lockbg");
			isFullScreen = paramBundle.getBoolean("isfullscreen");

			topImage = new ImageView(context);
			// Height is two-thirds of the width with integer division, e.g. 480 gives 320 and 500
			// gives 332.
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ScreenUtil.width,
					ScreenUtil.width / 3 * 2, Gravity.CENTER_VERTICAL);
			topImage.setLayoutParams(params);
			topImage.setBackgroundDrawable(topBackground);
			this.addView(topImage);

			rotatingImage = new ImageView(context);
			params = new FrameLayout.LayoutParams(ScreenUtil.width, ScreenUtil.width,
					Gravity.CENTER_VERTICAL);
			rotatingImage.setLayoutParams(params);
			rotatingImage.setBackgroundDrawable(rotatingBackground);
			this.addView(rotatingImage);
			// Makes one full turn every 60 seconds about the image's own center, repeating
			// forever.
			RotateAnimation rotate = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			rotate.setDuration(60000);
			rotate.setRepeatCount(Animation.INFINITE);
			rotate.setRepeatMode(Animation.INFINITE);
			rotatingImage.startAnimation(rotate);

			// A FrameLayout draws later children on top, so the overlay covers the first two
			// layers.
			overlayImage = new ImageView(context);
			params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
					FrameLayout.LayoutParams.FILL_PARENT);
			overlayImage.setLayoutParams(params);
			overlayImage.setBackgroundDrawable(overlayBackground);
			this.addView(overlayImage);

			// The interactive views are added after the backgrounds so that they draw above them.
			// Each is also registered for ticks.
			clockView = new ClockView(context);
			params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
			clockView.setLayoutParams(params);
			this.addView(clockView);
			updatables.add(clockView);

			chargingView = new ChargingView(context);
			params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
					FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL);
			chargingView.setLayoutParams(params);
			this.addView(chargingView);
			updatables.add(chargingView);

			callSmsView = new UnlockView(context);
			params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL);
			callSmsView.setLayoutParams(params);
			this.addView(callSmsView);
			updatables.add(callSmsView);

			updateBG(this.lockBackground);

			if (clockView != null) {
				clockView.setVisible(showDate);
			}

			// The first battery values are pushed only now, once both receiving views exist.
			updateBatteryState(this.batteryState);
			updateBatteryLevel(this.batteryLevel);
		}
	}

	public void onMonitor(Bundle paramBundle) {
		if (paramBundle != null) {
			// Each call handles one of four types, and unrecognized types change nothing. type
			// must be present, since equals is called on it.
			String type = paramBundle.getString("type");
			int param = paramBundle.getInt("param");
			if (type.equals("call")) {
				this.callState = param; // 电话
				updateCall(this.callState);
			} else if (type.equals("sms")) {
				this.smsState = param; // 短信
				updateSMS(this.smsState);
			} else if (type.equals("batterystate")) {
				this.batteryState = param;
				updateBatteryState(this.batteryState);
			} else if (type.equals("batterylevel")) {
				this.batteryLevel = param;
				updateBatteryLevel(this.batteryLevel);
			}
		}
	}

	public void updateSMS(int smsState) {
		if (callSmsView != null) {
			callSmsView.setShowSms(smsState);
		}
	}

	public void updateCall(int callState) {
		if (callSmsView != null) {
			callSmsView.setShowPhone(callState);
		}
	}

	/**
	 * The same state code goes to both views, where 1 means charging.
	 */
	private void updateBatteryState(int state) {
		if (chargingView != null) {
			chargingView.setChargingState(state);
		}
		if (clockView != null) {
			clockView.setChargingState(state);
		}
	}

	private void updateBatteryLevel(int level) {
		if (chargingView != null) {
			chargingView.setPercent(level);
		}
	}

	/** 暂停活动 */
	public void onPause() {
		Log.i("TEST", "onPause");
		stopUpdateThread();
	}

	/** 恢复活动 */
	public void onResume() {
		// 设置其他信息
		ScreenUtil.paused = false;
		// Re-applies the stored call and SMS states that onMonitor kept while paused.
		updateCall(callState);
		updateSMS(smsState);
		Log.i("TEST", "onresume");

		if (callSmsView != null) {
			callSmsView.reset();
		}
		// 刷新视图
		startUpdateThread();
		invalidate();
		new Thread(new DelayTask(this)).start();
	}

	public void updateBG(int resId) {
		setBackgroundDrawable(null);
	}

	/*
	 * 触屏事件
	 * @see android.view.View#onTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean onTouchEvent(MotionEvent paramMotionEvent) {
		// Declines every touch at this level, so events that no child takes go to the parent.
		return false;
	}

	/**
	 * Afterward the bitmaps are recycled and the context is null, so the view cannot be drawn or
	 * started again.
	 */
	public void onDestroy() {
		if (topBackground != null) {
			Bitmap recycleBitmap = topBackground.getBitmap();
			if (recycleBitmap != null) {
				recycleBitmap.recycle();
			}
			topBackground = null;
		}
		if (rotatingBackground != null) {
			Bitmap recycleBitmap = rotatingBackground.getBitmap();
			if (recycleBitmap != null) {
				recycleBitmap.recycle();
			}
			rotatingBackground = null;
		}
		if (overlayBackground != null) {
			Bitmap recycleBitmap = overlayBackground.getBitmap();
			if (recycleBitmap != null) {
				recycleBitmap.recycle();
			}
			overlayBackground = null;
		}
		metrics = null;

		if (clockView != null) {
			clockView.release();
		}

		if (callSmsView != null) {
			callSmsView.recycleBitmaps();
		}

		if (chargingView != null) {
			chargingView.release();
		}

		this.removeAllViews();
		this.context = null;
	}

	/* 开启更新视图的线程 */
	public void startUpdateThread() {
		// Keeps at most one loop thread, replacing one that is missing or has ended.
		if (updateThread == null || !updateThread.isAlive()) {
			updateThread = new Thread(new UpdateLoop(this));
			updateThread.start();
		}
	}

	/*
	 * 关闭更新视图的线程
	 */
	public void stopUpdateThread() {
		if (updateThread != null && updateThread.isAlive()) {
			// The interrupt ends the loop at its next check. The reference is dropped without
			// waiting, so one last tick may still run.
			updateThread.interrupt();
			updateThread = null;
		}
	}
}
