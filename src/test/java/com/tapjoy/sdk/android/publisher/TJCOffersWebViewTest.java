/*
 * Robolectric tests of the offers activity launched the way the SDK launches it. A JDK HttpServer
 * on a free local port receives price records into a shared queue that record() polls, and setUp
 * points AppConfig.priceUrl at it, empties the queue and spends the whole balance held by h, so
 * every test starts with no points.
 */
package com.tapjoy.sdk.android.publisher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.evrotia.goscreenlock.theme.hebase.getjar.AppConfig;
import com.evrotia.goscreenlock.theme.hebase.getjar.GOScreenLockInstallDialog;
import com.evrotia.goscreenlock.theme.hebase.getjar.R;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The offers wall as the offers SDK starts it, with the SDK stand-in and a store server on this
 * machine.
 */
@RunWith(RobolectricTestRunner.class)
public class TJCOffersWebViewTest {

	/**
	 * The theme's application id, expected at index 2 of every record.
	 */
	private static final String PACKAGE = "com.evrotia.goscreenlock.theme.hebase.getjar";
	/**
	 * Static so the server's handler, which runs on its own thread, can share it with the tests;
	 * the blocking queue lets record() wait for posts.
	 */
	private static final BlockingQueue<String> records = new LinkedBlockingQueue<String>();
	private static HttpServer store;

