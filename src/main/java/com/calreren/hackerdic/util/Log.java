/*
 * Wraps android.util.Log so every message uses the HackerDic tag. The two-argument forms put the
 * given tag in front of the message as "tag : msg" instead of using it as the log tag.
 */
package com.calreren.hackerdic.util;

public class Log {
	public static final String TAG = "HackerDic";

	public static void d(String msg) {
		android.util.Log.d(TAG, msg);
	}

	public static void d(String tag, String msg) {
		android.util.Log.d(TAG, tag + " : " + msg);
	}

	public static void e(String msg) {
		android.util.Log.e(TAG, msg);
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(TAG, tag + " : " + msg);
	}

	public static void w(String msg) {
		android.util.Log.w(TAG, msg);
	}

	public static void v(String msg) {
		android.util.Log.v(TAG, msg);
	}
}
