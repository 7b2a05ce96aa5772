package com.quavafen.kh.zainuddin.mz.offline.lengkap;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/*
	Stand-in for the podcast's web host (an outside server, not rebuilt here): serves the files of a folder
	(stubs/feed: the feed and its episodes) over HTTP on this machine, at the port of the podcast_feed_url setting.
	Run: java -cp target/classes com.quavafen.kh.zainuddin.mz.offline.lengkap.PodcastFeedServer stubs/feed 8765
 */
final class PodcastFeedServer {
	private PodcastFeedServer() {}

	public static void main (final String[] args) throws IOException {
		start (new File (args[0]), Integer.parseInt (args[1]));
	}

	static HttpServer start (final File folder, final int port) throws IOException {
		final HttpServer server = HttpServer.create (new InetSocketAddress ("localhost", port), 0);
		server.createContext ("/", exchange -> {
			final File file = new File (folder, new File (exchange.getRequestURI().getPath()).getName());
			if (file.isFile()) {
				final byte[] body = Files.readAllBytes (file.toPath());
				exchange.getResponseHeaders().set ("Content-Type", file.getName().endsWith (".xml") ? "application/rss+xml" : "audio/wav");
				exchange.sendResponseHeaders (200, body.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write (body);
				}
			} else {
				exchange.sendResponseHeaders (404, -1);
			}
			exchange.close();
		});
		server.start();
		return server;
	}
} //end PodcastFeedServer
