/*
 * Counts launches in a private preferences file. Once both the launch and the day thresholds hold,
 * it shows a three-button dialog whose choices either stop the prompt for good or restart the
 * launch count. app_launched is the entry point for each launch, and showRateDialog is reached
 * only from it and writes its choice back into the same preferences. The first-launch time is
 * recorded once and is never reset, so only the launch count decides when a postponed prompt
 * returns.
 */
package com.brineria.stateflags.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.brineria.stateflags.R;

/**
 * Asks the player to rate the app once it has been launched LAUNCHES_UNTIL_PROMPT times and
 * DAYS_UNTIL_PROMPT days have passed since the first launch.
 */
public class AppRaterDialog {

	private static final String PREFS_NAME = "apprater";
	private static final String KEY_DONT_SHOW_AGAIN = "dont_show_again";
	private static final String KEY_LAUNCH_COUNT = "launch_count";
	private static final String KEY_FIRST_LAUNCH = "first_launch";

	private static final int DAYS_UNTIL_PROMPT = 3;
	private static final int LAUNCHES_UNTIL_PROMPT = 7;
	private static final long DAY_MILLIS = 24 * 60 * 60 * 1000L;

	public static void app_launched(Context ctx) {
		SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// Set by both the Rate and the No thanks buttons; after that nothing is counted or shown.
		if (prefs.getBoolean(KEY_DONT_SHOW_AGAIN, false)) {
			return;
		}

		// The count goes up before the test, so a stored 6 becomes 7, which meets
		// LAUNCHES_UNTIL_PROMPT on that launch.
		long launchCount = prefs.getLong(KEY_LAUNCH_COUNT, 0) + 1;
		long firstLaunch = prefs.getLong(KEY_FIRST_LAUNCH, 0);
		// A stored 0 means no first launch has been recorded; the current time is stored once here
		// and kept on later launches.
		if (firstLaunch == 0) {
			firstLaunch = System.currentTimeMillis();
		}
		prefs.edit().putLong(KEY_LAUNCH_COUNT, launchCount).putLong(KEY_FIRST_LAUNCH, firstLaunch).commit();

		// Both must hold. With a first launch 4 days ago, firstLaunch + 3 * DAY_MILLIS has passed,
		// so a seventh launch prompts; 21 launches after 1 day do not.
		if (launchCount >= LAUNCHES_UNTIL_PROMPT
				&& System.currentTimeMillis() >= firstLaunch + DAYS_UNTIL_PROMPT * DAY_MILLIS) {
			showRateDialog(ctx, prefs);
		}
	}

	private static void showRateDialog(final Context ctx, final SharedPreferences prefs) {
		String appName = ctx.getString(R.string.app_name);
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(appName);
		builder.setMessage("If you enjoy playing " + appName + ", please take a moment to rate it.");
		builder.setPositiveButton("Rate", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				prefs.edit().putBoolean(KEY_DONT_SHOW_AGAIN, true).commit();
				// Rate sets the never-again flag before opening the store page for the package
				// name held in app_pname.
				ctx.startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("market://details?id=" + ctx.getString(R.string.app_pname))));
			}
		});
		builder.setNeutralButton("Later", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Counting starts again, so the prompt comes back after as many launches.
				prefs.edit().putLong(KEY_LAUNCH_COUNT, 0).commit();
			}
		});
		builder.setNegativeButton("No thanks", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				prefs.edit().putBoolean(KEY_DONT_SHOW_AGAIN, true).commit();
			}
		});
		builder.show();
	}
}
