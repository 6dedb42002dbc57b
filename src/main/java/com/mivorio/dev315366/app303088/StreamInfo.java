/*
 * Holds the song title and stream name found for a stream; both start empty, so callers receive ""
 * when nothing was found.
 */
package com.mivorio.dev315366.app303088;

final class StreamInfo {
    String title;
    String streamName;

    public StreamInfo() {
        this.title = "";
        this.streamName = "";
    }
}
