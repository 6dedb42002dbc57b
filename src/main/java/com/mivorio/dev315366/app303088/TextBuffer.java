package com.mivorio.dev315366.app303088;

/**
 * A growable queue of chars: append at the end, take from the front. length is the number of
 * chars held.
 */
final class TextBuffer {
	private char[] chars;
	private int start;
	public int length;

	TextBuffer(int capacity) {
		chars = new char[capacity];
	}

	void append(char ch) {
		if (start + length == chars.length) {
			char[] grown = length * 2 > chars.length ? new char[chars.length * 2] : chars;
			System.arraycopy(chars, start, grown, 0, length);
			chars = grown;
			start = 0;
		}
		chars[start + length++] = ch;
	}

	boolean endsWith(String suffix) {
		int n = suffix.length();
		return n <= length && suffix.equals(new String(chars, start + length - n, n));
	}

	char peek() {
		return chars[start];
	}

	int take() {
		length--;
		return chars[start++];
	}

	void clear() {
		start = 0;
		length = 0;
	}

	@Override
	public String toString() {
		return new String(chars, start, length);
	}
}
