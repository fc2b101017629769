/*
 * Static logging helpers that write every message under the ADLIB_GAPPING tag, one method per
 * level from verbose (trace) to error.
 */
package com.rentanix.adlib.gapping.util;

import android.util.Log;

public final class GappingLogger {

	private static final String TAG = "ADLIB_GAPPING";

	public static void trace(String msg) {
		Log.v(TAG, msg);
	}

	public static void debug(String msg) {
		Log.d(TAG, msg);
	}

	public static void info(String msg) {
		Log.i(TAG, msg);
	}

	public static void warn(String msg) {
		Log.w(TAG, msg);
	}

	public static void error(String msg) {
		Log.e(TAG, msg);
	}
}
