package com.rentanix.adlib.http;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.rentanix.adlib.nativead.NativeAdManager;
import com.rentanix.adlib.platform.AdlibPlatform;
import com.rentanix.adlib.platform.StandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpFetchTaskTest {
	@After public void tearDown() { StandIn.server.stop(); }

	@Test public void onlyCachingTaskWithResultResolvesUrl() throws Exception {
		StandIn.start();
		String url = StandIn.server.getBaseUrl() + "/report/show", missing = url + "x";
		NativeAdManager m = NativeAdManager.getInstance();
		new HttpFetchTask().execute(url).get();
		new HttpFetchTask((byte) 0).execute(missing).get();
		shadowOf(getMainLooper()).idle();
		assertFalse(m.isResolved(url) || m.isResolved(missing));
		new HttpFetchTask((byte) 0).execute(url).get();
		shadowOf(getMainLooper()).idle();
		assertTrue(m.isResolved(url));
		assertEquals("ok", m.resolvedUrls.get(AdlibPlatform.md5(url)));
	}
}
