/*
 * Each test builds a RootView in a plain Robolectric activity through start(), which idles the
 * main looper so posted work has run, then drives it as the host would, through onMonitor changes,
 * resume and pause, broadcasts, raw touch events and onDestroy. Private view fields are read by
 * reflection through field().
 */
package com.evrotia.goscreenlock.theme.hebase.getjar.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.evrotia.goscreenlock.theme.hebase.getjar.ScreenUtil;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowVibrator;

/**
 * The lock screen as its host drives it: a RootView in an activity, started with a settings bundle.
 */
@RunWith(RobolectricTestRunner.class)
public class RootViewTest {

	private Activity activity;
	/**
	 * Replaced by each start(), which also makes it the activity's content view.
	 */
	private RootView root;

	@Before
	public void setUp() {
		this.activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * Only the date and quake flags vary; batterylevel is fixed at 50 and no other keys are set.
	 */
	private RootView start(boolean showDate, boolean quake) {
		Bundle settings = new Bundle();
		settings.putBoolean("isdisplaydate", showDate);
		settings.putBoolean("isquake", quake);
		settings.putInt("batterylevel", 50);
		this.root = new RootView(this.activity);
		this.activity.setContentView(this.root);
		this.root.onStart(settings);
		shadowOf(Looper.getMainLooper()).idle();
		return this.root;
	}

	private static Object field(Object target, String name) throws Exception {
		// getDeclaredField sees only fields declared on the object's own class, not inherited
		// ones, and throws NoSuchFieldException for a wrong name.
		Field field = target.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(target);
	}

	private static Bundle change(String type, int param) {
		Bundle bundle = new Bundle();
		bundle.putString("type", type);
		bundle.putInt("param", param);
		return bundle;
	}

	/**
	 * A null bundle adds no views; a real one adds six, three image layers first, then clock,
	 * charging and unlock views, so later ones draw on top. A second start with showDate false
	 * gives a clock whose visible is false.
	 */
	@Test
	public void onStartBuildsTheScreenBackToFront() {
		RootView empty = new RootView(this.activity);
		empty.onStart(null);
		assertEquals(0, empty.getChildCount());

		start(true, false);
		assertEquals(6, this.root.getChildCount());
		for (int i = 0; i < 3; i++) {
			assertTrue(this.root.getChildAt(i) instanceof ImageView);
		}
		assertTrue(((ClockView) this.root.getChildAt(3)).visible);
		assertTrue(this.root.getChildAt(4) instanceof ChargingView);
		assertTrue(this.root.getChildAt(5) instanceof UnlockView);
		assertFalse(((ClockView) start(false, false).getChildAt(3)).visible);
	}

	/**
	 * Values 1 and 2 turn the phone and sms icons on and 0 turns the phone off; batterystate 1
	 * means charging in both the charging view and the clock, 2 means not charging; an unknown
	 * type is ignored without throwing.
	 */
	@Test
	public void onMonitorPassesPhoneEventsToTheViews() throws Exception {
		start(true, false);
		UnlockView unlock = (UnlockView) this.root.getChildAt(5);
		ChargingView charging = (ChargingView) this.root.getChildAt(4);
		this.root.onMonitor(change("call", 1));
		this.root.onMonitor(change("sms", 2));
		this.root.onMonitor(change("batterystate", 1));
		this.root.onMonitor(change("batterylevel", 80));
		this.root.onMonitor(change("unknown", 5));
		assertEquals(true, field(unlock, "showPhone"));
		assertEquals(true, field(unlock, "showSms"));
		assertEquals(true, field(charging, "charging"));
		assertEquals(true, field(this.root.getChildAt(3), "charging"));
		assertEquals(80, field(charging, "percent"));

		this.root.onMonitor(change("call", 0));
		this.root.onMonitor(change("batterystate", 2));
		assertEquals(false, field(unlock, "showPhone"));
		assertEquals(false, field(charging, "charging"));
	}

	/**
	 * Nothing idles a looper here, so frames must come from the loop onResume starts; the test
	 * polls in real time for three frames, giving up after five seconds.
	 */
	@Test
	public void updateLoopRunsFromResumeToPause() throws Exception {
		start(true, false);
		this.root.onResume();
		long end = System.currentTimeMillis() + 5000;
		while (this.root.frameCount < 3 && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		assertTrue(this.root.frameCount >= 3);
		this.root.onPause();
		// The first 200 ms wait lets a frame already in progress end; the count must then stay put
		// for another 200 ms.
		Thread.sleep(200);
		int stopped = this.root.frameCount;
		Thread.sleep(200);
		assertEquals(stopped, this.root.frameCount);
	}

	/**
	 * The hour matrix is reset to identity first, so it only turns non-identity if the tick
	 * reaches the receiver registered during start and the clock handler moves the hand.
	 */
	@Test
	public void timeTickMovesTheHands() throws Exception {
		start(true, false);
		Matrix hour = (Matrix) field(this.root.getChildAt(3), "hourMatrix");
		hour.reset();
		this.activity.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(hour.isIdentity());
	}

	/** Touches in raw coordinates, relative to the slider's pivot; y grows downwards. */
	private void touch(int action, float dx, float dy) {
		// The pivot is the centre of the area below the status bar, in screen coordinates: with
		// height 800 and a 50 px bar, y = 375 + 50 + dy = 425 + dy.
		int statusBar = ScreenUtil.getStatusBarHeight(this.activity);
		float x = ScreenUtil.width / 2f + dx;
		float y = (ScreenUtil.height - statusBar) / 2f + dy + statusBar;
		this.root.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	/** Drags from the slider's handle, 60 px below the pivot, to (dx, dy) and lets go. */
	private void drag(float dx, float dy) {
		touch(MotionEvent.ACTION_DOWN, 0, 60);
		// A move at the handle comes before the move to (dx, dy), so the target is reached on the
		// second move event.
		touch(MotionEvent.ACTION_MOVE, 0, 60);
		touch(MotionEvent.ACTION_MOVE, dx, dy);
		touch(MotionEvent.ACTION_UP, dx, dy);
	}

	/**
	 * The angle comments match atan2(-dx, dy) in degrees, measured from straight down and positive
	 * to the left: (-100, 100) gives 45, (130, -130) gives -135.
	 */
	@Test
	public void dragToATargetUnlocksOrOpensAnApp() {
		ShadowApplication app = shadowOf(this.activity.getApplication());
		ShadowVibrator vibrator = shadowOf((Vibrator) this.activity.getSystemService(Activity.VIBRATOR_SERVICE));

		start(true, false);
		// About 17 degrees and 104 px from the pivot, which reaches no target.
		drag(-30, 100); // short of any target
		assertTrue(app.getBroadcastIntents().isEmpty());
		assertNull(app.getNextStartedActivity());

		// 45 degrees unlocks by broadcast, with the theme's package as the "theme" extra; quake is
		// off, so nothing vibrates.
		drag(-100, 100); // 45 degrees
		Intent unlock = app.getBroadcastIntents().get(0);
		assertEquals("com.evrotia.goscreenlock.unlock", unlock.getAction());
		assertEquals(this.activity.getPackageName(), unlock.getStringExtra("theme"));
		assertNull(vibrator.getPattern());

		start(true, true);
		touch(MotionEvent.ACTION_DOWN, 0, 60);
		touch(MotionEvent.ACTION_MOVE, 0, 60);
		// Sent step by step so vibration can be checked on entering the target, before release.
		touch(MotionEvent.ACTION_MOVE, -130, -130); // 135 degrees
		assertArrayEquals(new long[] { 0, 50 }, vibrator.getPattern());
		// Clearing the recorded pattern shows that another move within the same target does not
		// vibrate again.
		ShadowVibrator.reset();
		touch(MotionEvent.ACTION_MOVE, -130, -130);
		assertNull(vibrator.getPattern());
		// Release at 135 degrees starts the messaging selector intent that Navigator builds for
		// "sms".
		touch(MotionEvent.ACTION_UP, -130, -130);
		assertTrue(app.getNextStartedActivity().getSelector().hasCategory(Intent.CATEGORY_APP_MESSAGING));

		start(true, true);
		drag(100, 100); // -45 degrees
		assertEquals(Intent.ACTION_DIAL, app.getNextStartedActivity().getAction());

		start(true, true);
		drag(130, -130); // -135 degrees
		assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, app.getNextStartedActivity().getAction());
	}

	@Test
	public void onDestroyReleasesBitmapsAndTheTimeReceiver() {
		start(true, false);
		Bitmap background = ((BitmapDrawable) this.root.getChildAt(0).getBackground()).getBitmap();
		this.root.onDestroy();
		assertTrue(background.isRecycled());
		for (ShadowApplication.Wrapper wrapper : shadowOf(this.activity.getApplication()).getRegisteredReceivers()) {
			assertFalse(wrapper.getBroadcastReceiver() instanceof TimeTickReceiver);
		}
	}
}
