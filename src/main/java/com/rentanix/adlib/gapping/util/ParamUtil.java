package com.rentanix.adlib.gapping.util;

public final class ParamUtil {

	// Called before each value is read; there is no state to reset
	public static void init() {
	}

	/**
	 * Null and "" both give the fallback; a whitespace-only value is returned as it is.
	 */
	public static String orDefault(String value, String fallback) {
		if (value == null || value.length() == 0) {
			return fallback;
		}
		return value;
	}
}
