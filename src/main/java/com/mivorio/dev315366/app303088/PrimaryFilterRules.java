package com.mivorio.dev315366.app303088;

import java.util.Collection;
import java.util.Collections;

/**
 * Rules for ConnectionFilter; their contents are not in the code, so the list is empty.
 */
final class PrimaryFilterRules {
	static final Collection<String> entries = Collections.emptyList();
}
