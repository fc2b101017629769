/*
 * Callback interface that reports a result as an int type and a message.
 */
package com.rentanix.adlib.gapping.view;

public interface ResultListener {
	void onResult(int type, String message);
}
