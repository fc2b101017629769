/*
 * Lazily created shared configuration that holds ad flags and a data directory path.
 */
package com.rentanix.adlib;

import java.io.File;

public final class AdlibConfig {
	private static AdlibConfig instance = null;

	public static AdlibConfig getInstance() {
		if (instance == null)
			instance = new AdlibConfig();
		return instance;
	}

	public boolean videoEnabled = false;
	public boolean approved = false;
	private String dataDir = null;

	public String getDataDir() {
		return dataDir;
	}

	public void setDataDir(File dir) {
		// Creates the directory and any missing parents before storing its path.
		dir.mkdirs();
		dataDir = dir.getPath();
	}
}
