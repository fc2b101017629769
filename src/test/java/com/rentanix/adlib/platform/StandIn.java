package com.rentanix.adlib.platform;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.rentanix.adlib.exad.AdCacheManager;
import com.rentanix.adlib.gapping.GappingManager;
import com.rentanix.adlib.nativead.NativeAdManager;
import com.rentanix.adlib.platform.stub.AdPlatformServer;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/** Test support: the ad platform stand-in and a fresh SDK started against it. */
public final class StandIn {
	public static AdPlatformServer server;

	public static Context start() throws Exception {
		// Clearing the singletons makes getInstance build new objects, so no cache or flag carries
		// over from an earlier test.
		AdlibPlatform.instance = null;
		AdCacheManager.instance = null;
		NativeAdManager.instance = null;
		GappingManager.instance = null;
		if (ImageLoader.getInstance().isInited())
			ImageLoader.getInstance().destroy();
		server = new AdPlatformServer(new File("stubs/adplatform"));
		server.start();
		Context app = RuntimeEnvironment.getApplication();
		AdlibPlatform.getInstance().init(app, server.getBaseUrl() + "/config.json");
		await(() -> AdlibPlatform.getInstance().configLoaded);
		return app;
	}

	/** Points a configuration address at a stand-in file ("" for none). */
	public static String set(String key, String file) throws Exception {
		String url = file.isEmpty() ? "" : server.getBaseUrl() + "/" + file;
		// Writes into the loaded configuration, so the change applies to the next request made
		// after it.
		AdlibPlatform.getInstance().adConfig.json.put(key, url);
		return url;
	}

	/**
	 * Polls up to 200 times at 25 ms, about 5 seconds, then idles the looper once more so tasks
	 * posted after the last check still run; it never fails on timeout, so callers assert
	 * afterwards.
	 */
	public static void await(BooleanSupplier done) {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			shadowOf(getMainLooper()).idle();
			try { Thread.sleep(25); } catch (InterruptedException e) { }
		}
		shadowOf(getMainLooper()).idle();
	}
}
