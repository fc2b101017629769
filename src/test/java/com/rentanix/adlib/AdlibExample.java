package com.rentanix.adlib;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.rentanix.adlib.exad.AdLoader;
import com.rentanix.adlib.gapping.GappingAdLoader;
import com.rentanix.adlib.gapping.util.GappingPaths;
import com.rentanix.adlib.nativead.NativeAdLoader;
import com.rentanix.adlib.nativead.NativeAdManager;
import com.rentanix.adlib.nativead.aditem.AdItem;
import com.rentanix.adlib.nativead.aditem.ImageAdItem;
import com.rentanix.adlib.platform.AdlibPlatform;
import com.rentanix.adlib.platform.stub.AdPlatformServer;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** What an app does with the ad SDK, against the ad platform stand-in. Run: mvn -B test -Dtest=AdlibExample -Dsurefire.failIfNoSpecifiedTests=false */
@RunWith(RobolectricTestRunner.class)
public class AdlibExample {
	/**
	 * Set by every listener callback and cleared by waitForAnswer; reads and writes happen on the
	 * test thread, because callbacks only run while waitFor idles the main looper.
	 */
	boolean answered;

	/**
	 * Polls up to 200 times with 25 ms sleeps, about 5 seconds, running queued main-looper tasks
	 * each round so callbacks posted to the main thread are delivered; it returns quietly on
	 * timeout and never fails the run.
	 */
	void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			shadowOf(getMainLooper()).idle();
			Thread.sleep(25);
		}
	}

	void waitForAnswer() throws InterruptedException {
		waitFor(() -> answered);
		// Cleared so the next request's wait does not return at once on the previous answer.
		answered = false;
	}

	@Test public void run() throws Exception {
		AdPlatformServer platform = new AdPlatformServer(new File("stubs/adplatform"));
		platform.start();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AdlibPlatform.getInstance().init(activity, platform.getBaseUrl() + "/config.json");
		waitFor(() -> AdlibPlatform.getInstance().configLoaded);
		System.out.println("SDK ready: " + AdlibPlatform.getInstance().configLoaded + ", udid " + AdlibPlatform.getInstance().udid);

		AdLoader banner = new AdLoader(activity);
		banner.mediaKey = "example";
		banner.listener = new com.rentanix.adlib.exad.AdListener() {
			public void onReceived(String html, String bgcolor) { answered = true; System.out.println("Banner (" + bgcolor + "):\n" + html); }
			public void onFailed(int code) { answered = true; System.out.println("Banner failed: " + code); }
		};
		banner.loadAd(1);
		waitForAnswer();

		NativeAdLoader nativeAd = new NativeAdLoader(activity);
		nativeAd.mediaKey = "example";
		nativeAd.adListener = new com.rentanix.adlib.nativead.AdListener() {
			public void onAdLoaded(JSONObject ad) {
				answered = true;
				AdItem item = NativeAdManager.parseAdItem(ad);
				System.out.println("Native " + item.getClass().getSimpleName() + ": " + item.getTitle() + " / " + item.getSubtitle()
						+ " / " + item.getDescription() + ", button " + item.getBtnLabel() + ", icon " + item.getIcon()
						+ ", image " + ((ImageAdItem) item).getMainImg() + " " + item.getWidth() + "x" + item.getHeight()
						+ ", click " + item.getClkUrl());
			}
			public void onAdError(int code) { answered = true; System.out.println("Native failed: " + code); }
		};
		nativeAd.loadAd();
		waitForAnswer();

		GappingAdLoader gapping = new GappingAdLoader(activity);
		gapping.mediaKey = "example";
		gapping.adListener = new com.rentanix.adlib.gapping.AdListener() {
			public void onAdLoaded(JSONObject ad) { answered = true; System.out.println("3D ad loaded: " + ad.optString("pak_path")); }
			public void onAdError(int code) { answered = true; System.out.println("3D ad not ready yet: " + code); }
		};
		// init starts downloading the 3D engine file, and a 3D request made before it exists is
		// answered with an error, so wait for the file first.
		File engine = new File(AdlibPlatform.getInstance().adConfig.getEnginePath());
		waitFor(engine::exists);
		System.out.println("3D engine: " + engine + " (" + engine.length() + " bytes)");
		// The first 3D request triggers the pak download and is answered with a code rather than
		// an ad.
		gapping.loadAd(1);
		waitForAnswer();
		// Once banner/1001/main.pak is on disk, the second request should answer with the ad and
		// its pak_path.
		waitFor(() -> new File(GappingPaths.basePath, "banner/1001/main.pak").exists());
		gapping.loadAd(1);
		waitForAnswer();
		platform.stop();
	}
}
