/*
 * Holds the offers activity so its callbacks can reach its progress bar and start activities; page
 * start and finish set the bar VISIBLE and GONE, and every URL load is checked against the single
 * offers host.
 */
package com.tapjoy.sdk.android.publisher;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the spinner while a page loads, and opens links that leave the offers host in an outside
 * app.
 */
final class OffersWebViewClient extends WebViewClient {

	static final String OFFERS_HOST = "ws.tapjoyads.com";

	final TJCOffersWebView view;

	OffersWebViewClient(TJCOffersWebView view) {
		this.view = view;
	}

	@Override
	public final void onPageStarted(WebView webView, String url, Bitmap favicon) {
		this.view.progressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public final void onPageFinished(WebView webView, String url) {
		this.view.progressBar.setVisibility(View.GONE);
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
		// An exact host match: a subdomain, or a URL without a host, is sent out; returning false
		// lets the WebView load the page itself.
		if (OFFERS_HOST.equals(Uri.parse(url).getHost())) {
			return false;
		}
		this.view.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		return true;
	}
}
