/*
 * Callbacks for a 3D ad request: the loaded ad as JSON, or an error code.
 */
package com.rentanix.adlib.gapping;

import org.json.JSONObject;

public interface AdListener {
	void onAdLoaded(JSONObject ad);
	void onAdError(int code);
}
