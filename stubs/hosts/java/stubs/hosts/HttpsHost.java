/*
 * Stand-in for the vendor's HTTPS hosts on the app's alternative port 10443 (used when
 * enabled.useAltBelbelor_ssl is true): the licence host www.vendor.example (/fu.php, asked by
 * android/reg_temp) and the log server www.logserver.example (/logpost.php, fed by
 * android/send_log). The JVM hosts file stubs/hosts/hosts points both names at loopback.
 * The licence host always refuses. The log server keeps what it is sent for the test to read.
 */
package stubs.hosts;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class HttpsHost {

	public static final int PORT = 10443;
	/** Store and key password of the keystore the build makes (target/hosts.jks). */
	public static final String PASSWORD = "standin";

	/** One log file as the log server received it. */
	public static final class Posted {
		public final String fileName;
		public final String device;
		public final byte[] body;

		Posted(String fileName, String device, byte[] body) {
			this.fileName = fileName;
			this.device = device;
			this.body = body;
		}
	}

	private final HttpsServer fServer;
	private final List<Posted> fPosted = new ArrayList<>();
	private int fLicenceRequests;

	private HttpsHost(HttpsServer server) {
		fServer = server;
	}

	/** TLS that serves the key pair of a keystore the build makes (password PASSWORD). */
	public static HttpsConfigurator tls(String keystore) throws Exception {
		KeyStore ks = KeyStore.getInstance("JKS");
		try (InputStream in = new FileInputStream(keystore)) {
			ks.load(in, PASSWORD.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, PASSWORD.toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		return new HttpsConfigurator(ssl);
	}

	/** Starts on port 10443 with the keystore named by -Djavax.net.ssl.trustStore. */
	public static HttpsHost start() throws Exception {
		HttpsServer server = HttpsServer.create(new InetSocketAddress("localhost", PORT), 0);
		server.setHttpsConfigurator(tls(System.getProperty("javax.net.ssl.trustStore")));
		HttpsHost h = new HttpsHost(server);
		server.createContext("/fu.php", h::licence);
		server.createContext("/logpost.php", h::logPost);
		server.start();
		return h;
	}

	public void stop() {
		fServer.stop(0);
	}

	/** The log files received so far, oldest first. */
	public synchronized List<Posted> posted() {
		return new ArrayList<>(fPosted);
	}

	/** How often the licence host was asked. */
	public synchronized int licenceRequests() {
		return fLicenceRequests;
	}

	private void licence(HttpExchange ex) throws IOException {
		ex.getRequestBody().readAllBytes();
		synchronized (this) {
			fLicenceRequests++;
		}
		ex.sendResponseHeaders(HttpURLConnection.HTTP_FORBIDDEN, -1);
		ex.close();
	}

	private void logPost(HttpExchange ex) throws IOException {
		byte[] body = ex.getRequestBody().readAllBytes();
		synchronized (this) {
			fPosted.add(new Posted(ex.getRequestHeaders().getFirst("x-logfile"),
					ex.getRequestHeaders().getFirst("x-device"), body));
		}
		ex.sendResponseHeaders(HttpURLConnection.HTTP_OK, -1);
		ex.close();
	}
}
