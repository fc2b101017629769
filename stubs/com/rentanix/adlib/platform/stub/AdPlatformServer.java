// Stand-in for the ad platform (the servers that hand out the SDK's configuration, the ads and their files):
// an HTTP server on loopback that answers each request path with the file of that name from a folder.
// In .json files "{{base}}" becomes this server's address (http://127.0.0.1:<port>).
package com.rentanix.adlib.platform.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class AdPlatformServer {
	private final File dir;
	private HttpServer server;

	public AdPlatformServer(File dir) {
		this.dir = dir;
	}

	/** Starts on a free loopback port; returns the base address. */
	public String start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				ex.getRequestBody().readAllBytes();
				File file = new File(dir, ex.getRequestURI().getPath());
				byte[] body;
				if (file.isFile() && file.getCanonicalPath().startsWith(dir.getCanonicalPath())) {
					body = Files.readAllBytes(file.toPath());
					if (file.getName().endsWith(".json"))
						body = new String(body, StandardCharsets.UTF_8).replace("{{base}}", getBaseUrl()).getBytes(StandardCharsets.UTF_8);
					ex.sendResponseHeaders(200, body.length);
				} else {
					body = "not found".getBytes(StandardCharsets.UTF_8);
					ex.sendResponseHeaders(404, body.length);
				}
				OutputStream out = ex.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
		return getBaseUrl();
	}

	public String getBaseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}
}
