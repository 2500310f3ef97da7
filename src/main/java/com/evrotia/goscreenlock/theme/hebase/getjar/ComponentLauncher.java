/*
 * Starts an activity named by package and class; the new-task flag lets any Context launch it,
 * since starting an activity from outside an Activity context requires that flag.
 */
package com.evrotia.goscreenlock.theme.hebase.getjar;

import android.content.Context;
import android.content.Intent;

public final class ComponentLauncher {

	private ComponentLauncher() {
	}

	/** Starts the named activity as a new task. */
	public static void launch(Context context, String packageName, String className) {
		Intent intent = new Intent();
		intent.setClassName(packageName, className);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