	@BeforeClass
	public static void startStore() throws IOException {
		// Port 0 lets the system pick a free port, read back later through getAddress(); backlog 0
		// takes the system default.
		store = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// One handler for every path: it queues the request body as UTF-8 text and answers 200
		// with no body, which -1 declares.
		store.createContext("/", exchange -> {
			records.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		store.start();
	}

	/** Spends what earlier tests left, so each starts unpaid. */
	@Before
	public void setUp() {
		AppConfig.priceUrl = "http://127.0.0.1:" + store.getAddress().getPort() + "/price";
		records.clear();
		// The balance is read first and its callback spends exactly that many points, so whatever
		// earlier awards left ends at 0; both callbacks run synchronously inside h, and failures
		// are ignored.
		final z spent = new z() {
			public void b(String currencyName, int pointTotal) {
			}

			public void b(String error) {
			}
		};
		h.a(new y() {
			public void a(String currencyName, int pointTotal) {
				h.a(pointTotal, spent);
			}

			public void a(String error) {
			}
		});
	}

	/** Starts the offers wall as the SDK does. */
	private static ActivityController<TJCOffersWebView> start(String key, String value) {
		// setup() takes the activity through create, start and resume before idle() runs what
		// those posted.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.putExtra(key, value);
		intent.putExtra("USER_ID", "user 7");
		ActivityController<TJCOffersWebView> controller = Robolectric.buildActivity(TJCOffersWebView.class, intent).setup();
		idle();
		return controller;
	}

	private static TJCOffersWebView open(String key, String value) {
		return start(key, value).get();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Index picks a child of the layout root under android.R.id.content: 1 is the WebView on the
	 * offers screen, 0 the message on the no-network screen.
	 */
	private static View content(Activity activity, int index) {
		ViewGroup root = activity.findViewById(android.R.id.content);
		return ((ViewGroup) root.getChildAt(0)).getChildAt(index);
	}

	/** Waits for the store to receive a record of the given type. */
	private static String record(String type) throws InterruptedException {
		// Each poll waits up to ten seconds; records of other types are thrown away while
		// scanning, so a later call cannot find them. Splitting on the escaped || puts the type at
		// index 3: "hebase||us||pkg||1||…" gives [hebase, us, pkg, 1, …].
		for (String record; (record = records.poll(10, TimeUnit.SECONDS)) != null;) {
			if (record.split("\\|\\|")[3].equals(type)) {
				return record;
			}
		}
		throw new AssertionError("no record of type " + type);
	}

	private static String dialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/**
	 * The URL_PARAMS query is kept, USER_ID is appended as publisher_user_id and spaces become
	 * %20; the price field shows themePrice as plain text.
	 */
	@Test
	public void opensTheOffersPageWithThePrice() {
		TJCOffersWebView activity = open("URL_PARAMS", "app_id=12&name=my theme");
		WebView page = (WebView) content(activity, 1);
		assertEquals("https://ws.tapjoyads.com/get_offers/webpage?app_id=12&name=my%20theme&publisher_user_id=user%207",
				shadowOf(page).getLastLoadedUrl());
		assertEquals("100", ((TextView) activity.findViewById(R.id.coinsnum)).getText().toString());
		assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
		// No real page loads here, so the test calls the client's onPageFinished itself to see the
		// bar hidden.
		shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
		assertEquals(View.GONE, activity.progressBar.getVisibility());

		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());

		// DISPLAY_AD_URL is loaded as given apart from encoding, with no user id appended; with no
		// extras at all the activity still starts and shows the price.
		TJCOffersWebView ad = open("DISPLAY_AD_URL", "https://ads.example/an ad");
		assertEquals("https://ads.example/an%20ad", shadowOf((WebView) content(ad, 1)).getLastLoadedUrl());

		TJCOffersWebView bare = Robolectric.buildActivity(TJCOffersWebView.class, new Intent(Intent.ACTION_VIEW)).setup().get();
		assertEquals("100", ((TextView) bare.findViewById(R.id.coinsnum)).getText().toString());
	}

	@Test
	public void showsTheErrorScreenWithoutANetwork() {
		Context context = Robolectric.setupActivity(Activity.class);
		// The test relies on the application sharing one ConnectivityManager, so clearing its
		// network before launch makes the offers activity start offline: it shows only the no-net
		// text and has no buy button.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		TJCOffersWebView activity = open("URL_PARAMS", "app_id=12");
		assertEquals(activity.getString(R.string.tapjoy_no_net), ((TextView) content(activity, 0)).getText().toString());
		assertNull(activity.findViewById(R.id.buytheme));
	}

	@Test
	public void resumeShowsThePoints() {
		ActivityController<TJCOffersWebView> controller = start("URL_PARAMS", "app_id=12");
		// Points awarded after start show only after a pause and resume, padded as " 7 ".
		h.award(7);
		controller.pause().resume();
		idle();
		TJCOffersWebView activity = controller.get();
		assertEquals(" 7 ", ((TextView) activity.findViewById(R.id.usercoin)).getText().toString());
	}

	/**
	 * Exactly the price is enough. One click spends it, stores the purchased flag, broadcasts a
	 * success response, opens GOScreenLockInstallDialog, finishes the activity and posts a type-1
	 * record; the button stays enabled.
	 */
	@Test
	public void buyingWithEnoughPointsFinishesThePurchase() throws Exception {
		TJCOffersWebView activity = open("URL_PARAMS", "app_id=12");
		h.award(AppConfig.themePrice);
		idle();
		View buy = activity.findViewById(R.id.buytheme);
		buy.performClick();
		idle();

		assertTrue(buy.isEnabled());
		assertTrue(activity.isFinishing());
		assertTrue(activity.getSharedPreferences("tapjoy", Context.MODE_PRIVATE).getBoolean("purchased", false));
		Intent response = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
		assertEquals("com.evrotia.goscreenlock.action.getJarResponse", response.getAction());
		assertEquals("success", response.getStringExtra("state"));
		assertEquals(GOScreenLockInstallDialog.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// The whole record is compared as one string, so adding, dropping or reordering a field
		// fails this test.
		assertEquals("hebase||us||" + PACKAGE + "||1||0||0||100||0||-1||-1||-1||0||-1||-1||", record("1"));
	}

	/**
	 * With the balance at 0 the click brings the not-enough-coins dialog and leaves the activity
	 * open.
	 */
	@Test
	public void buyingWithTooFewPointsSaysSo() {
		TJCOffersWebView activity = open("URL_PARAMS", "app_id=12");
		View buy = activity.findViewById(R.id.buytheme);
		buy.performClick();
		idle();
		assertEquals(activity.getString(R.string.tapjoy_no_enough_coins), dialogMessage());
		assertTrue(buy.isEnabled());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void buyingWithoutANetworkSaysSo() {
		TJCOffersWebView activity = open("URL_PARAMS", "app_id=12");
		// Going offline after launch shows that the network is checked on the click itself; the
		// dialog is there without idling the looper.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		activity.findViewById(R.id.buytheme).performClick();
		assertEquals(activity.getString(R.string.tapjoy_no_net), dialogMessage());
	}

	/**
	 * The award reaches the earned-points notifier the activity set in h, which leads to a type-0
	 * record carrying the package at index 2 and "0" at index 11.
	 */
	@Test
	public void earnedPointsPostARecord() throws Exception {
		open("URL_PARAMS", "app_id=12");
		h.award(5);
		idle();
		String[] fields = record("0").split("\\|\\|");
		assertEquals(PACKAGE, fields[2]);
		assertEquals("0", fields[11]);
	}

	@Test
	public void videoNoticesSetTheStatus() {
		TJCOffersWebView activity = open("URL_PARAMS", "app_id=12");
		activity.a();
		assertEquals("VIDEO READY!", activity.d_2);
		activity.b(2);
		assertEquals("VIDEO ERROR: Network error on init videos", activity.d_2);
	}

	/**
	 * First the host app is missing, so OK opens its market page; then it is registered with a
	 * MAIN/LAUNCHER filter, getLaunchIntentForPackage finds it, and OK launches that component.
	 */
	@Test
	public void installDialogOpensTheHostAppOrItsMarketPage() {
		GOScreenLockInstallDialog dialog = Robolectric.setupActivity(GOScreenLockInstallDialog.class);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("market://details?id=com.evrotia.goscreenlock",
				shadowOf(dialog).getNextStartedActivity().getDataString());
		assertTrue(dialog.isFinishing());

		ComponentName host = new ComponentName("com.evrotia.goscreenlock", "com.evrotia.goscreenlock.Main");
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(dialog.getPackageManager()).addActivityIfNotPresent(host);
		// The filter is needed as well: an activity without a launcher filter gives no launch
		// intent, and the dialog would still choose the market page.
		shadowOf(dialog.getPackageManager()).addIntentFilterForActivity(host, launcher);
		dialog = Robolectric.setupActivity(GOScreenLockInstallDialog.class);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(host, shadowOf(dialog).getNextStartedActivity().getComponent());
	}
}
