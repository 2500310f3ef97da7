/*
 * Shows a theme purchase screen: a header with the theme price, the user's point balance and a buy
 * button, stacked above a WebView that loads an offers page. onCreate builds the page URL from
 * intent extras, hands this activity to h, and builds the layout according to network
 * availability. The interface callbacks a and b only record state in flags and text fields and
 * post viewUpdater to a main-thread handler; updateViews applies and clears those flags on the
 * views. A successful spend marks the purchase, reports it to the price server on a background
 * thread, broadcasts success, finishes the activity and opens the install dialog.
 */
package com.tapjoy.sdk.android.publisher;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrotia.goscreenlock.theme.hebase.getjar.AppConfig;
import com.evrotia.goscreenlock.theme.hebase.getjar.Cipher;
import com.evrotia.goscreenlock.theme.hebase.getjar.ComponentLauncher;
import com.evrotia.goscreenlock.theme.hebase.getjar.GOScreenLockInstallDialog;
import com.evrotia.goscreenlock.theme.hebase.getjar.NetworkUtils;
import com.evrotia.goscreenlock.theme.hebase.getjar.R;
import com.evrotia.goscreenlock.theme.hebase.getjar.TapjoyHelper;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class TJCOffersWebView extends Activity implements android.view.View.OnClickListener, ag, p, y, z {

    private WebView webView = null;
    private String url = null;
    Dialog s = null;
    private String t = "";
    private String u = "";
    private String v = "";

    final String a = "Offers";
    /**
     * True when the intent supplied DISPLAY_AD_URL; that URL is then loaded exactly as given.
     */
    boolean isAd = false;    // false, not AD
    /**
     * Stays false until the first onResume completes, so the reconnect in onResume is skipped on
     * the first resume.
     */
    private boolean resumed = false;

    /**
     * Builds the price record sent to the store server.
     */
    static String buildPriceRecord(TJCOffersWebView view, int type, int coins, int backCoins, int backCount, int count, int mode) {
        // Fields are joined with "||" in a fixed order: theme id, country, package name, type,
        // coins, backCoins, backCount, count, three fixed -1 fields, mode, then two -1 fields with
        // a trailing separator; e.g. a spend report starts
        // "<themeId>||<country>||<package>||1||0||0||".
        StringBuffer buffer = new StringBuffer();
        getLanguage(view);
        buffer.append(AppConfig.themeId).append("||").append(getCountry(view)).append("||")
                .append(view.getPackageName()).append("||").append(type).append("||").append(coins).append("||").append(backCoins)
                .append("||").append(backCount).append("||").append(count).append("||-1||-1||-1||").append(mode)
                .append("||-1||-1||");
        Log.i("debug", buffer.toString());
        return buffer.toString();
    }

    /**
     * Applies the pending state changes to the views.
     */
    static void updateViews(TJCOffersWebView view) {
        // Runs on the main thread because it changes views; each flag is cleared after it is
        // handled, so extra posts of the updater do not repeat an effect.
        if (view.viewChanged) {
            view.container.removeAllViews();
            view.container.addView(view.pendingView);
            view.viewChanged = false;
        }
        if (view.pointsLabel != null && view.pointsChanged) {
            // The balance is padded with one space on each side.
            view.pointsLabel.setText(" " + view.pointsText + " ");
            view.pointsChanged = false;
        }
        if (view.spent) {
            // The button was disabled by onClick; it is enabled again before the activity
            // finishes.
            view.buyButton.setEnabled(true);
            view.tapjoyHelper.markPurchased();
            view.reportPrice(1, 0, 0, AppConfig.themePrice);
            Intent intent = new Intent("com.evrotia.goscreenlock.action.getJarResponse");
            intent.putExtra("state", "success");
            view.sendBroadcast(intent);
            view.finish();
            // finish only schedules the activity's end, so the install dialog launch still runs.
            ComponentLauncher.launch(view, view.getPackageName(),
                    GOScreenLockInstallDialog.class.getName());
            view.spent = false;
        }
        if (view.spendFailed) {
            // Failure shows a modal message and re-enables the button so the user can try again.
            showMessage(view, R.string.tapjoy_no_enough_coins);
            view.buyButton.setEnabled(true);
            view.spendFailed = false;
        }
        if (view.earned) {
            // Earned points are reported with type 0 and 1 for both coins and backCoins.
            view.reportPrice(0, 1, 1, AppConfig.themePrice);
            view.earned = false;
        }
    }

    /**
     * Posts the price record to the store server.
     */
    static void postPriceRecord(String data) {
        // Blocks on the network, so it must not run on the main thread; every failure is printed
        // and swallowed, and the response stream is opened but never read.
        try {
            StringEntity entity = new StringEntity(data, "UTF-8");
            HttpPost post = new HttpPost(AppConfig.priceUrl);
            post.setEntity(entity);
            HttpEntity responseEntity = new DefaultHttpClient().execute(post).getEntity();
            if (responseEntity != null) {
                responseEntity.getContent();
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        h.a();
        h.a((ag) this);
        h.a();
        h.a((p) this);
        h.a();
        h.a((y) this);
        tapjoyHelper = new TapjoyHelper(this);

        Bundle bundle = getIntent().getExtras();
        // With DISPLAY_AD_URL present, that URL is used; otherwise URL_PARAMS is extended with
        // publisher_user_id from USER_ID, and, when j.k() is true, with all_videos when j.g() is
        // "wifi" or j.j() is false, else with video_offer_ids from j.f().
        if (bundle != null) {
            if (bundle.getString("DISPLAY_AD_URL") != null) {
                isAd = true; // true, URL provided is AD
                url = bundle.getString("DISPLAY_AD_URL");
            } else {
                isAd = false;
                u = bundle.getString("URL_PARAMS");
                v = bundle.getString("USER_ID");
                u += "&publisher_user_id=" + v;
                if (j.k()) {
                    if (j.g().equals("wifi") || !j.j()) {
                        u += "&all_videos=true";
                    } else {
                        u += "&video_offer_ids=" + j.f();
                    }
                    x.a(a, "getVideoIDs: [" + j.f() + "]");
                }
                x.a(a, "urlParams: [" + u + "]");
                url = "https://ws.tapjoyads.com/get_offers/webpage?" + u;
            }
        } else {
            x.b(a, "Tapjoy offers meta data initialization fail.");
        }

        if (url != null) {
            // Only spaces are escaped; every other character is passed to the WebView unchanged.
            url = url.replaceAll(" ", "%20");
        }
        t = j.h();
        x.a(a, "clientPackage: [" + t + "]");

        // requestWindowFeature must run before setContentView, which is why the window setup
        // follows super.onCreate and precedes the layout.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        webView = new WebView(this);
        
        webView.setWebViewClient(new OffersWebViewClient(this));
        webView.getSettings().setJavaScriptEnabled(true);
        View view = View.inflate(this, R.layout.tapjoy, null);
        
        progressBar = new ProgressBar(this, null,  android.R.attr.progressBarStyleLarge);
		progressBar.setVisibility(View.VISIBLE);

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);

		progressBar.setLayoutParams(lp);
		
		// These labels and the button come from the inflated header and stay set even when the
		// header is not shown.
		priceLabel = (TextView) (view.findViewById(R.id.coinsnum));
		priceLabel.setText(String.valueOf(AppConfig.themePrice));
		
		pointsLabel = (TextView) (view.findViewById(R.id.usercoin));
		buyButton = (Button) (view.findViewById(R.id.buytheme));
		buyButton.setOnClickListener(this);
        
        View tapjoyErrorView = View.inflate(this, R.layout.tapjoy_error, null);
        
        // With a network the header, the web view and the progress bar are stacked; without one
        // only the error layout is shown, although the URL is still loaded below.
        if(NetworkUtils.isNetworkAvailable(this)) {
        	linearLayout.addView(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        	linearLayout.addView(webView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        	linearLayout.addView(progressBar);
        } else {
        	linearLayout.addView(tapjoyErrorView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }
        
        setContentView(linearLayout);
        webView.loadUrl(url);
        x.a(a, "Opening URL = [" + url + "]");
    }

    @Override
    protected void onResume() {
        h.a();
        h.a((y) this);
        // Re-forces portrait on every resume.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onResume();
        // Reloads the offers page on every resume, so the page reflects the latest state.
        if (url != null && webView != null) {
            webView.loadUrl(url);
        }
        // From the second resume on, calls j.a().b() whenever j.a() is non-null.
        if (resumed && j.a() != null) {
            x.a(a, "call connect");
            j.a().b();
        }
        resumed = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // Clears the cache and destroys the WebView, which the activity owns, after the
            // activity is torn down.
            webView.clearCache(true);
            webView.destroyDrawingCache();
            webView.destroy();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		keyEvent.getRepeatCount();
    	}
    	return super.onKeyDown(keyCode, keyEvent);
    }

    TapjoyHelper tapjoyHelper;
    private TextView priceLabel; // theme price label
    /**
     * Package-visible so updateViews, which is static, can reach it.
     */
    TextView pointsLabel; // user points label
    Button buyButton;
    int pointTotal;
    String currencyName;
   
    View pendingView; // view to show in the container
    LinearLayout container; // container of the swapped view
    
    String d_2 = ""; // last status message
    String pointsText = ""; // points text shown to the user
    String f = "";
    boolean pointsChanged = false; // points label needs an update
    ProgressBar progressBar;
    boolean earned = false; // points were earned
    boolean spent = false; // points were spent, finish the purchase
    boolean spendFailed = false; // spending points failed
    boolean viewChanged = false; // container view needs to be swapped
   
    /**
     * Created with the activity on the main thread, so runnables posted from callbacks run on the
     * UI thread.
     */
    final Handler handler = new Handler();
    final Runnable viewUpdater = new ViewUpdater(this);


    @Override
    public final void a(final String currencyName, final int pointTotal) {
        Log.i("EASY_APP", "currencyName: " + currencyName);
        Log.i("EASY_APP", "pointTotal: " + pointTotal);

        this.currencyName = currencyName;
        this.pointTotal = pointTotal;
        
        pointsChanged = true;
        if (earned) {
            pointsText = pointTotal + "";
            earned = false;
        } else {
            pointsText = "" + pointTotal;
        }
        handler.post(viewUpdater);
    }

    @Override
    public final void a(final String error) {
        Log.i("EASY_APP", "getTapPoints error: " + error);
        pointsChanged = true;
        d_2 = "Unable to retrieve tap points from server.";
        handler.post(viewUpdater);
    }

    @Override
    public final void b(final String currencyName, final int pointTotal) {
        Log.i("EASY_APP", "currencyName: " + currencyName);
        Log.i("EASY_APP", "pointTotal: " + pointTotal);

        spent = true;
        pointsChanged = true;
        pointsText = "" + pointTotal;
        handler.post(viewUpdater);
    }
    
    @Override
    public final void b(final String error) {
        Log.i("EASY_APP", "spendTapPoints error: " + error);

        spendFailed = true;
        pointsChanged = true;
        d_2 = "Spend Tap Points: " + error;
        handler.post(viewUpdater);
    }
    
    @Override
    public final void a(final int pointsEarned) {
        earned = true;
        pointsChanged = true;
        d_2 = "You've just earned " + pointsEarned + " Tap Points!";
        handler.post(viewUpdater);
    }
    
    @Override
    public final void a() {
        Log.i("EASY_APP", "VIDEO READY");
        pointsChanged = true;
        d_2 = "VIDEO READY!";
        handler.post(viewUpdater);
    }

    @Override
    public final void b(final int statusCode) {
        Log.i("EASY_APP", "VIDEO ERROR: " + statusCode);
        switch (statusCode) {
        case 1:
        d_2 = "VIDEO ERROR: No SD card or external media storage mounted on device";
        break;
        case 2:
        d_2 = "VIDEO ERROR: Network error on init videos";
        break;
        case 3:
        d_2 = "VIDEO ERROR: Error playing video";
        break;
        default:
        // do nothing
        }
        pointsChanged = true;
        handler.post(viewUpdater);
    }

    @Override
    public final void b() {
        Log.i("EASY_APP", "VIDEO COMPLETE");
    }

    private static void showMessage(Context context, int messageId) {
        // A modal, non-cancelable dialog that only the OK button dismisses.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setTitle(R.string.app_name);
        builder.setMessage(messageId);
        builder.setPositiveButton("OK", null);
        builder.setCancelable(false);
        builder.show();
    }

    final void reportPrice(int type, int coins, int backCoins, int backCount) {
        // Runs on a new thread so the blocking network post stays off the UI thread.
        Thread awardThread = new Thread(new PriceReporter(this, type, coins, backCoins, backCount));
        awardThread.start();
    }
    
    /**
     * Prefers the SIM country code and falls back to the default locale's country in lower case;
     * any exception counts as no SIM value. E.g. an empty SIM code with locale en_US gives "us".
     */
    private static String getCountry(Context context) {
		String locale = null;

		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				locale = tm.getSimCountryIso();
			}
		} catch (Throwable exp) {
			locale = null;
		}

		if (locale == null || locale.equals("")) {
			locale = Locale.getDefault().getCountry().toLowerCase();
		}

		return locale != null ? locale : "error";
	}
    
    /**
     * Builds language_country in lower case, e.g. "en_gb" from an English default language and a
     * GB SIM; without a SIM code it falls back to the default locale's country.
     */
    private static String getLanguage(Context context) {
		String locale = null;

		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				locale = tm.getSimCountryIso();
				if (locale != null && !locale.equals(""))
					locale = String.format("%s_%s", Locale.getDefault()
							.getLanguage().toLowerCase(), locale.toLowerCase());
			}
		} catch (Throwable exp) {
		}

		if (locale == null || locale.equals("")) {
			locale = String.format("%s_%s", Locale.getDefault().getLanguage()
					.toLowerCase(), Locale.getDefault().getCountry()
					.toLowerCase());
		}
		Log.d("debug", "language :" + locale);
		return locale != null ? locale : "error";
	}

	/**
	 * Decrypts value with Cipher.decrypt and returns the text after a UTF-8 encode and decode
	 * round trip.
	 */
	static String e(String value) {
		String decrypted = null;
		byte[] result = null;
		if (value != null) {
			String plain = Cipher.decrypt(value, "YOUR_DECRYPTION_KEY");
			try {
				result = plain.getBytes("UTF-8");
			} catch (UnsupportedEncodingException uee) {
				uee.printStackTrace();
			}
		}

		try {
			decrypted = new String(result, "UTF-8");
		} catch (UnsupportedEncodingException uee) {
			uee.printStackTrace();
		}
		return decrypted;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buytheme:
			// With a network the button is disabled until the spend callback's outcome re-enables
			// it in updateViews; without one only a message is shown and the button stays enabled.
			if(NetworkUtils.isNetworkAvailable(this)) {
				h.a();
				h.a(AppConfig.themePrice, this);
				buyButton.setEnabled(false);
			} else {
				showMessage(this, R.string.tapjoy_no_net);
			}
			
			break;
		default:
			break;
		}
	}
}
