package com.mivorio.dev315366.app303088;

/**
 * States of UnescapingReader. In IN_AMP the raw text read since '&amp;' is held in the output buffer
 * and the entity name in the entity buffer; a ';' replaces the raw text by the decoded char when
 * the name is known (amp, lt, gt, quot, apos, nbsp, #nnn, #xhh), otherwise the raw text is let
 * through as it was.
 */
enum ParseState {
	NORMAL, IN_AMP, FLUSHING, FLUSHING_WITHIN_AMP;

	private static final int MAX_ENTITY_LENGTH = 8;

	ParseState next(char ch, TextBuffer entity, TextBuffer output) {
		if (this != IN_AMP) {
			if (ch != '&') {
				return NORMAL;
			}
			entity.clear();
			output.append(ch);
			return IN_AMP;
		}
		if (ch == ';') {
			int decoded = decode(entity.toString());
			entity.clear();
			if (decoded < 0) {
				output.append(ch);
			} else {
				output.clear();
				output.append((char) decoded);
			}
			return FLUSHING;
		}
		if (ch == '&') {
			// The text so far was no entity; a new one starts here.
			entity.clear();
			output.append(ch);
			return FLUSHING_WITHIN_AMP;
		}
		output.append(ch);
		if (Character.isLetterOrDigit(ch) || (ch == '#' && entity.length == 0)) {
			if (entity.length < MAX_ENTITY_LENGTH) {
				entity.append(ch);
				return IN_AMP;
			}
		}
		entity.clear();
		return FLUSHING;
	}

	boolean needsFlush() {
		return this == IN_AMP;
	}

	boolean isBuffering() {
		return this == IN_AMP;
	}

	/**
	 * At the end of the input the text of an unfinished entity is already in the output, which
	 * the reader then drains as it is.
	 */
	static void flushPending(TextBuffer output) {
	}

	private static int decode(String name) {
		try {
			if (name.startsWith("#x") || name.startsWith("#X")) {
				return Integer.parseInt(name.substring(2), 16);
			}
			if (name.startsWith("#")) {
				return Integer.parseInt(name.substring(1));
			}
		} catch (NumberFormatException e) {
			return -1;
		}
		if ("amp".equals(name)) {
			return '&';
		} else if ("lt".equals(name)) {
			return '<';
		} else if ("gt".equals(name)) {
			return '>';
		} else if ("quot".equals(name)) {
			return '"';
		} else if ("apos".equals(name)) {
			return '\'';
		} else if ("nbsp".equals(name)) {
			return '\u00a0';
		}
		return -1;
	}
}
