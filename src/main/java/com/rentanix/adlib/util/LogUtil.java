/*
 * Sends all SDK logging through android.util.Log under one tag and prefixes each message with the
 * caller's simple class name, as in "[AdlibPlatform] [init] config: HTTP 500".
 */
package com.rentanix.adlib.util;

import android.util.Log;

public final class LogUtil {
	private static final String TAG = "ADLIB_SDK";
	private static LogUtil instance = null;

	public static LogUtil getInstance() {
		if (instance == null)
			instance = new LogUtil();
		return instance;
	}

	private static String msg(Class<?> cls, String text) {
		return "[" + cls.getSimpleName() + "] " + text;
	}

	public void debug(Class<?> cls, String text) { Log.d(TAG, msg(cls, text)); }
	public void info(Class<?> cls, String text) { Log.i(TAG, msg(cls, text)); }
	public void warn(Class<?> cls, String text) { Log.w(TAG, msg(cls, text)); }
	public void verbose(Class<?> cls, String text) { Log.v(TAG, msg(cls, text)); }
	public void error(Class<?> cls, String text) { Log.e(TAG, msg(cls, text)); }
	public void error(Class<?> cls, Exception e) { Log.e(TAG, msg(cls, String.valueOf(e))); }
	/**
	 * Unlike error(Class, Exception), this passes the exception itself, so its stack trace is
	 * logged as well.
	 */
	public void exception(Class<?> cls, Exception e) { Log.e(TAG, msg(cls, String.valueOf(e)), e); }
}
