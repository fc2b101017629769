/*
 * Starts AdlibDialogActivity with ENGINE_VERSION, ENGINE_PATH and CONTENTS_PATH extras and checks
 * the results through ShadowLog messages under the ADLIB_GAPPING and TriD tags. An inters content
 * path gets a three-button control bar whose buttons log and finish the activity. A banner path
 * gets no bar. A missing content path, engine or pak file finishes the activity with its own start
 * and onResult codes.
 */
package com.rentanix.adlib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.os.Looper;
import android.view.ViewGroup;

import com.rentanix.adlib.gapping.view.ViewGapping;
import com.rentanix.adlib.platform.StandIn;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdlibDialogActivityTest {

	/**
	 * Creates parent folders and an empty file. Creating a file that already exists does nothing.
	 */
	private File file(String name) throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
		f.getParentFile().mkdirs();
		f.createNewFile();
		return f;
	}

	/**
	 * StandIn.start() is called before each build. The device is made to report OpenGL ES 2.0
	 * (0x20000: major version in the upper 16 bits) before setup, so onCreate sees it.
	 */
	private AdlibDialogActivity open(String engine, String pak) throws Exception {
		com.rentanix.adlib.platform.StandIn.start();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdlibDialogActivity.class)
				.putExtra("ENGINE_VERSION", "3").putExtra("ENGINE_PATH", engine).putExtra("CONTENTS_PATH", pak);
		var c = Robolectric.buildActivity(AdlibDialogActivity.class, intent);
		ConfigurationInfo gl = new ConfigurationInfo();
		gl.reqGlEsVersion = 0x20000;
		shadowOf((ActivityManager) c.get().getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
		c.setup();
		shadowOf(Looper.getMainLooper()).idle();
		return c.get();
	}

	/**
	 * Messages under tag that begin with prefix, in the order they were logged and with the prefix
	 * removed.
	 */
	private List<String> logs(String tag, String prefix) {
		List<String> out = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.startsWith(prefix)) out.add(item.msg.substring(prefix.length()));
		}
		return out;
	}

	/**
	 * The first child of the content view's first child.
	 */
	private ViewGroup container(AdlibDialogActivity a) {
		ViewGroup content = a.findViewById(android.R.id.content);
		return (ViewGroup) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
	}

	@Test
	public void interstitialPlaysWithControlBar() throws Exception {
		AdlibDialogActivity a = open(file("tridadrra3").getPath(), file("inters/ad1/main.pak").getPath());
		assertEquals(Arrays.asList("0"), logs("ADLIB_GAPPING", "start : "));
		assertEquals(Arrays.asList("100, 1", "100, 2", "100, 3", "100, 4"), logs("ADLIB_GAPPING", "onResult : "));
		// The bar is the container's second child. The test waits until its third button is at
		// least 35 wide before clicking it.
		ViewGroup bar = (ViewGroup) container(a).getChildAt(1);
		StandIn.await(() -> bar.getChildAt(2).getWidth() >= 35);
		assertTrue(bar.getChildAt(2).getWidth() >= 35);
		// The first two buttons log Replay= and sound=off under TriD.
		bar.getChildAt(0).performClick();
		bar.getChildAt(1).performClick();
		assertTrue(logs("TriD", "").containsAll(Arrays.asList("Replay=", "sound=off")));
		// The third button adds two more onResult codes and finishes the activity.
		bar.getChildAt(2).performClick();
		assertEquals(Arrays.asList("100, 5", "300, 0"), logs("ADLIB_GAPPING", "onResult : ").subList(4, 6));
		assertTrue(a.isFinishing());
		((ViewGapping) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0)).onDestroy();
		// After the view's onDestroy the same button logs a different code, "100, 8".
		bar.getChildAt(2).performClick();
		assertEquals("100, 8", logs("ADLIB_GAPPING", "onResult : ").get(6));
	}

	@Test
	public void bannerHasNoControlBar() throws Exception {
		AdlibDialogActivity a = open(file("tridadrra3").getPath(), file("banner/ad1/main.pak").getPath());
		assertEquals(Arrays.asList("100, 1", "100, 2", "100, 3", "100, 4"), logs("ADLIB_GAPPING", "onResult : "));
		// A banner's container holds only the ad view and no bar.
		assertEquals(1, container(a).getChildCount());
	}

	@Test
	public void missingPathsAndEngine() throws Exception {
		// No content path: the activity finishes with start code 1 and no onResult at all.
		// ShadowLog.clear() between cases keeps each check to its own log.
		assertTrue(open(file("tridadrra3").getPath(), null).isFinishing());
		assertEquals(Arrays.asList("1"), logs("ADLIB_GAPPING", "start : "));
		assertTrue(logs("ADLIB_GAPPING", "onResult : ").isEmpty());
		ShadowLog.clear();
		assertTrue(open(new File("/nonexistent/tridadrra3").getPath(), file("inters/ad1/main.pak").getPath()).isFinishing());
		assertEquals(Arrays.asList("4"), logs("ADLIB_GAPPING", "start : "));
		assertEquals(Arrays.asList("100, 1", "100, 9"), logs("ADLIB_GAPPING", "onResult : "));
		ShadowLog.clear();
		// The pak file does not exist, so the activity finishes only later. The test waits for
		// that before checking the codes.
		AdlibDialogActivity a = open(file("tridadrra3").getPath(), "/nonexistent/main.pak");
		StandIn.await(a::isFinishing);
		assertEquals(Arrays.asList("100, 1", "100, 7"), logs("ADLIB_GAPPING", "onResult : "));
		assertTrue(a.isFinishing());
	}
}
