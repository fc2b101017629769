/*
 * Downloads a URL to a file on a new thread. It writes first to the path plus ".part" and renames
 * that file into place only after the whole stream is copied, so the final name never holds a
 * partly written stream. The public methods differ only in the target: a path from NativeAdManager
 * with Handler feedback, an explicit path, or the engine location from AdConfig.
 */
package com.rentanix.adlib.util;

import android.os.Handler;

import com.rentanix.adlib.nativead.NativeAdManager;
import com.rentanix.adlib.platform.AdConfig;
import com.rentanix.adlib.platform.AdlibPlatform;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/** 파일을 백그라운드에서 내려받는다 (폴더는 필요한 대로 만든다) */
public final class ImageDownloader {

	/** NativeAdManager.getDataFilePath(url)로: 저장되면 Handler에 what 2, 실패하면 what 0 */
	public void download(String url, Handler handler) {
		start(url, NativeAdManager.getDataFilePath(url), handler);
	}

	public void download(String url, String path) {
		start(url, path, null);
	}

	/** 엔진을 getEnginePath()로 */
	public void downloadEngine() {
		AdConfig adConfig = AdlibPlatform.getInstance().adConfig;
		start(adConfig.getEngineUrl(), adConfig.getEnginePath(), null);
	}

	private void start(final String url, final String path, final Handler handler) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean saved = false;
				try {
					File file = new File(path);
					file.getParentFile().mkdirs();
					File part = new File(path + ".part");
					URLConnection conn = new URL(url).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(part)) {
						byte[] buf = new byte[8192];
						for (int n; (n = in.read(buf)) > 0; )
							out.write(buf, 0, n);
					}
					// saved is false when renameTo fails, so the Handler gets 0 even though the
					// bytes were fetched.
					saved = part.renameTo(file);
				} catch (Exception e) {
					LogUtil.getInstance().error(ImageDownloader.class, "[download] " + url + " e:" + e);
					// Removes the partial file after any failure, so a later download starts from
					// an empty .part.
					new File(path + ".part").delete();
				}
				if (handler != null)
					handler.sendEmptyMessage(saved ? 2 : 0);
			}
		}).start();
	}
}
