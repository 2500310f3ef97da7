/*
 * Two Robolectric tests run the theme as its hosts would and print what happened. lockScreen puts
 * a RootView in a title-less activity, starts it with settings, changes the battery level and
 * takes it through resume, pause and destroy; offersWall opens the offers activity with launch
 * extras and prints the loaded URL, price, points and button text. Both end in save().
 */
package com.evrotia.goscreenlock.theme.hebase.getjar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.evrotia.goscreenlock.theme.hebase.getjar.view.RootView;
import com.tapjoy.sdk.android.publisher.TJCOffersWebView;

import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start example: plays the hosts' part (the lock-screen host app and the offers SDK) on
 * Robolectric, prints what it did and saves both screens under target/. Run with -Dtest=Example.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Example {

	/**
	 * The view must already be laid out: a zero width or height makes createBitmap throw, and the
	 * target directory must exist for FileOutputStream to open.
	 */
	private static void save(View view, String name) throws IOException {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/" + name)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("saved target/" + name);
	}

	@Test
	public void lockScreen() throws Exception {
		// the host's lock window: below the status bar, with no title bar
		ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class);
		// Set on the unstarted activity because a theme only takes effect if set before setup()
		// creates the window.
		controller.get().setTheme(android.R.style.Theme_NoTitleBar);
		Activity host = controller.setup().get();
		RootView root = new RootView(host);
		host.setContentView(root);
		Bundle settings = new Bundle();
		settings.putBoolean("isdisplaydate", true);
		settings.putBoolean("isquake", true);
		settings.putInt("call", 1);
		settings.putInt("sms", 2);
		settings.putInt("batterystate", 1);
		settings.putInt("batterylevel", 57);
		settings.putBoolean("isfullscreen", false);
		// Settings go in before the view is resumed; in RootViewTest, onResume starts the frame
		// loop that runs until onPause.
		root.onStart(settings);
		root.onResume();
		System.out.println("lock screen started with " + settings + ": " + root.getChildCount() + " views");
		Bundle change = new Bundle();
		change.putString("type", "batterylevel");
		change.putInt("param", 80);
		// A change is a bundle with a type name and an int param, here raising the level from 57
		// to 80.
		root.onMonitor(change);
		System.out.println("battery level changed to 80");
		// The sleep gives the frame loop time to run; idle() then runs what was posted to the main
		// looper, so the snapshot shows the new state.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		save(root, "lock-screen.png");
		// Pause comes before destroy so the loop has stopped before onDestroy releases the
		// bitmaps.
		root.onPause();
		root.onDestroy();
		System.out.println("lock screen paused and destroyed");
	}

	@Test
	public void offersWall() throws Exception {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// URL_PARAMS becomes the offers page query, as TJCOffersWebViewTest checks, with USER_ID
		// added to it.
		intent.putExtra("URL_PARAMS", "app_id=example&display_multiplier=1.0");
		intent.putExtra("USER_ID", "example user");
		TJCOffersWebView wall = Robolectric.buildActivity(TJCOffersWebView.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		View screen = wall.getWindow().getDecorView();
		ViewGroup content = wall.findViewById(android.R.id.content);
		// Child 1 of the layout root is the WebView, the index TJCOffersWebViewTest also reads.
		WebView page = (WebView) ((ViewGroup) content.getChildAt(0)).getChildAt(1);
		System.out.println("offers wall loaded " + shadowOf(page).getLastLoadedUrl());
		System.out.println("price: " + ((TextView) wall.findViewById(R.id.coinsnum)).getText()
				+ ", points: " + ((TextView) wall.findViewById(R.id.usercoin)).getText()
				+ ", button: " + ((TextView) wall.findViewById(R.id.buytheme)).getText());
		save(screen, "offers-wall.png");
	}
}
