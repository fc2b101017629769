/*
 * Runs one form POST per call on its own new thread, with 10-second connect and read timeouts. It
 * hands the outcome to the Handler given at construction, so the reply is processed on that
 * Handler's looper thread. Failures arrive as text: "HTTP 404" style for any status other than
 * 200, or the exception's toString for anything thrown.
 */
package com.rentanix.adlib.http;

import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.client.entity.UrlEncodedFormEntity;

/** 폼을 백그라운드에서 POST: Handler에 what 2 (응답 본문) 또는 what 1 (오류) */
public final class FormPostTask {
	private final Handler handler;

	public FormPostTask(Handler handler) {
		this.handler = handler;
	}

	public void post(final String url, final UrlEncodedFormEntity entity) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					conn.setDoOutput(true);
					conn.setRequestMethod("POST");
					// The entity supplies its own content type, so the header always matches how
					// the fields were encoded.
					conn.setRequestProperty("Content-Type", entity.getContentType().getValue());
					OutputStream out = conn.getOutputStream();
					entity.writeTo(out);
					out.close();
					int code = conn.getResponseCode();
					if (code != HttpURLConnection.HTTP_OK) {
						conn.disconnect();
						handler.obtainMessage(1, "HTTP " + code).sendToTarget();
						return;
					}
					InputStream in = conn.getInputStream();
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					byte[] buf = new byte[4096];
					for (int n; (n = in.read(buf)) > 0; )
						body.write(buf, 0, n);
					in.close();
					handler.obtainMessage(2, body.toString("UTF-8")).sendToTarget();
				} catch (Exception e) {
					if (conn != null)
						conn.disconnect();
					handler.obtainMessage(1, e.toString()).sendToTarget();
				}
			}
		}).start();
	}
}
