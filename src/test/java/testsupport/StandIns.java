package testsupport;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import gymapi.GymApiServer;
import imserver.CommunityServer;
import imserver.FileServer;
import imserver.ImServer;
import imsdk.data.IMMyself;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.net.InetAddress;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Starts the stand-ins in-process on loopback ports and points the app's settings at them. */
public final class StandIns {
	/**
	 * Static, so each server lives for the whole JVM and is shared by every test in it; the
	 * synchronized getters start each one at most once.
	 */
	private static GymApiServer gymApi;
	private static ImServer im;
	private static CommunityServer community;
	private static FileServer files;

	private StandIns() {
	}

	/**
	 * The gym API stand-in, started once on a free loopback port and set back to its seed data on each call. The
	 * JVM's HTTP proxy settings send the app's http://*.example URLs to it; http.nonProxyHosts, left as it is, keeps
	 * connections to loopback addresses direct.
	 */
	public static synchronized GymApiServer gymApi() throws IOException {
		// The first call starts the server on a free port with seed data; every later call resets
		// it instead, so each test that calls gymApi() begins from the seed.
		if (gymApi == null) {
			gymApi = GymApiServer.start(0);
		} else {
			gymApi.reset();
		}
		// Set on every call; the port is only known once the server runs and stays the same
		// afterwards.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(gymApi.port()));
		return gymApi;
	}

	/**
	 * The IM stand-in, started once with its community API: the SDK's work after a login fixes the JVM's
	 * default SSL context, so community()'s trust store settings must come first.
	 */
	public static synchronized ImServer im() throws IOException {
		if (im == null) {
			// im is assigned before community() runs, so community()'s own call to im() returns
			// this server instead of starting another.
			im = new ImServer().start(0);
			community();
		}
		return im;
	}

	/**
	 * The IM stand-in's file server, started once on 127.0.0.1 at the port the SDK's http://files.example:8889
	 * URLs name. The JVM's hosts file (-Djdk.net.hosts.file=stubs/imserver/hosts, in surefire's argLine) maps
	 * files.example to 127.0.0.1, so the backup address the SDK names is never used; http.nonProxyHosts keeps
	 * it from the gym API's proxy.
	 */
	public static synchronized FileServer files() throws IOException {
		if (files == null) {
			// Checked first, so a missing hosts-file mapping fails here with this message rather
			// than as a connection error later.
			assertTrue("files.example must resolve through the hosts file",
					InetAddress.getByName("files.example").isLoopbackAddress());
			// Replaces any earlier value, so the loopback entries are listed again beside
			// files.example.
			System.setProperty("http.nonProxyHosts", "localhost|127.*|[::1]|files.example");
			// FileServer is built on the IM server, which im() starts first if no test has yet.
			files = new FileServer(im()).start(FileServer.PORT);
		}
		return files;
	}

	/**
	 * The IM stand-in's community API, started once. The JVM's https proxy settings send the SDK's
	 * https://core.chatcloud.example/community/... calls to it (as a CONNECT it tunnels to its TLS server), and the
	 * trust store settings make the JVM trust the certificate it made; both must be in place before the JVM's first
	 * HTTPS connection, which fixes the default SSL context.
	 */
	public static synchronized CommunityServer community() throws IOException {
		if (community == null) {
			// The proxy and trust store properties are set only here, on the first start, right
			// after the server has made its certificate.
			community = CommunityServer.start(im(), 0);
			System.setProperty("https.proxyHost", "127.0.0.1");
			System.setProperty("https.proxyPort", String.valueOf(community.getProxyPort()));
			System.setProperty("javax.net.ssl.trustStore", community.trustStore());
			System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
			System.setProperty("javax.net.ssl.trustStorePassword", CommunityServer.TRUST_STORE_PASSWORD);
		}
		return community;
	}

	/**
	 * Points the SDK at the IM stand-in through its settings: imsdk.properties in the app's files
	 * directory, holding the IM host (under the empty key the SDK reads) and im_port.
	 */
	public static void imSettings(Context context) throws IOException {
		try (Writer out = new FileWriter(new File(context.getFilesDir(), "imsdk.properties"))) {
			out.write("=127.0.0.1\nim_port=" + im().getPort() + "\n");
		}
	}

	/**
	 * An IM account, registered through the SDK as the app's register screens do it, so that the app can log in
	 * with it; one the IM stand-in holds already (from an earlier test) is kept.
	 */
	public static void imAccount(String customUserId, String password) throws Exception {
		IMMyself.setCustomUserID(customUserId);
		IMMyself.setPassword(password);
		String result = ImSession.call(outcome -> IMMyself.register(4, outcome));
		// Any other failure text fails the test and is shown as the assertion's message.
		assertTrue(result, result.equals("ok") || result.equals("CustomUserID Already Exist"));
	}

	/** The IM stand-in's host:port. */
	public static String imAddress() throws IOException {
		return "127.0.0.1:" + im().getPort();
	}

	/**
	 * Runs the main looper, where the SDK delivers the stand-ins' answers, until the condition
	 * holds; fails after 10 s. The looper's clock moves on with the time waited, so the SDK's
	 * delayed tasks (a resend while the socket reconnects) run as they would on a device.
	 */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// The 10 s are counted from the call; each pass moves the looper's clock a fixed 5 ms
		// however long the sleep or the condition took, unlike Screens.until.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(5);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
		}
	}

	/** Waits out the second the SDK keeps between two sends, counted from IMMyself.getLastSendTextTimeMillis(). */
	public static void imSendInterval() throws InterruptedException {
		// For a last send at time t, this returns once the wall clock reaches t + 1000.
		waitFor(() -> System.currentTimeMillis() - IMMyself.getLastSendTextTimeMillis() >= 1000);
	}
}
