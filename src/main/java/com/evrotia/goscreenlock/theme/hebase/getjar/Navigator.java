/*
 * Turns an unlock target name into an app launch: messaging through a main-selector intent, the
 * dialer, or the still-image camera, which also takes any unknown or null name.
 */
package com.evrotia.goscreenlock.theme.hebase.getjar;

import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;

/**
 * Opens the apps behind the unlock targets.
 */
public final class Navigator {

	private Navigator() {
	}

	/** target is "sms", "phone" or "camera". */
	public static void launch(Context context, String target) {
		Intent intent;
		if ("sms".equals(target)) {
			intent = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_MESSAGING);
		} else if ("phone".equals(target)) {
			intent = new Intent(Intent.ACTION_DIAL);
		} else {
			intent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
		}
		// Lets the caller pass any Context, not only an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
