/*
 * Checks when HttpFetchTask records a fetched body in NativeAdManager's resolved URLs: a task made
 * with no argument never does, and a task made with byte 0 does so only for a complete successful
 * response. Results are posted to the main looper, so each check idles it first.
 */
package com.rentanix.adlib.http;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.rentanix.adlib.nativead.NativeAdManager;
import com.rentanix.adlib.platform.AdlibPlatform;
import com.rentanix.adlib.platform.StandIn;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;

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
		try (ServerSocket cut = new ServerSocket(0)) {
			// A one-shot raw server reads the request headers up to the blank line, then sends a
			// chunk header announcing 9 bytes but only 7 follow before the socket closes, so the
			// fetch yields null and nothing is recorded.
			new Thread(() -> { try (Socket s = cut.accept()) {
				BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
				while (!in.readLine().isEmpty()) { }
				s.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n9\r\nok\npart".getBytes());
			} catch (IOException e) { } }).start();
			String partial = "http://127.0.0.1:" + cut.getLocalPort() + "/cut";
			assertNull(new HttpFetchTask((byte) 0).execute(partial).get());
			shadowOf(getMainLooper()).idle();
			assertFalse(m.isResolved(partial));
		}
	}
}
