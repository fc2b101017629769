/*
 * Fetches a URL's body as text on a background thread and, when built with the byte-argument
 * constructor, stores a non-null body in NativeAdManager's resolvedUrls under the MD5 of the URL
 * once the task finishes. doInBackground passes its arguments to fetchUrl, which records the first
 * one in the url field. onPostExecute reads that field later on the main thread, so each instance
 * should run one fetch only.
 */
package com.rentanix.adlib.http;

import android.os.AsyncTask;

import com.rentanix.adlib.nativead.NativeAdManager;
import com.rentanix.adlib.platform.AdlibPlatform;
import com.rentanix.adlib.util.LogUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

public final class HttpFetchTask extends
	AsyncTask<String, Void, String> {

	private String url = null;
	private boolean shouldCache = false;


	@Override
	protected final String doInBackground(String... spec) {
		return this.fetchUrl(spec);
	}

	@Override
	protected final void onPostExecute(String result) {
		if (result != null && shouldCache) {
			NativeAdManager.getInstance().resolvedUrls.put(AdlibPlatform.md5(url), result);
		}
	}
	
	public HttpFetchTask() {}

	// Stores the fetched result in NativeAdManager once the task completes
	public HttpFetchTask(byte shouldCache) {
		// The argument's value is ignored; choosing this overload is what turns caching on.
		this.shouldCache = true;
	}

	private static String readStream(InputStream is) {

		StringBuilder sb = new StringBuilder();
		BufferedReader r = null;
		try {
			r = new BufferedReader(new InputStreamReader(is));
			// Lines are appended without their terminators, so a multi-line body comes back joined
			// into one string.
			for (String line = r.readLine(); line != null; line = r.readLine()) {
				sb.append(line);
			}
		} catch (IOException e) {
			// A read error gives null rather than partial text, and the caller passes that through
			// as the task result.
			return null;
		} finally {
			if (r != null) {
				try {
					r.close();
				} catch (IOException e) {
				}
			}
		}
		return sb.toString();
	}

	private String fetchUrl(String... spec) {

		URL url;
		URLConnection urlConn = null;
		String result = null;
		// Only the first argument is used; an empty argument array throws here, outside the try.
		this.url = spec[0];

		try {
			LogUtil.getInstance().info(getClass(), "[doInBackground] url:" + this.url);
			url = new URL(this.url);
			urlConn = url.openConnection();
			// Connect and read each get one second; a timeout or any other failure is logged and
			// leaves result null.
			urlConn.setConnectTimeout(1000);
			urlConn.setReadTimeout(1000);
			result = HttpFetchTask.readStream(urlConn.getInputStream());
		} catch (Exception e) {
			LogUtil.getInstance().error(getClass(), e);
		}
		
		return result;
	}

}
