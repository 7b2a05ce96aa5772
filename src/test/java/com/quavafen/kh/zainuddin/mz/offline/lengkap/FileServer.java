/*
 * Serves byte arrays by path from memory over HTTP on a loopback port the system picks, answering
 * 404 for unknown paths. Each response sends the first half of the body, flushes, waits on the
 * gate, then sends the rest; the default gate has count zero and never blocks. close opens the
 * gate before stopping, so a held handler can finish.
 */
package com.quavafen.kh.zainuddin.mz.offline.lengkap;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

/** Serves files from memory on 127.0.0.1 for the tests; a gate holds a response back until it opens. */
final class FileServer implements AutoCloseable {
	private final HttpServer server;
	private final Map<String, byte[]> files = new ConcurrentHashMap<>();
	private final Map<String, String> types = new ConcurrentHashMap<>();
	/**
	 * volatile so a gate replaced by a test thread is seen by the server's handler thread.
	 */
	volatile CountDownLatch gate = new CountDownLatch(0);

	FileServer() throws IOException {
		// Port 0 makes the system choose a free port; url reads it back from the bound address.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = files.get(exchange.getRequestURI().getPath());
			if (body == null) {
				// Length -1 sends headers with no body.
				exchange.sendResponseHeaders(404, -1);
			} else {
				exchange.getResponseHeaders().set("Content-Type", types.get(exchange.getRequestURI().getPath()));
				// The full length is declared up front although the body goes out in two writes.
				exchange.sendResponseHeaders(200, body.length);
				try (OutputStream out = exchange.getResponseBody()) {
					// Splits at length / 2: 300 000 bytes go as 150 000 and 150 000, 5 bytes as 2
					// and 3.
					out.write(body, 0, body.length / 2);
					out.flush();
					gate.await();
					out.write(body, body.length / 2, body.length - body.length / 2);
				} catch (InterruptedException e) {
					// Restores the interrupt flag; the rest of the body is then not sent.
					Thread.currentThread().interrupt();
				}
			}
			exchange.close();
		});
		server.start();
	}

	String put(String path, String type, byte[] body) {
		files.put(path, body);
		types.put(path, type);
		return url(path);
	}

	String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	@Override
	public void close() {
		gate.countDown();
		server.stop(0);
	}
}
