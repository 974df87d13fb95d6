/*
 * Stand-in for the brand's update host (setup.downloadURL, www.lorlenex.example): plain HTTP on a
 * free loopback port, serving the version files that util.CheckForUpdates asks for under
 * /android/ (version_new.txt, version_pro.txt, version_beta.txt, version_betapro.txt, ...).
 * A file holds the text the test sets, e.g. "1.2.3.4 abc"; a file not set answers 404.
 */
package stubs.hosts;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class UpdateHost {

	public static final String HOST = "www.lorlenex.example";
	private static final String DIR = "/android/";

	private final HttpServer fServer;
	private final Map<String, String> fFiles = new HashMap<>();

	private UpdateHost(HttpServer server) {
		fServer = server;
	}

	public static UpdateHost start() throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		UpdateHost h = new UpdateHost(server);
		server.createContext(DIR, h::serve);
		server.start();
		return h;
	}

	public void stop() {
		fServer.stop(0);
	}

	public int port() {
		return fServer.getAddress().getPort();
	}

	/** The value for setup.downloadURL: http://www.lorlenex.example:<port> */
	public String url() {
		return "http://" + HOST + ":" + port();
	}

	/** Sets the text of /android/<name>; null removes the file. */
	public synchronized void setFile(String name, String text) {
		if (text == null) fFiles.remove(name);
		else fFiles.put(name, text);
	}

	private void serve(HttpExchange ex) throws IOException {
		String name = ex.getRequestURI().getPath().substring(DIR.length());
		String text;
		synchronized (this) {
			text = fFiles.get(name);
		}
		if (text == null) {
			ex.sendResponseHeaders(HttpURLConnection.HTTP_NOT_FOUND, -1);
		} else {
			byte[] b = text.getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(HttpURLConnection.HTTP_OK, b.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(b);
			}
		}
		ex.close();
	}
}
