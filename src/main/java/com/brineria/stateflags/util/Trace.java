/*
 * Wraps android.util.Log behind one fixed level. Each method writes only when LOGGING_LEVEL is at
 * least its threshold: 1 for errors, 2 for warnings, 3 for info and 4 for debug. The levels add
 * up, so a higher level also lets every lower-threshold kind through.
 */
package com.brineria.stateflags.util;

import android.util.Log;

public class Trace {

	public static final int NONE = 0;
	public static final int ERRORS_ONLY = 1;
	public static final int ERRORS_WARNINGS = 2;
	public static final int ERRORS_WARNINGS_INFO = 3;
	public static final int ERRORS_WARNINGS_INFO_DEBUG = 4;

	/**
	 * At NONE no call writes anything; setting ERRORS_WARNINGS, for example, enables e() and w()
	 * but not i() or d().
	 */
	private static final int LOGGING_LEVEL = NONE;
	
	public static void e(String tag, String msg, Exception e) {
		if (LOGGING_LEVEL >= ERRORS_ONLY) {
			Log.e(tag, msg, e);
		}
	}

	public static void e(String tag, String msg) {
		if (LOGGING_LEVEL >= ERRORS_ONLY) {
			Log.e(tag, msg);
		}
	}

	public static void w(String tag, String msg) {
		if (LOGGING_LEVEL >= ERRORS_WARNINGS) {
			Log.w(tag, msg);
		}
	}

	public static void i(String tag, String msg) {
		if (LOGGING_LEVEL >= ERRORS_WARNINGS_INFO) {
			Log.i(tag, msg);
		}
	}

	public static void d(String tag, String msg) {
		if (LOGGING_LEVEL >= ERRORS_WARNINGS_INFO_DEBUG) {
			Log.d(tag, msg);
		}
	}

}
