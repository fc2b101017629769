package com.rentanix.adlib.platform;

import static org.junit.Assert.*;

import com.rentanix.adlib.AdlibConfig;
import com.rentanix.adlib.gapping.util.GappingPaths;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdlibPlatformTest {
	@After public void tearDown() { StandIn.server.stop(); }

	/**
	 * StandIn.start has already waited for config, so the flags, udid and URLs are set. The engine
	 * download continues in the background, hence the await.
	 */
	@Test public void initLoadsConfigurationAndStartsEngineDownload() throws Exception {
		StandIn.start();
		AdlibPlatform p = AdlibPlatform.getInstance();
		assertTrue(p.configLoaded && p.initializedConfig && AdlibConfig.getInstance().approved);
		assertNotNull(p.udid);
		assertEquals(StandIn.server.getBaseUrl() + "/banner.json", p.serverConfig.getMainAdUrl());
		assertTrue(new File(AdlibConfig.getInstance().getDataDir()).isDirectory());
		assertTrue(GappingPaths.basePath.endsWith("adlib3d"));
		File engine = new File(p.adConfig.getEnginePath());
		StandIn.await(engine::exists);
		assertEquals(6, engine.length());
	}
}
