package com.mivorio.dev315366.app303088;

/**
 * Owner of AdConfig entries.
 */
final class EntryRegistry {
}
