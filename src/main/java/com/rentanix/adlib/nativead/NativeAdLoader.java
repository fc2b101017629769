/*
 * Builds the request parameters for a native ad and hands them to the NativeAdManager singleton,
 * which sends the request and answers through the listener. The constructor also stores its
 * context on that singleton, so a loader needs a non-null context before any request can use it.
 * Callers set the public adListener, mediaKey, mode and isHouseAd fields and then call loadAd.
 * Mode 1 uses the demo URL, with a built-in default, and asks for four ads; any other mode uses
 * the regular ad URL and asks for one.
 */
package com.rentanix.adlib.nativead;

import android.content.Context;
import android.util.Log;

import com.rentanix.adlib.AdlibConfig;
import com.rentanix.adlib.platform.AdlibPlatform;
import com.rentanix.adlib.util.LogUtil;

import org.json.JSONObject;

public final class NativeAdLoader {
	
	private Context context = null;
	
	public String mediaKey = null;
	public AdListener adListener = null;
	public int mode = 0;
	public boolean isHouseAd = false;
	
	private NativeAdLoader(Context context, byte doInit) {

		// With a null context only an error is logged; the object still exists and the manager's
		// context is left unchanged.
		if (context == null) {
			Log.e("ADLIB_SDK", "Context cannot be null.");
		}
		else {
			this.context = context;
			this.mediaKey = null;
			NativeAdManager.getInstance().context = context;
		}
	}
	
	public NativeAdLoader(Context context) {
		this(context, (byte)0);
	}

	public final void loadAd(int inventory, int product) {

		if (this.adListener == null) {
			Log.e("ADLIB_SDK", "You must set ad listener before loading an ad.");
		}
		else {

			JSONObject params = null;
			try {
				// This default also covers any mode other than 0 or 1, because the switch has no
				// case for them.
				String url = AdlibPlatform.getInstance().adConfig.getAdUrl();
				switch (this.mode) {
				case 0:
					url = AdlibPlatform.getInstance().adConfig.getAdUrl();
					break;
				case 1:
					url = AdlibPlatform.getInstance().adConfig.getDemoUrl();
					if (url == null) {
						url = "http://native-ads.example/ad/native/demo";
					}
					break;
				}
				// A missing or empty URL reports error code 0 without any network request.
				if (url == null || url.equals("")) {
					this.adListener.onAdError(0);
					return;
				}

				params = new JSONObject();
				// The listener object itself travels inside the JSON object, and requestAd casts
				// it back out of the params.
				params.put("adListener", this.adListener);
				params.put("url", url);
				params.put("mediaKey", this.mediaKey);
				params.put("type", inventory);
				params.put("prod", product);
				if (this.mode == 1) {
					params.put("isDemo", true);
					params.put("count", 4);
				} else {
					params.put("count", 1);
				}
				params.put("isHouseAd", this.isHouseAd);

				LogUtil.getInstance().info(this.getClass(), "isInitializedConfig() : "+AdlibPlatform.getInstance().configLoaded);
				// Until the platform config has loaded, only demo mode may go ahead; regular
				// requests fail with code 0.
				if (AdlibPlatform.getInstance().configLoaded) {
					NativeAdManager.getInstance().requestAd(params);
				} else {
					if (this.mode == 1) {
						NativeAdManager.getInstance().requestAd(params);
					} else {
						this.adListener.onAdError(0);
						return;
					}
				}
			} catch (Exception ex) {
				// Any exception while building the params or starting the request reports code
				// 100.
				this.adListener.onAdError(100);
				LogUtil.getInstance().error(this.getClass(), ex);
			}
		}
	}
	
	public final void loadAd() {
		
		// Inventory is 3 when video is enabled and 1 otherwise; product is always 2 on this path.
		if (AdlibConfig.getInstance().videoEnabled) {
			this.loadAd(3, 2);
		} else {
			this.loadAd(1, 2);
		}
	}
}
