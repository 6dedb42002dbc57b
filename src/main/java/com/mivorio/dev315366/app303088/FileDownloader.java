/*
 * An IntentService that downloads one URL per queued intent to a file, holding a WifiLock, and
 * reports through broadcasts: DOWNLOADING before connecting, PROGRESS through broadcastProgress,
 * then DOWNLOADED, ERROR or CANCELLED. Downloads run on the service's worker thread, while CANCEL
 * requests are handled in onStartCommand on the main thread. The two sides share the volatile
 * cancelled flag and sourceUri field, plus progressListener, whose complete flag is set to stop
 * the running handler. A cancelled run deletes its destination file so that a later non-overwrite
 * run does not treat it as finished.
 */
package com.mivorio.dev315366.app303088;

import android.app.IntentService;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiManager.WifiLock;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collection;

public class FileDownloader extends IntentService {
	/**
	 * Replaced for each download in downloadFile and read from the main thread by the cancel and
	 * destroy paths.
	 */
	DownloadProgressHandler progressListener;
	/**
	 * Volatile because the main thread writes it while the worker thread reads it.
	 */
	private volatile boolean cancelled;
	/**
	 * The URI being downloaded, which a CANCEL request must match.
	 */
	private volatile String sourceUri;
	
	public FileDownloader() {
		super("FileDownloader");
	}

	/**
	 * Returns the target file, the existing file when overwrite is false, or null when an argument
	 * is null or an IOException was reported as ERROR. Throws IllegalArgumentException when no
	 * file name can be guessed.
	 */
	private File downloadFile(String spec, String destPath, String acceptHeader, Collection unacceptableTypes, boolean overwrite) {
		if (spec == null || destPath == null) {
			return null;
		}
		File destFile = new File(destPath);
		if (destFile.isDirectory()) {
			 // For a directory target the name comes from the URL, so a URL ending in song.mp3
			 // with target dir Music gives Music/song.mp3.
			 String filename = URLUtil.guessFileName(spec, null, null);
			 if (filename == null) {
				 throw new IllegalArgumentException(getString(R.string.unable_to_determine_filename));
			 }
			 destFile = new File(destFile, filename);
		}

		// An existing file is returned without touching the network.
		if (!overwrite && destFile.exists()) {
			return destFile;
		}
		
		WifiManager wManager = (WifiManager)getSystemService(WIFI_SERVICE);
		// Create a new WifiLock with two parameters, the first an int for the type of lock,
		// and the second a String naming the Wifi lock.
		WifiLock lock = wManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "Mivorio-FileDownloader");
		
		try {
			if (lock != null) {
				// Not reference counted, so a single release frees the lock however many times it
				// was acquired.
				lock.setReferenceCounted(false);
				
				try {
					lock.acquire();
				} catch (UnsupportedOperationException e) {
					e.printStackTrace();
					// Proceed without holding the WifiLock
				}
			}
			
			// Notify the UI that the download is starting (we do this
			// before even making the first connection)
			String targetPath = destFile.getAbsolutePath();
			Intent broadcastIntent = new Intent();
			broadcastIntent.setAction("com.mivorio.dev315366.app303088.FileDownloader.broadcast.DOWNLOADING");
			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			broadcastIntent.putExtra("com.mivorio.dev315366.app303088.extra.FROM_URI", spec);
			broadcastIntent.putExtra("com.mivorio.dev315366.app303088.extra.TO_PATH", targetPath);
			
			sendBroadcast(broadcastIntent);

			// A fresh handler for each download, published in the field so that onStartCommand can
			// mark it complete.
			progressListener = new DownloadProgressHandler(this, spec);
			DownloadProgressHandler handler = progressListener;
			if (spec == null) {
				throw new IllegalArgumentException("spec cannot be null");
			}
			HttpURLConnection connection = HttpDownloadHelper.openConnectionWithRedirect(spec, acceptHeader, null, 30000, 60000);
			if (connection != null) {
				// Reject the download if the content-type is unacceptable
				if ((unacceptableTypes != null) && HttpDownloadHelper.hasUnacceptableType(connection, unacceptableTypes)) {
					connection.disconnect();
					throw new FileNotFoundException("Unacceptable content-type.");
				}
				
				HttpDownloadHelper.downloadToFile(connection, destFile, handler);
				// A cancelled run leaves no partial file for the next run to take as done.
				if (cancelled) {
					destFile.delete();
				}
			}
			return destFile;
		} catch (IOException e) {
		    e.printStackTrace();
			broadcastError(spec, e.getMessage());
		} finally {
			// Released only if held, since acquire may have failed above.
			if (lock != null && lock.isHeld()) {
				lock.release();
			}
		}
		
