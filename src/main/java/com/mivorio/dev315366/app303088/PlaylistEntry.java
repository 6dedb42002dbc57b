/*
 * Marker subtype of MediaEntry that adds no methods of its own.
 */
package com.mivorio.dev315366.app303088;

public interface PlaylistEntry extends MediaEntry {
}
