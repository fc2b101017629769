/*
 * Checks the 3D (gapping) loader, the engine download, the pak download, stale-resource cleanup
 * and the file-name helpers against StandIn. setUp waits until the engine file exists, because
 * requests made without it are answered with 500. load() clears got, requests ad 1 and returns the
 * first answer, or null after the roughly 5-second wait. The error test walks the conditions in
 * order and restores each one before the next, so every code comes from a single cause.
 */
package com.rentanix.adlib.gapping;

import static org.junit.Assert.*;

import android.content.Context;

import com.rentanix.adlib.AdlibConfig;
import com.rentanix.adlib.gapping.util.GappingPaths;
import com.rentanix.adlib.platform.AdlibPlatform;
import com.rentanix.adlib.platform.StandIn;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GappingAdLoaderTest {
	final List<Object> got = new ArrayList<>();
	Context context;
	GappingAdLoader loader;
	File engine;

	@Before public void setUp() throws Exception {
		context = StandIn.start();
		loader = new GappingAdLoader(context);
		loader.mediaKey = "key1";
		loader.adListener = new AdListener() {
			public void onAdLoaded(JSONObject ad) { got.add(ad); }
			public void onAdError(int code) { got.add(code); }
		};
		engine = new File(AdlibPlatform.getInstance().adConfig.getEnginePath());
		StandIn.await(engine::exists);
	}

	@After public void tearDown() { StandIn.server.stop(); }

	Object load() {
		got.clear();
		loader.loadAd(1);
		StandIn.await(() -> !got.isEmpty());
		return got.isEmpty() ? null : got.get(0);
	}

	@Test public void pakDownloadsThenAdLoadsWithItsPath() throws Exception {
		assertEquals(200, load());
		File pak = new File(GappingPaths.basePath + "/banner/1001/main.pak");
		StandIn.await(() -> pak.length() == 4);
		assertEquals(pak.getPath(), ((JSONObject) load()).getString("pak_path"));
	}

	@Test public void errorCodesAndFailureCache() throws Exception {
		// Codes in order: not approved 502, empty gapping_url 0, configLoaded false 300, engine
		// missing 500, missing file 300, noad.json 200, bad.json 400.
		AdlibConfig.getInstance().approved = false;
		assertEquals(502, load());
		AdlibConfig.getInstance().approved = true;
		StandIn.set("gapping_url", "");
		assertEquals(0, load());
		AdlibPlatform.getInstance().configLoaded = false;
		StandIn.set("gapping_url", "gapping.json");
		assertEquals(300, load());
		AdlibPlatform.getInstance().configLoaded = true;
		engine.delete();
		assertEquals(500, load());
		// Deleting the engine is undone by asking for an engine update and waiting for the file to
		// come back.
		GappingManager.getInstance().checkEngineUpdate();
		StandIn.await(engine::exists);
		StandIn.set("gapping_url", "missing.json");
		assertEquals(300, load());
		StandIn.set("gapping_url", "noad.json");
		assertEquals(200, load());
		StandIn.set("gapping_url", "bad.json");
		assertEquals(400, load());
		got.clear();
		// Answered at once from the failure cache; after the entries are backdated to the epoch,
		// the answer only comes after a fresh request.
		loader.loadAd(1);
		assertEquals(List.of(400), got);
		for (CacheEntry e : GappingManager.getInstance().cacheEntries.values()) e.time = new Date(0);
		got.clear();
		loader.loadAd(1);
		assertTrue(got.isEmpty());
		StandIn.await(() -> !got.isEmpty());
		assertEquals(List.of(400), got);
		loader.adListener = null;
		loader.loadAd(1);
	}

	@Test public void engineOfWrongSizeIsDownloadedAgain() throws Exception {
		Files.write(engine.toPath(), new byte[2]);
		GappingManager.getInstance().checkEngineUpdate();
		StandIn.await(() -> engine.length() == 6);
		assertEquals("TRID01", new String(Files.readAllBytes(engine.toPath())));
	}

	/**
	 * Stores the last cleanup time under the long preference "3D_resouce_delete_date"; with no
	 * stored time the pak stays, with a time 8 days old or a stored 0 it is deleted, and after a
	 * cleanup the stored time is close to now.
	 */
	@Test public void staleResourcesGoAfterAWeek() throws Exception {
		String key = "3D_resouce_delete_date";
		File pak = new File(GappingPaths.basePath + "/inters/1/a.pak");
		pak.getParentFile().mkdirs();
		pak.createNewFile();
		GappingManager.deleteStaleResources(context);
		assertTrue(pak.exists());
		AdlibPlatform.getInstance().saveDefaultLong(context, key, System.currentTimeMillis() - 8 * 86400000L);
		GappingManager.deleteStaleResources(context);
		assertFalse(pak.exists());
		assertTrue(AdlibPlatform.getInstance().getDefaultLong(context, key) > System.currentTimeMillis() - 60000);
		pak.getParentFile().mkdirs();
		pak.createNewFile();
		AdlibPlatform.getInstance().saveDefaultLong(context, key, 0);
		GappingManager.deleteStaleResources(context);
		assertFalse(pak.exists());
	}

	@Test public void fileNameHelpers() throws Exception {
		// getFileName keeps the last path segment; parseIndex reads the digits before the
		// extension, so file0012 gives 12, and gives 0 when there are none.
		assertEquals("img_3.png", GappingManager.getFileName("http://h/a/img_3.png"));
		assertEquals(12, GappingManager.parseIndex("/x/file0012.png"));
		assertEquals(0, GappingManager.parseIndex("/x/file.png"));
		File dir = new File(context.getFilesDir(), "d");
		dir.mkdirs();
		for (String n : new String[] {"keep", "a", "b"}) new File(dir, n).createNewFile();
		// deleteOtherFiles removes every entry in the folder except the named one.
		GappingManager.getInstance().deleteOtherFiles(dir.getPath(), "keep");
		assertEquals(Arrays.asList("keep"), Arrays.asList(dir.list()));
	}
}
