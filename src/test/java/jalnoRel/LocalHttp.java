package jalnoRel;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import com.sun.net.httpserver.HttpServer;

/** An HTTP server on 127.0.0.1 for the tests, and a wait for a task to end. */
class LocalHttp {
	final HttpServer server;
	final String base;

	LocalHttp() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** Serves body at path with status, after delayMs, in pieces of chunk bytes with pauseMs between them. */
	void serve(String path, int status, byte[] body, int delayMs, int chunk, int pauseMs) {
		server.createContext(path, ex -> {
			try (OutputStream out = ex.getResponseBody()) {
				Thread.sleep(delayMs);
				ex.sendResponseHeaders(status, body.length);
				for (int i = 0; i < body.length; i += chunk) {
					out.write(body, i, Math.min(chunk, body.length - i));
					out.flush();
					Thread.sleep(pauseMs);
				}
			} catch (InterruptedException | IOException e) {
				// the client went away
			}
		});
	}

	void serve(String path, int status, byte[] body) {
		serve(path, status, body, 0, Math.max(body.length, 1), 0);
	}

	static void waitFor(BooleanSupplier done, int ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
	}
}
