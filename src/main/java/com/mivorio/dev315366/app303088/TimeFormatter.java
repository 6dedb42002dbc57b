package com.mivorio.dev315366.app303088;

/**
 * Milliseconds as "m:ss", e.g. 65000 gives "1:05".
 */
final class TimeFormatter {

	static String format(int millis) {
		int seconds = millis / 1000;
		return seconds / 60 + (seconds % 60 < 10 ? ":0" : ":") + seconds % 60;
	}
}
