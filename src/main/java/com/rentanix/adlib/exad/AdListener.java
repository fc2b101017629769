/*
 * Callbacks for an ad request: HTML with a background colour, or an integer failure code.
 */
package com.rentanix.adlib.exad;

public interface AdListener {
	void onReceived(String html, String bgcolor);
	void onFailed(int code);
}
