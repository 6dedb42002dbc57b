package com.mivorio.dev315366.app303088;

/**
 * Settings handed to a network's addAdView; the inert networks read none.
 */
final class AdSettings {
}
