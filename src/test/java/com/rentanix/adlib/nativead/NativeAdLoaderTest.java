/*
 * Checks the native ad loader against StandIn: multi-ad and single-ad loads, image and video
 * parsing, the demo ad, error codes and the failure cache, the full-screen video player and its
 * reports, and the MediaPlayer registry. Answers arrive through one shared listener, which also
 * lets the video test pass it inside a request's JSON. load(product) clears got, requests ad 1 for
 * that product and returns the first answer, or null after the roughly 5-second wait.
 */
package com.rentanix.adlib.nativead;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.VideoView;

import com.rentanix.adlib.AdlibVideoPlayer;
import com.rentanix.adlib.nativead.aditem.ImageAdItem;
import com.rentanix.adlib.nativead.aditem.VideoAdItem;
import com.rentanix.adlib.platform.AdlibPlatform;
import com.rentanix.adlib.platform.StandIn;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class NativeAdLoaderTest {
	final List<Object> got = new ArrayList<>();
	final AdListener listener = new AdListener() {
		public void onAdLoaded(JSONObject ad) { got.add(ad); }
		public void onAdError(int code) { got.add(code); }
	};
	Activity activity;
	NativeAdLoader loader;

	@Before public void setUp() throws Exception {
		StandIn.start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		loader = new NativeAdLoader(activity);
		loader.mediaKey = "key1";
		loader.adListener = listener;
	}

	@After public void tearDown() { StandIn.server.stop(); }

	Object load(int product) {
		got.clear();
		loader.loadAd(1, product);
		StandIn.await(() -> !got.isEmpty());
		return got.isEmpty() ? null : got.get(0);
	}

	@Test public void nativeAdLoadsWithMediaAndParses() throws Exception {
		StandIn.set("ad_url", "native3.json");
		// native3.json holds three ads, each delivered by its own onAdLoaded call, so the test
		// waits until all three are in got.
		load(3);
		StandIn.await(() -> got.size() == 3);
		assertEquals(3, got.stream().filter(a -> a instanceof JSONObject).count());
		StandIn.set("ad_url", "native.json");
		ImageAdItem item = (ImageAdItem) NativeAdManager.parseAdItem((JSONObject) load(3));
		assertEquals("Native title", item.getTitle());
		assertEquals("설치하기", item.getBtnLabel());
		assertTrue(item.getMainImg().endsWith("/img/main.png"));
		assertEquals(320, item.getWidth());
		// In mode 1, with configLoaded false, the loader answers with the demo ad; in the default
		// mode the same condition gives error 0, as the error test shows.
		loader.mode = 1;
		AdlibPlatform.getInstance().configLoaded = false;
		assertEquals("Demo title", NativeAdManager.parseAdItem((JSONObject) load(2)).getTitle());
	}

	@Test public void parseAdItemReadsVideoAd() throws Exception {
		String json = new String(Files.readAllBytes(Paths.get("stubs/adplatform/native_video.json")), "UTF-8");
		JSONObject ad = new JSONObject(json).getJSONObject("data").getJSONArray("ads").getJSONObject(0);
		VideoAdItem v = (VideoAdItem) NativeAdManager.parseAdItem(ad);
		assertTrue(v.getVideoMain().endsWith("/video/main.mp4") && v.getStartTimeReport().endsWith("/report/show"));
		assertEquals(4, v.getVideoThumbLength());
		assertEquals(5, v.getForce());
		assertEquals("보기", v.getBtnLabel());
		// parseAdItem gives null for type 3.
		ad.put("type", 3);
		assertNull(NativeAdManager.parseAdItem(ad));
	}

	@Test public void errorCodesAndFailureCache() throws Exception {
		// Codes in order: empty ad_url 0, configLoaded false 0, missing file 300, noad.json 200,
		// bad.json 400; after that, the same failure-cache checks as the other loaders.
		StandIn.set("ad_url", "");
		assertEquals(0, load(2));
		StandIn.set("ad_url", "native.json");
		AdlibPlatform.getInstance().configLoaded = false;
		assertEquals(0, load(2));
		AdlibPlatform.getInstance().configLoaded = true;
		StandIn.set("ad_url", "missing.json");
		assertEquals(300, load(2));
		StandIn.set("ad_url", "noad.json");
		assertEquals(200, load(2));
		StandIn.set("ad_url", "bad.json");
		assertEquals(400, load(2));
		got.clear();
		loader.loadAd(1, 2);
		assertEquals(List.of(400), got);
		for (AdCacheEntry e : NativeAdManager.getInstance().cacheEntries.values()) e.timestamp = new Date(0);
		got.clear();
		loader.loadAd(1, 2);
		assertTrue(got.isEmpty());
		StandIn.await(() -> !got.isEmpty());
		assertEquals(List.of(400), got);
		loader.adListener = null;
		loader.loadAd(1, 2);
	}

	@Test public void fullVideoAdOpensPlayer() throws Exception {
		String url = StandIn.set("ad_url", "native_video.json");
		// requestAd takes its options as one JSON object, listener included; with isFullVideo
		// true, a video ad starts AdlibVideoPlayer with the video URL in play_url.
		NativeAdManager.getInstance().requestAd(new JSONObject().put("adListener", listener).put("url", url)
				.put("mediaKey", "key1").put("type", 3).put("count", 1).put("prod", 2).put("isFullVideo", true));
		StandIn.await(() -> !got.isEmpty());
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(AdlibVideoPlayer.class.getName(), intent.getComponent().getClassName());
		String playUrl = intent.getStringExtra("play_url");
		assertTrue(playUrl.endsWith("/video/main.mp4"));
		AdlibVideoPlayer player = Robolectric.buildActivity(AdlibVideoPlayer.class, intent).setup().get();
		ViewGroup content = player.findViewById(android.R.id.content);
		// The player's root view is a group holding the VideoView first and the button second.
		VideoView video = (VideoView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
		assertEquals(playUrl, shadowOf(video).getVideoURIString());
		Button button = (Button) ((ViewGroup) content.getChildAt(0)).getChildAt(1);
		assertEquals("보기", button.getText().toString());
		button.performClick();
		assertEquals(StandIn.server.getBaseUrl() + "/report/clk", shadowOf(player).getNextStartedActivity().getDataString());
		// Back is ignored at the start of the video and accepted after seeking to 5000 ms;
		// finishing logs one /report/time request.
		player.onBackPressed();
		assertFalse(player.isFinishing());
		video.seekTo(5000);
		player.onBackPressed();
		assertTrue(player.isFinishing());
		StandIn.await(() -> reports() == 1);
		assertEquals(1, reports());
		player = Robolectric.buildActivity(AdlibVideoPlayer.class, intent).setup().get();
		content = player.findViewById(android.R.id.content);
		// Firing the completion listener directly also finishes the player and logs a second
		// /report/time request.
		shadowOf((VideoView) ((ViewGroup) content.getChildAt(0)).getChildAt(0)).getOnCompletionListener().onCompletion(null);
		assertTrue(player.isFinishing());
		StandIn.await(() -> reports() == 2);
		assertEquals(2, reports());
	}

	long reports() {
		return ShadowLog.getLogsForTag("ADLIB_SDK").stream().filter(l -> l.msg.endsWith(StandIn.server.getBaseUrl() + "/report/time")).count();
	}

	@Test public void mediaPlayerRegistryKeepsFour() {
		NativeAdManager m = NativeAdManager.getInstance();
		List<MediaPlayer> players = new ArrayList<>();
		for (int i = 0; i < 5; i++) {
			players.add(new MediaPlayer());
			m.registerPlayer(players.get(i));
		}
		// Registering a fifth player drops the oldest, so the first goes and the fifth stays;
		// releasePlayer removes one entry.
		assertEquals(4, m.mediaPlayers.size());
		assertFalse(m.mediaPlayers.contains(players.get(0)));
		assertTrue(m.mediaPlayers.contains(players.get(4)));
		m.releasePlayer(players.get(4));
		assertEquals(3, m.mediaPlayers.size());
	}
}
