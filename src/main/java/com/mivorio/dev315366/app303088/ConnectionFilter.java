package com.mivorio.dev315366.app303088;

import java.net.URLConnection;
import java.util.List;

/**
 * Tells StreamMetadataTask which stream hosts not to read headers from: a rule is a host name or
 * the end of one.
 */
final class ConnectionFilter {

	static boolean isBlocked(URLConnection connection, List rules) {
		String host = connection.getURL().getHost();
		for (Object rule : rules) {
			if (host.endsWith((String) rule)) {
				return true;
			}
		}
		return false;
	}
}
