package com.rentanix.adlib.exad;

import static org.junit.Assert.*;

import com.rentanix.adlib.platform.AdlibPlatform;
import com.rentanix.adlib.platform.StandIn;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdLoaderTest {
	final List<Object> got = new ArrayList<>();
	AdLoader loader;

	@Before public void setUp() throws Exception {
		loader = new AdLoader(StandIn.start());
		loader.mediaKey = "key1";
		loader.listener = new AdListener() {
			public void onReceived(String html, String bgcolor) { got.add(bgcolor + html); }
			public void onFailed(int code) { got.add(code); }
		};
	}

	@After public void tearDown() { StandIn.server.stop(); }

	/**
	 * Returns the first answer, or null when none arrives within the roughly 5 seconds
	 * StandIn.await allows.
	 */
	Object load() {
		got.clear();
		loader.loadAd(1);
		StandIn.await(() -> !got.isEmpty());
		return got.isEmpty() ? null : got.get(0);
	}

	@Test public void bannerArrivesAsCompletedPage() {
		String page = (String) load();
		// The listener puts bgcolor before the html, so this prefix checks the colour.
		assertTrue(page.startsWith("#ffffff"));
		assertTrue(page.contains("img/icon.png") && page.contains("viewport") && page.contains("no-cache"));
		loader.adType = 2;
		assertTrue(((String) load()).startsWith("#ffffff"));
	}

	@Test public void errorCodesAndFailureCache() throws Exception {
		loader.adType = 1;
		// With adType 1 the loader answers 0, the same code it gives when initializedConfig is
		// false.
		assertEquals(0, load());
		loader.adType = 0;
		AdlibPlatform.getInstance().initializedConfig = false;
		assertEquals(0, load());
		AdlibPlatform.getInstance().initializedConfig = true;
		StandIn.set("main_ad_url", "missing.json");
		assertEquals(300, load());
		StandIn.set("main_ad_url", "noad.json");
		assertEquals(200, load());
		StandIn.set("main_ad_url", "bad.json");
		assertEquals(400, load());
		got.clear();
		loader.loadAd(1);
		// No wait: the repeated request is answered at once from the failure cache.
		assertEquals(List.of(400), got);
		// Backdating every entry to the epoch expires it, so the next request goes to the server
		// and answers only later.
		for (CacheEntry e : AdCacheManager.getInstance().cache.values()) e.time = new Date(0);
		got.clear();
		loader.loadAd(1);
		assertTrue(got.isEmpty());
		StandIn.await(() -> !got.isEmpty());
		assertEquals(List.of(400), got);
		AdListener l = loader.listener;
		// With no listener a load must still complete without throwing.
		loader.listener = null;
		loader.loadAd(1);
		loader.listener = l;
	}

	@Test public void prepareHtmlAddsOnlyMissingMetaTagsAndViewportByProduct() {
		AdCacheManager m = AdCacheManager.getInstance();
		String own = m.prepareHtml("<head><meta charset='euc-kr'><meta http-equiv='Pragma' content='x'></head>ad", false, 0);
		assertFalse(own.contains("Content-Type") || own.contains("viewport"));
		assertEquals(1, own.split("Pragma").length - 1);
		assertTrue(own.contains("Cache-Control") && own.contains("Expires"));
		String p1 = m.prepareHtml("ad", false, 1), p2 = m.prepareHtml("ad", false, 2);
		assertTrue(p1.contains("viewport") && !p1.contains("customScale") && p1.contains("charset=utf-8"));
		assertTrue(p2.contains("viewport") && p2.contains("customScaleThisScreen"));
		// With true as the second argument the html comes back unchanged, whatever the product.
		assertEquals("<b>ad</b>", m.prepareHtml("<b>ad</b>", true, 2));
	}
}
