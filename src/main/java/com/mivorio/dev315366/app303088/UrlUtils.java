/*
 * Static helpers for media URLs and the network. They resolve a possibly relative URL against a
 * base, probe a URL with a HEAD request, and report whether the active network is connected but
 * not one of two non-roaming types. Checked failures come back as an empty string or false after
 * the stack trace is printed.
 */
package com.mivorio.dev315366.app303088;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.URLUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;

public final class UrlUtils {
	public static String resolveUrl(String url, String base) {
		// Null gives an empty string, the same value used for every failure.
		if (url == null) {
			return "";
		}
		// Absolute http, https or rtsp URLs are returned unchanged, matched ignoring case; the
		// length tests keep substring in range.
		if (url.length() > 4 && "http:".equalsIgnoreCase(url.substring(0, 5))
				|| url.length() > 5 && "https:".equalsIgnoreCase(url.substring(0, 6))
				|| url.length() > 4 && "rtsp:".equalsIgnoreCase(url.substring(0, 5))) {
			return url;
		}
		try {
			URI baseUri = new URI(base);
			URI relUri = new URI(url);
			// Relative paths resolve against the base's directory: base path /x/list.m3u with url
			// a/b.mp3 gives /x/a/b.mp3.
			URI resolvedUri = baseUri.resolve(relUri);
			if (resolvedUri != null) {
				String resolved = resolvedUri.toString();
				// A result that URLUtil rejects becomes empty, as do syntax errors, so callers
				// test for an empty string.
				return URLUtil.isValidUrl(resolved) ? resolved : "";
			} else {
				return "";
			}
		} catch (URISyntaxException use) {
			use.printStackTrace();
			return "";
		}
	}

	public static boolean isUrlReachable(String url) {
		if (url == null || url.length() <= 0) {
			return false;
		}
		try {
			// Blocking network call. It sends HEAD and counts only status 200 as reachable; any
			// other code, or a URI, URL or I/O failure, gives false.
			HttpURLConnection connection = (HttpURLConnection) new URI(url).toURL().openConnection();
			boolean z;
			try {
				connection.setRequestMethod("HEAD");
				z = 200 == connection.getResponseCode();
				connection.disconnect();
				return z;
			} catch (Throwable th) {
				connection.disconnect();
				throw th;
			}
		} catch (URISyntaxException e2) {
			e2.printStackTrace();
			return false;
		} catch (MalformedURLException e3) {
			e3.printStackTrace();
			return false;
		} catch (IOException e4) {
			e4.printStackTrace();
			return false;
		}
	}

	public static boolean isNetworkUsable(Context context) {
		boolean forNetworkFeatures;
		NetworkInfo netInfo = getActiveNetworkInfo2(context);
		if (netInfo == null || netInfo.isRoaming() || !(netInfo.getType() == 9 || netInfo.getType() == 1)) {
			forNetworkFeatures = false;
		} else {
			forNetworkFeatures = true;
		}
		// Only a connection other than a non-roaming Wi-Fi or Ethernet one counts
		if (forNetworkFeatures) {
			return false;
		}
		// Queries the active network again and answers whether it is connected; no active network
		// gives false.
		netInfo = getActiveNetworkInfo2(context);
		return netInfo != null ? netInfo.isConnected() : false;
	}

	private static NetworkInfo getActiveNetworkInfo2(Context context) {
		// Looks up the "connectivity" system service; getActiveNetworkInfo returns null when no
		// network is active.
		return ((ConnectivityManager) context.getSystemService("connectivity")).getActiveNetworkInfo();
	}
}
