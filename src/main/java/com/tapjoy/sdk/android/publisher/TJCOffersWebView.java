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

    private WebView p = null;
    private String q = null;
    Dialog s = null;
    private String t = "";
    private String u = "";
    private String v = "";

    final String a = "Offers";
    boolean w = false;    // false, not AD
    private boolean x_2 = false;

    /**
     * Builds the price record sent to the store server.
     */
    static String buildPriceRecord(TJCOffersWebView view, int type, int coins, int backCoins, int backCount, int count, int mode) {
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
        if (view.k) {
            view.m.removeAllViews();
            view.m.addView(view.l);
            view.k = false;
        }
        if (view.z != null && view.g) {
            view.z.setText(" " + view.e + " ");
            view.g = false;
        }
        if (view.i) {
            view.y.setEnabled(true);
            view.B.markPurchased();
            view.reportPrice(1, 0, 0, AppConfig.themePrice);
            Intent intent = new Intent("com.evrotia.goscreenlock.action.getJarResponse");
            intent.putExtra("state", "success");
            view.sendBroadcast(intent);
            view.finish();
            ComponentLauncher.launch(view, view.getPackageName(),
                    GOScreenLockInstallDialog.class.getName());
            view.i = false;
        }
        if (view.j_2) {
            showMessage(view, R.string.tapjoy_no_enough_coins);
            view.y.setEnabled(true);
            view.j_2 = false;
        }
        if (view.h_2) {
            view.reportPrice(0, 1, 1, AppConfig.themePrice);
            view.h_2 = false;
        }
    }

    /**
     * Posts the price record to the store server.
     */
    static void postPriceRecord(String data) {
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
        B = new TapjoyHelper(this);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.getString("DISPLAY_AD_URL") != null) {
                w = true; // true, URL provided is AD
                q = bundle.getString("DISPLAY_AD_URL");
            } else {
                w = false;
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
                q = "https://ws.tapjoyads.com/get_offers/webpage?" + u;
            }
        } else {
            x.b(a, "Tapjoy offers meta data initialization fail.");
        }

        if (q != null) {
            q = q.replaceAll(" ", "%20");
        }
        t = j.h();
        x.a(a, "clientPackage: [" + t + "]");

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        p = new WebView(this);
        
        p.setWebViewClient(new OffersWebViewClient(this));
        p.getSettings().setJavaScriptEnabled(true);
        View view = View.inflate(this, R.layout.tapjoy, null);
        
        r = new ProgressBar(this, null,  android.R.attr.progressBarStyleLarge);
		r.setVisibility(View.VISIBLE);

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);

		r.setLayoutParams(lp);
		
		A = (TextView) (view.findViewById(R.id.coinsnum));
		A.setText(String.valueOf(AppConfig.themePrice));
		
		z = (TextView) (view.findViewById(R.id.usercoin));
		y = (Button) (view.findViewById(R.id.buytheme));
		y.setOnClickListener(this);
        
        View tapjoyErrorView = View.inflate(this, R.layout.tapjoy_error, null);
        
        if(NetworkUtils.isNetworkAvailable(this)) {
        	linearLayout.addView(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        	linearLayout.addView(p, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        	linearLayout.addView(r);
        } else {
        	linearLayout.addView(tapjoyErrorView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }
        
        setContentView(linearLayout);
        p.loadUrl(q);
        x.a(a, "Opening URL = [" + q + "]");
    }

    @Override
    protected void onResume() {
        h.a();
        h.a((y) this);
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onResume();
        if (q != null && p != null) {
            p.loadUrl(q);
        }
        if (x_2 && j.a() != null) {
            x.a(a, "call connect");
            j.a().b();
        }
        x_2 = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (p != null) {
            p.clearCache(true);
            p.destroyDrawingCache();
            p.destroy();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		keyEvent.getRepeatCount();
    	}
    	return super.onKeyDown(keyCode, keyEvent);
    }

    TapjoyHelper B;
    private TextView A; // theme price label
    TextView z; // user points label
    Button y; // buy button
    int b; // point total
    String c_3; // currency name
   
    View l; // view to show in the container
    LinearLayout m; // container of the swapped view
    
    String d_2 = ""; // last status message
    String e = ""; // points text shown to the user
    String f = "";
    boolean g = false; // points label needs an update
    ProgressBar r;
    boolean h_2 = false; // points were earned
    boolean i = false; // points were spent, finish the purchase
    boolean j_2 = false; // spending points failed
    boolean k = false; // container view needs to be swapped
   
    final Handler n = new Handler();
    final Runnable o = new ViewUpdater(this);


    @Override
    public final void a(final String currencyName, final int pointTotal) {
        Log.i("EASY_APP", "currencyName: " + currencyName);
        Log.i("EASY_APP", "pointTotal: " + pointTotal);

        this.c_3 = currencyName;
        this.b = pointTotal;
        
        g = true;
        if (h_2) {
            e = pointTotal + "";
            h_2 = false;
        } else {
            e = "" + pointTotal;
        }
        n.post(o);
    }

    @Override
    public final void a(final String error) {
        Log.i("EASY_APP", "getTapPoints error: " + error);
        g = true;
        d_2 = "Unable to retrieve tap points from server.";
        n.post(o);
    }

    @Override
    public final void b(final String currencyName, final int pointTotal) {
        Log.i("EASY_APP", "currencyName: " + currencyName);
        Log.i("EASY_APP", "pointTotal: " + pointTotal);

        i = true;
        g = true;
        e = "" + pointTotal;
        n.post(o);
    }
    
    @Override
    public final void b(final String error) {
        Log.i("EASY_APP", "spendTapPoints error: " + error);

        j_2 = true;
        g = true;
        d_2 = "Spend Tap Points: " + error;
        n.post(o);
    }
    
    @Override
    public final void a(final int pointsEarned) {
        h_2 = true;
        g = true;
        d_2 = "You've just earned " + pointsEarned + " Tap Points!";
        n.post(o);
    }
    
    @Override
    public final void a() {
        Log.i("EASY_APP", "VIDEO READY");
        g = true;
        d_2 = "VIDEO READY!";
        n.post(o);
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
        g = true;
        n.post(o);
    }

    @Override
    public final void b() {
        Log.i("EASY_APP", "VIDEO COMPLETE");
    }

    private static void showMessage(Context context, int messageId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setTitle(R.string.app_name);
        builder.setMessage(messageId);
        builder.setPositiveButton("OK", null);
        builder.setCancelable(false);
        builder.show();
    }

    final void reportPrice(int type, int coins, int backCoins, int backCount) {
        Thread awardThread = new Thread(new PriceReporter(this, type, coins, backCoins, backCount));
        awardThread.start();
    }
    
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
			if(NetworkUtils.isNetworkAvailable(this)) {
				h.a();
				h.a(AppConfig.themePrice, this);
				y.setEnabled(false);
			} else {
				showMessage(this, R.string.tapjoy_no_net);
			}
			
			break;
		default:
			break;
		}
	}
}
