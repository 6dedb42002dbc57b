package com.mivorio.dev315366.app303088;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * The resources name the stream host's port 8000; tests run the stand-in on a free port. The JVM's
 * one URL handler factory, installed here, sends localhost:8000 to the port given to redirectTo.
 */
final class StationPort {
	private static final String PORT = "streamhost.test.port";
	/** The JDK's http handler, kept before the factory is installed. */
	private static final URL JDK_HTTP = jdkHttp();

	static void redirectTo(int port) {
		System.setProperty(PORT, String.valueOf(port));
	}

	static void clear() {
		System.clearProperty(PORT);
	}

	private static URL jdkHttp() {
		try {
			URL jdk = new URL("http://localhost/");
			URL.setURLStreamHandlerFactory(protocol -> !"http".equals(protocol) ? null : new URLStreamHandler() {
				@Override
				protected URLConnection openConnection(URL url) throws IOException {
					String port = System.getProperty(PORT);
					boolean station = port != null && "localhost".equals(url.getHost()) && url.getPort() == 8000;
					return new URL(JDK_HTTP, station ? "http://localhost:" + port + url.getFile() : url.toString()).openConnection();
				}
			});
			return jdk;
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}
}