		return null;
	}

	/**
	 * The parameter shadows the sourceUri field.
	 */
	private void broadcastCancelled(String sourceUri) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.mivorio.dev315366.app303088.FileDownloader.broadcast.CANCELLED");
		broadcastIntent.putExtra("com.mivorio.dev315366.app303088.extra.FROM_URI", sourceUri);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		sendBroadcast(broadcastIntent);
	}
	
	private void broadcastError(String sourceUri, String errorMessage) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.mivorio.dev315366.app303088.FileDownloader.broadcast.ERROR");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.mivorio.dev315366.app303088.extra.FROM_URI", sourceUri);
		broadcastIntent.putExtra("com.mivorio.dev315366.app303088.extra.ERROR_MESSAGE", errorMessage);
		sendBroadcast(broadcastIntent);
	}

    /**
     * Package-visible so progress can be reported from outside this class with the byte counts.
     */
    final void broadcastProgress(String sourceUri, long progressBytes, long totalBytes) {
		// Update the UI
		Intent progressIntent = new Intent();
		progressIntent.setAction("com.mivorio.dev315366.app303088.FileDownloader.broadcast.PROGRESS");
		progressIntent.addCategory(Intent.CATEGORY_DEFAULT);
		progressIntent.putExtra("com.mivorio.dev315366.app303088.extra.FROM_URI", sourceUri);
		progressIntent.putExtra("com.mivorio.dev315366.app303088.extra.PROGRESS_BYTES", progressBytes);
		progressIntent.putExtra("com.mivorio.dev315366.app303088.extra.TOTAL_BYTES", totalBytes);
		
		sendBroadcast(progressIntent);
	}
	
	@Override
	public void onDestroy() {
		// Treated like a CANCEL so that a download still running when the service is destroyed is
		// flagged and its handler marked complete.
		cancelled = true;
		if (progressListener != null) {
			progressListener.complete = true;
		}
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		// A CANCEL was handled in onStartCommand; it still reaches this queue, with nothing to do.
		if ("com.mivorio.dev315366.app303088.FileDownloader.action.CANCEL".equals(intent.getAction())) {
			return;
		}
		File result;
		String sourceUri = intent.getStringExtra("com.mivorio.dev315366.app303088.extra.FROM_URI");
		// Recorded before the download starts so that a CANCEL arriving meanwhile can match it.
		this.sourceUri = sourceUri;
		String destPath = intent.getStringExtra("com.mivorio.dev315366.app303088.extra.TO_PATH");
		String acceptHeaders = intent.getStringExtra("com.mivorio.dev315366.app303088.extra.ACCEPT_HEADER");
		ArrayList<String> unacceptableTypes = intent.getStringArrayListExtra("com.mivorio.dev315366.app303088.extra.UNACCEPTABLE_MIME_TYPES");
		// Overwrite defaults to true when the extra is absent.
		boolean overwrite = intent.getBooleanExtra("com.mivorio.dev315366.app303088.extra.OVERWRITE", true);
		if ((sourceUri == null) || (destPath == null)) {
			// Broadcast intents to let the UI know we received bad parameters
			broadcastError(this.sourceUri, getString(R.string.error_invalid_parameters));
		} else {
			result = downloadFile(sourceUri, destPath, acceptHeaders, unacceptableTypes, overwrite);
			// Checked before the result, so a cancelled run reports CANCELLED instead of
			// DOWNLOADED.
			if (cancelled) {
				broadcastCancelled(sourceUri);
			} else if (result != null) {
				// Check if we should auto-play on download completion
				boolean autoplay = intent.getBooleanExtra("com.mivorio.dev315366.app303088.extra.AUTOPLAY", false);
				
				String targetPath = result.getAbsolutePath();
				Intent broadcastIntent = new Intent();
				broadcastIntent.setAction("com.mivorio.dev315366.app303088.FileDownloader.broadcast.DOWNLOADED");
				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				broadcastIntent.putExtra("com.mivorio.dev315366.app303088.extra.FROM_URI", sourceUri);
				broadcastIntent.putExtra("com.mivorio.dev315366.app303088.extra.TO_PATH", targetPath);
				broadcastIntent.putExtra("com.mivorio.dev315366.app303088.extra.AUTOPLAY", autoplay);
				sendBroadcast(broadcastIntent);			
			}
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			if (action != null) {
				if (action.equals("com.mivorio.dev315366.app303088.FileDownloader.action.CANCEL")) {
					String uri = intent.getStringExtra("com.mivorio.dev315366.app303088.extra.FROM_URI");
					// A null URI cancels whatever is running; a non-empty URI must equal the
					// current sourceUri; an empty string matches nothing. A CANCEL naming another
					// URI is ignored.
					if ((uri == null) || ((uri.length() > 0) && (uri.equals(sourceUri)))) {
						cancelled = true;
						if (progressListener != null) {
							progressListener.complete = true;
						}
						broadcastCancelled(sourceUri);
						stopSelf();
					}
				}
			}
		}
		// The super call queues every intent, CANCEL included, which is why onHandleIntent returns
		// early for it.
		return super.onStartCommand(intent, flags, startId);
	}
	
}
