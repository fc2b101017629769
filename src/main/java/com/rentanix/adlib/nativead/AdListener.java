/*
 * Callback that receives either a loaded ad as JSON or an error code.
 */
package com.rentanix.adlib.nativead;

import org.json.JSONObject;

public interface AdListener {
	void onAdLoaded(JSONObject ad);
	void onAdError(int code);
}
