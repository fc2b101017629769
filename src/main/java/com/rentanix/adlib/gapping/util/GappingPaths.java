package com.rentanix.adlib.gapping.util;

import android.content.Context;

import com.rentanix.adlib.gapping.GappingManager;

import java.io.File;

/** 3D 광고 파일(pak)의 저장 위치 */
public final class GappingPaths {
	public static String basePath = null;

	/** 기억해 둔 로컬 파일 경로를 잊는다 */
	public static void reset() {
		GappingManager.getInstance().localPaths.clear();
	}

	/** 3D 광고 파일을 모두 지운다 */
	public static void deleteAll(Context context) {
		if (basePath != null)
			delete(new File(basePath));
	}

	private static void delete(File file) {
		// listFiles returns null for a plain file, which ends the recursion.
		File[] list = file.listFiles();
		if (list != null)
			for (File f : list)
				delete(f);
		file.delete();
	}
}
