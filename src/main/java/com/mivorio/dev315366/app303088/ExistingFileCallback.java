/*
 * Handles the result of deleting a cached file: on success the entry is updated and a DELETED
 * broadcast goes out, and on failure only an error message is sent.
 */
package com.mivorio.dev315366.app303088;

/**
 * After FileCheckTask: a deleted file clears the entry's flag, sets READY and sends DELETED.
 */
final class ExistingFileCallback {
    private final AudioCacheService service;
    private final String url;
    private final String filePath;

    ExistingFileCallback(AudioCacheService service, String url, String filePath) {
        this.service = service;
        this.url = url;
        this.filePath = filePath;
    }

    void onFileChecked(boolean deleted) {
        if (deleted) {
            this.service.setFlag(this.url, false);
            this.service.setStatus(this.url, CacheState.READY);
            this.service.broadcastDeleted(this.url, this.filePath);
        } else {
            // The entry's flag and status stay unchanged when the delete fails.
            this.service.broadcastErrorMessage(this.url, "Unable to delete " + this.filePath);
        }
    }
}
