/*
 * Counts bytes received for one named download and, each time completion is polled, reports the
 * running total to its FileDownloader until the complete flag is set.
 */
package com.mivorio.dev315366.app303088;

final class DownloadProgressHandler implements ProgressListener
{
    DownloadProgressHandler( final FileDownloader downloader, final String fileName ) {
        this.fileName = fileName;
        this.downloader = downloader;
    }

    final FileDownloader downloader;
    private long bytesRead;
    private String fileName;
    /**
     * Volatile so a write from another thread is seen by the thread that polls isComplete.
     */
    volatile boolean complete;

    @Override
    public final boolean isComplete( final long totalBytes ) {
        if( !this.complete ) {
            this.downloader.broadcastProgress( this.fileName, this.bytesRead, totalBytes );
        }
        return this.complete;
    }

    @Override
    public final void addBytes( final long bytes ) {
        this.bytesRead += bytes;
    }
}
