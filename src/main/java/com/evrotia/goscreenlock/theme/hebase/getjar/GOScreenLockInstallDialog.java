/*
 * An activity whose only content is an alert dialog. OK opens the host lock-screen app, or its
 * market details page when the package manager gives no launch intent for it; OK, Cancel and a
 * cancelled dialog all end the activity, so it never outlives its dialog.
 */
package com.evrotia.goscreenlock.theme.hebase.getjar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Shown after a purchase: sends the user to the lock-screen host app, or to its market page where
 * it is not installed.
 */
public class GOScreenLockInstallDialog extends Activity implements DialogInterface.OnClickListener,
		DialogInterface.OnCancelListener {

	static final String HOST_PACKAGE = "com.evrotia.goscreenlock";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new AlertDialog.Builder(this).setTitle(R.string.app_name)
				.setMessage(R.string.install_message)
				.setPositiveButton(android.R.string.ok, this)
				.setNegativeButton(android.R.string.cancel, this)
				.setOnCancelListener(this).show();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			// Gives null when the package is absent or has no launcher activity, which selects the
			// market fallback.
			Intent intent = getPackageManager().getLaunchIntentForPackage(HOST_PACKAGE);
			if (intent == null) {
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + HOST_PACKAGE));
			}
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
		// Reached for both buttons, so Cancel closes the activity as well.
		finish();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		finish();
	}
}
