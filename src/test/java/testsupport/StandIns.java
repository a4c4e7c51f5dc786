package testsupport;

import java.io.IOException;

import gymapi.GymApiServer;

/** Starts the stand-ins in-process on loopback ports and points the app's settings at them. */
public final class StandIns {
	private static GymApiServer gymApi;

	private StandIns() {
	}

	/**
	 * The gym API stand-in, started once on a free loopback port and set back to its seed data on each call. The
	 * JVM's HTTP proxy settings send the app's http://*.example URLs to it; http.nonProxyHosts, left as it is, keeps
	 * connections to loopback addresses direct.
	 */
	public static synchronized GymApiServer gymApi() throws IOException {
		if (gymApi == null) {
			gymApi = GymApiServer.start(0);
		} else {
			gymApi.reset();
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(gymApi.port()));
		return gymApi;
	}
}
