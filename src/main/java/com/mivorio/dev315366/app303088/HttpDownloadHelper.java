package com.mivorio.dev315366.app303088;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;
import java.util.Locale;

/**
 * HTTP helpers of FileDownloader and of the feed expansion in PlaylistBuilder.
 */
final class HttpDownloadHelper {

	private static final int MAX_REDIRECTS = 5;

	private HttpDownloadHelper() {
	}

	/**
	 * Opens a GET connection and follows redirects, also between http and https, which
	 * HttpURLConnection does not do by itself. An HTTP error status throws an IOException.
	 */
	static HttpURLConnection openConnectionWithRedirect(String url, String accept, String userAgent, int connectTimeoutMillis, int readTimeoutMillis) throws IOException {
		URL location = new URL(url);
		for (int redirects = 0;; redirects++) {
			HttpURLConnection connection = (HttpURLConnection) location.openConnection();
			connection.setInstanceFollowRedirects(false);
			connection.setConnectTimeout(connectTimeoutMillis);
			connection.setReadTimeout(readTimeoutMillis);
			if (accept != null) {
				connection.setRequestProperty("Accept", accept);
			}
			if (userAgent != null) {
				connection.setRequestProperty("User-Agent", userAgent);
			}
			int code = connection.getResponseCode();
			if (code >= 300 && code < 400 && redirects < MAX_REDIRECTS && connection.getHeaderField("Location") != null) {
				location = new URL(location, connection.getHeaderField("Location"));
				connection.disconnect();
			} else if (code >= 400 || (code >= 300 && redirects >= MAX_REDIRECTS)) {
				connection.disconnect();
				throw new IOException("HTTP " + code + " for " + location);
			} else {
				return connection;
			}
		}
	}

	/**
	 * True when the content type starts with one of the given MIME types (e.g. "text/html").
	 */
	static boolean hasUnacceptableType(HttpURLConnection connection, Collection<String> types) {
		String contentType = connection.getContentType();
		if (contentType != null) {
			contentType = contentType.toLowerCase(Locale.US);
			for (String type : types) {
				if (contentType.startsWith(type.toLowerCase(Locale.US))) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Copies the body into the file, telling the listener of each chunk; stops early when the
	 * listener reports the download complete (cancelled).
	 */
	static void downloadToFile(HttpURLConnection connection, File file, ProgressListener listener) throws IOException {
		long totalBytes = connection.getContentLength();
		InputStream in = connection.getInputStream();
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int n;
			while (!listener.isComplete(totalBytes) && (n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
				listener.addBytes(n);
			}
		} finally {
			if (out != null) {
				out.close();
			}
			in.close();
			connection.disconnect();
		}
	}
}
