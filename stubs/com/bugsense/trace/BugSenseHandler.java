/*
 * Stand-in for BugSense's crash-report service, which is not rebuilt here: setup does nothing and
 * no report is sent.
 */
package com.bugsense.trace;

import android.content.Context;

public class BugSenseHandler {

	public static void setup(Context context, String apiKey) {
	}
}
