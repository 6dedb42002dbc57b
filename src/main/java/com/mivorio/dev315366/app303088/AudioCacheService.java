/*
 * Runs an Android service, both bound and started, that owns an in-memory audio cache map and
 * hands the heavy work to other services. Downloads go to FileDownloader, saving goes to
 * AudioCacheSaver and loading goes to AudioCacheLoader, each started with an intent that carries
 * its inputs as extras. Results come back as broadcasts to the three receivers that onCreate
 * registers, and the service tells its clients about events by sending broadcasts under the
 * AudioCache actions. The PlaylistLoader methods forward to the cache field and return defaults
 * once onDestroy has cleared it.
 */
package com.mivorio.dev315366.app303088;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

/**
 * Implements PlaylistLoader by delegation, so a client holding the binder can treat the service
 * itself as the cache while the backing map is replaced in onCreate or cleared in onDestroy.
 */
public class AudioCacheService extends Service implements PlaylistLoader {
    /**
     * Set only through setListener; the backing map is given its own ServiceCacheListener in
     * onCreate, so the map does not use this field.
     */
    CacheListener listener;
    private AudioCacheServiceAudioCacheSaverReceiver saverReceiver;
    private AudioCacheServiceAudioCacheLoaderReceiver loaderReceiver;
    private AudioCacheServiceFileDownloaderReceiver downloaderReceiver;
    /**
     * Backing map that every PlaylistLoader call forwards to; onDestroy sets it to null, which is
     * why each forwarding method checks it first.
     */
    PlaylistLoader cache;
    /**
     * Name of the current cache file; while it is empty, switchCache loads at once instead of
     * saving first, and the save in onDestroy does nothing because saveCache ignores empty names.
     */
    String cacheFile;
    /**
     * File to load after the current cache is saved; an empty string means no switch is waiting.
     */
    String pendingLoadFile;
    /**
     * The loading and saving flags and file names mark a loader or saver run that is under way;
     * saveCache and loadCache compare against the file names to skip a repeated request for the
     * same file.
     */
    boolean loading;
    boolean saving;
    String loadingFile;
    String savingFile;
    private final Handler handler;

    public AudioCacheService() {
        this.cacheFile = "";
        this.pendingLoadFile = "";
        // Starts with a fresh map so the forwarding methods work even before onCreate runs.
        this.cache = new AudioCacheMap();
        // The no-argument Handler binds to the Looper of the thread that constructs it, and
        // Android constructs services on the main thread.
        this.handler = new Handler();
    }

    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // The flag overload exists from API 33; RECEIVER_NOT_EXPORTED keeps other apps from
        // delivering these actions to the receivers.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(receiver, filter);
        }
    }

    private void saveCache(String filename) {
        // Skips a null or empty name, a cleared cache and a name equal to savingFile, so a
        // repeated request for a file that is already being saved starts no second saver run.
        if(filename != null && filename.length() > 0 && this.cache != null && !filename.equals(this.savingFile)) {
            Intent saveIntent = new Intent(this, AudioCacheSaver.class);
            // The cast requires the cache field to hold an AudioCacheMap, and the constructor and
            // onCreate both set it that way.
            saveIntent.putExtra("com.mivorio.dev315366.app303088.extra.AUDIO_CACHE", (AudioCacheMap)this.cache);
            saveIntent.putExtra("com.mivorio.dev315366.app303088.extra.FILENAME", filename);
            // The flags are set before startService, so a second call that arrives before the
            // saver reports back is caught by the guard above.
            this.saving = true;
            this.savingFile = filename;
            this.startService(saveIntent);
        }

    }

    @Override
    public final CacheItem getItem(String file) {
        // Like every forwarding method below, returns a neutral default once onDestroy has set the
        // cache to null.
        return this.cache != null?this.cache.getItem(file):CacheItem.empty();
    }

    @Override
    public final String getCacheDirPath() {
        return this.cache != null?this.cache.getCacheDirPath():"";
    }

    @Override
    public final void setListener(CacheListener listener) {
        this.listener = listener;
    }

    @Override
    public final void setProgress(String file, int progress) {
        if(this.cache != null) {
            this.cache.setProgress(file, progress);
        }

    }

    @Override
    public final void setItem(String filename, int progress, CacheState status) {
        if(this.cache != null) {
            this.cache.setItem(filename, progress, status);
        }

    }

    @Override
    public final void setStatus(String file, CacheState status) {
        if(this.cache != null) {
            this.cache.setStatus(file, status);
        }

    }

    @Override
    public final void setFilePath(String filename, String path) {
        if(this.cache != null) {
            this.cache.setFilePath(filename, path);
        }

    }

    /**
     * Sends an implicit broadcast with the source URI, the destination path and the autoplay
     * choice; because the DEFAULT category is added, a receiving filter must list that category to
     * match.
     */
    final void broadcastDownloaded(String fromUri, String toPath, boolean autoPlay) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.mivorio.dev315366.app303088.AudioCache.broadcast.DOWNLOADED");
        broadcastIntent.addCategory("android.intent.category.DEFAULT");
        broadcastIntent.putExtra("com.mivorio.dev315366.app303088.extra.FROM_URI", fromUri);
        broadcastIntent.putExtra("com.mivorio.dev315366.app303088.extra.TO_PATH", toPath);
        broadcastIntent.putExtra("com.mivorio.dev315366.app303088.extra.AUTOPLAY", autoPlay);
        this.sendBroadcast(broadcastIntent);
    }

    @Override
    public final void setFlag(String file, boolean flag) {
        if(this.cache != null) {
            this.cache.setFlag(file, flag);
        }

    }

    /**
     * Returns true when the request is answered, either from the cache or by starting a download.
     * Returns false for a null or empty URL, a cleared cache, or unmounted external storage.
     * Example: a cached URL whose file still exists, with overwrite false, gets ALREADY_IN_CACHE
     * and no download. If that file has been removed from disk, the code falls through and
     * downloads it again.
     */
    public final boolean requestDownload(String url, boolean overwrite, boolean autoPlay) {
        if(this.cache != null && url != null && url.length() > 0) {
            Intent downloadIntent;
            if(!overwrite && this.cache.isCached(url)) {
                String fileName = this.cache.getFilePath(url);
                File f = new File(fileName);
                if(f.exists()) {
                    // The file on disk shows the entry can be used, so READY is set whatever
                    // status it held before.
                    this.cache.setStatus(url, CacheState.READY);
                    downloadIntent = new Intent();
                    downloadIntent.setAction("com.mivorio.dev315366.app303088.AudioCache.broadcast.ALREADY_IN_CACHE");
                    downloadIntent.addCategory("android.intent.category.DEFAULT");
                    downloadIntent.putExtra("com.mivorio.dev315366.app303088.extra.FROM_URI", url);
                    downloadIntent.putExtra("com.mivorio.dev315366.app303088.extra.TO_PATH", fileName);
                    downloadIntent.putExtra("com.mivorio.dev315366.app303088.extra.AUTOPLAY", autoPlay);
                    this.sendBroadcast(downloadIntent);
                    return true;
                }
            }

            // Reached when overwrite is true, when the URL is not cached, or when its recorded
            // file is missing.
            if(FileUtils.isExternalStorageMounted()) {
                // QUEUED is set before the downloader starts; cancelDownload acts only on
                // DOWNLOADING, so it leaves the item alone at this stage.
                this.cache.setStatus(url, CacheState.QUEUED);
                File cacheDir = new File(this.cache.getCacheDirPath());
                // The result of mkdirs is ignored; it also returns false when the directory
                // already exists.
                cacheDir.mkdirs();
                // A fresh path is created and stored even if an older one was recorded, and
                // TO_PATH is read back from the map, so the intent carries exactly what was
                // stored.
                String filePath = this.cache.createFilePath(url);
                this.cache.setFilePath(url, filePath);
                downloadIntent = new Intent(this, FileDownloader.class);
                downloadIntent.putExtra("com.mivorio.dev315366.app303088.extra.FROM_URI", url);
                downloadIntent.putExtra("com.mivorio.dev315366.app303088.extra.TO_PATH", this.cache.getFilePath(url));
                downloadIntent.putExtra("com.mivorio.dev315366.app303088.extra.ACCEPT_HEADER", "audio/*");
                downloadIntent.putExtra("com.mivorio.dev315366.app303088.extra.AUTOPLAY", autoPlay);
                downloadIntent.putExtra("com.mivorio.dev315366.app303088.extra.OVERWRITE", false);
                ArrayList<String> mimeTypes = new ArrayList<String>();
                mimeTypes.add("text/html");
                downloadIntent.putStringArrayListExtra("com.mivorio.dev315366.app303088.extra.UNACCEPTABLE_MIME_TYPES", mimeTypes);
                this.startService(downloadIntent);
                return true;
            }
        }

        return false;
    }

    /**
     * Sends the ERROR action with an empty FILE extra; broadcastErrorMessage and
     * broadcastErrorFile send the same action with more detail, so receivers of ERROR can find the
     * message extra missing.
     */
    final void broadcastError() {
        Intent errIntent = new Intent();
        errIntent.setAction("com.mivorio.dev315366.app303088.AudioCache.broadcast.ERROR");
        errIntent.addCategory("android.intent.category.DEFAULT");
        errIntent.putExtra("com.mivorio.dev315366.app303088.extra.FILE", "");
        this.sendBroadcast(errIntent);
    }

    final void broadcastStatusChange(String file, CacheState newStatus) {
        Intent errIntent = new Intent();
        errIntent.setAction("com.mivorio.dev315366.app303088.AudioCache.broadcast.STATUS_CHANGE");
        errIntent.addCategory("android.intent.category.DEFAULT");
        // The status is sent as its enum constant name, so renaming a CacheState constant changes
        // the string that receivers see.
        errIntent.putExtra("com.mivorio.dev315366.app303088.extra.STATUS", newStatus.name());
        errIntent.putExtra("com.mivorio.dev315366.app303088.extra.FILE", file);
        this.sendBroadcast(errIntent);
    }

    final void broadcastDownloading(String fromUri, String toPath) {
        Intent downloadingIntent = new Intent();
        downloadingIntent.setAction("com.mivorio.dev315366.app303088.AudioCache.broadcast.DOWNLOADING");
        downloadingIntent.addCategory("android.intent.category.DEFAULT");
        downloadingIntent.putExtra("com.mivorio.dev315366.app303088.extra.FROM_URI", fromUri);
        downloadingIntent.putExtra("com.mivorio.dev315366.app303088.extra.TO_PATH", toPath);
        this.sendBroadcast(downloadingIntent);
    }

    @Override
    public final boolean contains(String file) {
        return this.cache != null?this.cache.contains(file):false;
    }

    final void broadcastDeleted(String fromUri, String toPath) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.mivorio.dev315366.app303088.AudioCache.broadcast.DELETED");
        broadcastIntent.addCategory("android.intent.category.DEFAULT");
        broadcastIntent.putExtra("com.mivorio.dev315366.app303088.extra.FROM_URI", fromUri);
        broadcastIntent.putExtra("com.mivorio.dev315366.app303088.extra.TO_PATH", toPath);
        this.sendBroadcast(broadcastIntent);
    }

    @Override
    public final boolean isCached(String file) {
        return this.cache != null?this.cache.isCached(file):false;
    }

    @Override
    public final CacheState getStatus(String file) {
        return this.cache != null?this.cache.getStatus(file):CacheState.NONE;
    }

    final void broadcastErrorMessage(String file, String message) {
        Intent errIntent = new Intent();
        errIntent.setAction("com.mivorio.dev315366.app303088.AudioCache.broadcast.ERROR");
        errIntent.addCategory("android.intent.category.DEFAULT");
        errIntent.putExtra("com.mivorio.dev315366.app303088.extra.ERROR_MESSAGE", message);
        errIntent.putExtra("com.mivorio.dev315366.app303088.extra.FILE", file);
        this.sendBroadcast(errIntent);
    }

    @Override
    public final String getFilePath(String url) {
        return this.cache != null?this.cache.getFilePath(url):"";
    }

    @Override
    public final String getPartialPath(String url) {
        return this.cache != null?this.cache.getPartialPath(url):"";
    }

    @Override
    public final String createFilePath(String url) {
        return this.cache != null?this.cache.createFilePath(url):"";
    }

    /**
     * Uses the same duplicate guard as saveCache, keyed on loadingFile. When the name matches
     * pendingLoadFile, that field is cleared, marking the waiting switch as served so it is not
     * loaded again.
     */
    final void loadCache(String filename) {
        if(filename != null && filename.length() > 0 && this.cache != null && !filename.equals(this.loadingFile)) {
            Intent loadIntent = new Intent(this, AudioCacheLoader.class);
            loadIntent.putExtra("com.mivorio.dev315366.app303088.extra.FILENAME", filename);
            this.loading = true;
            this.loadingFile = filename;
            this.startService(loadIntent);
            if(filename.equals(this.pendingLoadFile)) {
                this.pendingLoadFile = "";
            }
        }

    }

    /**
     * Saves the current cache before another is loaded. Example: with cacheFile "a.dat" and a call
     * for "b.dat", pendingLoadFile becomes "b.dat" and a.dat is saved, but nothing is loaded here.
     * With cacheFile empty the load starts at once, and a request for the current file drops any
     * waiting switch.
     */
    public final void switchCache(String filename) {
        if(filename != null && filename.length() > 0) {
            if(this.cacheFile != null && this.cacheFile.length() != 0) {
                if(!filename.equals(this.cacheFile)) {
                    this.pendingLoadFile = filename;
                    this.saveCache(this.cacheFile);
                } else {
                    this.pendingLoadFile = "";
                }
            } else {
                this.loadCache(filename);
            }
        }

    }

    public final void cancelDownload(String url) {
        if(this.cache != null && url != null && url.length() > 0) {
            CacheState status = this.cache.getStatus(url);
            // Only an item in DOWNLOADING sends CANCEL to FileDownloader; items that are QUEUED,
            // READY or in any other state are left alone, and the caller gets no result either
            // way.
            if(status != CacheState.QUEUED && status == CacheState.DOWNLOADING) {
                Intent cancelIntent = new Intent(this, FileDownloader.class).setAction("com.mivorio.dev315366.app303088.FileDownloader.action.CANCEL");
                cancelIntent.putExtra("com.mivorio.dev315366.app303088.extra.FROM_URI", url);
                this.startService(cancelIntent);
            }
        }

    }

    /**
     * Returns true whenever storage is mounted and the URL is cached, even when no path is
     * recorded and nothing is done. When the file exists it is handed to FileCheckTask with an
     * ExistingFileCallback rather than deleted here, so true does not mean the file is already
     * gone.
     */
    public final boolean deleteCached(String url) {
        if(this.cache != null && url != null && url.length() > 0 && FileUtils.isExternalStorageMounted() && this.cache.isCached(url)) {
            String fileName = this.cache.getFilePath(url);
            if(fileName != null && fileName.length() > 0) {
                File f = new File(fileName);
                if(f.exists()) {
                    FileCheckTask deleteItemTask = new FileCheckTask(new ExistingFileCallback(this, url, fileName));
                    deleteItemTask.execute(new String[]{fileName});
                } else {
                    // The file is already absent, so the entry is settled directly: its flag is
                    // cleared and its status set to READY.
                    this.cache.setFlag(url, false);
                    this.cache.setStatus(url, CacheState.READY);
                }
            }

            return true;
        }

        return false;
    }

    final void broadcastSaved(String filename) {
        Intent loadIntent = new Intent();
        loadIntent.setAction("com.mivorio.dev315366.app303088.AudioCache.broadcast.SAVED");
        loadIntent.addCategory("android.intent.category.DEFAULT");
        loadIntent.putExtra("com.mivorio.dev315366.app303088.extra.FILENAME", filename);
        this.sendBroadcast(loadIntent);
    }

    final void broadcastLoaded(String filename) {
        Intent loadIntent = new Intent();
        loadIntent.setAction("com.mivorio.dev315366.app303088.AudioCache.broadcast.LOADED");
        loadIntent.addCategory("android.intent.category.DEFAULT");
        loadIntent.putExtra("com.mivorio.dev315366.app303088.extra.FILENAME", filename);
        this.sendBroadcast(loadIntent);
    }

    final void broadcastCancelled(String filename) {
        Intent loadIntent = new Intent();
        loadIntent.setAction("com.mivorio.dev315366.app303088.AudioCache.broadcast.CANCELLED");
        loadIntent.addCategory("android.intent.category.DEFAULT");
        loadIntent.putExtra("com.mivorio.dev315366.app303088.extra.FILENAME", filename);
        this.sendBroadcast(loadIntent);
    }

    final void broadcastErrorFile(String file) {
        Intent errIntent = new Intent();
        errIntent.setAction("com.mivorio.dev315366.app303088.AudioCache.broadcast.ERROR");
        errIntent.addCategory("android.intent.category.DEFAULT");
        errIntent.putExtra("com.mivorio.dev315366.app303088.extra.FILE", file);
        this.sendBroadcast(errIntent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a new SoundboardBinder that wraps this service.
        return new SoundboardBinder(this);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true makes Android call onRebind when clients bind again after all of them had
        // unbound.
        return true;
    }

    @Override
    public void onCreate() {
        // Replaces a null or EMPTY map so that the listener below is never attached to the EMPTY
        // instance.
        if(this.cache == null || this.cache == AudioCacheMap.EMPTY) {
            this.cache = new AudioCacheMap();
        }

        this.cache.setListener(new ServiceCacheListener(this));
        IntentFilter errFilter;
        // Each receiver is created and registered only while its field is null, and onDestroy
        // nulls the fields after unregistering, so a receiver is not registered twice.
        if(this.downloaderReceiver == null) {
            errFilter = new IntentFilter("com.mivorio.dev315366.app303088.FileDownloader.broadcast.DOWNLOADED");
            errFilter.addAction("com.mivorio.dev315366.app303088.FileDownloader.broadcast.DOWNLOADING");
            errFilter.addAction("com.mivorio.dev315366.app303088.FileDownloader.broadcast.CANCELLED");
            errFilter.addAction("com.mivorio.dev315366.app303088.FileDownloader.broadcast.ERROR");
            errFilter.addCategory("android.intent.category.DEFAULT");
            this.downloaderReceiver = new AudioCacheServiceFileDownloaderReceiver(this);
            if(this.downloaderReceiver != null) {
                this.registerAppReceiver(this.downloaderReceiver, errFilter);
            }
        }

        if(this.saverReceiver == null) {
            errFilter = new IntentFilter("com.mivorio.dev315366.app303088.AudioCacheSaver.broadcast.SAVED");
            errFilter.addAction("com.mivorio.dev315366.app303088.AudioCacheSaver.broadcast.CANCELLED");
            errFilter.addAction("com.mivorio.dev315366.app303088.AudioCacheSaver.broadcast.ERROR");
            errFilter.addCategory("android.intent.category.DEFAULT");
            this.saverReceiver = new AudioCacheServiceAudioCacheSaverReceiver(this);
            if(this.saverReceiver != null) {
                this.registerAppReceiver(this.saverReceiver, errFilter);
                // The save state is reset together with the receiver that reports the end of a
                // save.
                this.saving = false;
                this.savingFile = "";
            }
        }

        if(this.loaderReceiver == null) {
            errFilter = new IntentFilter("com.mivorio.dev315366.app303088.AudioCacheLoader.broadcast.LOADED");
            errFilter.addAction("com.mivorio.dev315366.app303088.AudioCacheLoader.broadcast.CANCELLED");
            errFilter.addAction("com.mivorio.dev315366.app303088.AudioCacheLoader.broadcast.ERROR");
            errFilter.addCategory("android.intent.category.DEFAULT");
            this.loaderReceiver = new AudioCacheServiceAudioCacheLoaderReceiver(this);
            if(this.loaderReceiver != null) {
                this.registerAppReceiver(this.loaderReceiver, errFilter);
                this.loading = false;
                this.loadingFile = "";
            }
        }

    }

    @Override
    public void onDestroy() {
        // The receivers are unregistered before the final save below, so this instance receives no
        // result from that save.
        if(this.downloaderReceiver != null) {
            this.unregisterReceiver(this.downloaderReceiver);
            this.downloaderReceiver = null;
        }

        if(this.saverReceiver != null) {
            this.unregisterReceiver(this.saverReceiver);
            this.saverReceiver = null;
            this.saving = false;
            this.savingFile = "";
        }

        if(this.loaderReceiver != null) {
            this.unregisterReceiver(this.loaderReceiver);
            this.loaderReceiver = null;
            this.loading = false;
            this.loadingFile = "";
        }

        // savingFile was reset to empty just above, so the duplicate guard in saveCache cannot
        // block this last save. The call must come before cache is set to null, because saveCache
        // does nothing without a cache.
        this.saveCache(this.cacheFile);
        if(this.cache != null) {
            // Detaches the ServiceCacheListener so the map no longer reaches back into the
            // destroyed service.
            this.cache.setListener((CacheListener)null);
        }

        this.cache = null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent is not null-checked; with START_NOT_STICKY returned below, Android does not
        // restart the service with a null intent.
        String action = intent.getAction();
        // START needs no work beyond the service being created; unknown and missing actions are ignored too.
        if(action != null && !action.equals("com.mivorio.dev315366.app303088.AudioCache.action.START")) {
            String filename;
            if(action.equals("com.mivorio.dev315366.app303088.AudioCache.action.SAVE_CACHE")) {
                filename = intent.getStringExtra("com.mivorio.dev315366.app303088.extra.FILENAME");
                if(filename == null || filename.length() == 0) {
                    // A missing or empty FILENAME falls back to the same default name for both
                    // saving and loading, so both actions use one file unless the caller names
                    // another.
                    filename = "com.mivorio.dev315366.app303088_cache.dat";
                }

                this.saveCache(filename);
            } else if(action.equals("com.mivorio.dev315366.app303088.AudioCache.action.LOAD_CACHE")) {
                filename = intent.getStringExtra("com.mivorio.dev315366.app303088.extra.FILENAME");
                if(filename == null || filename.length() == 0) {
                    filename = "com.mivorio.dev315366.app303088_cache.dat";
                }

                this.loadCache(filename);
            } else if(action.equals("com.mivorio.dev315366.app303088.AudioCache.action.SET_ITEM")) {
                // SET_ITEM is accepted but needs no handling here
            } else if(action.equals("com.mivorio.dev315366.app303088.AudioCache.action.DOWNLOAD")) {
                // DOWNLOAD and DELETE read FROM_URI into filename; a missing URI is passed on as
                // null, and requestDownload and deleteCached both reject it.
                filename = intent.getStringExtra("com.mivorio.dev315366.app303088.extra.FROM_URI");
                boolean overwrite = intent.getBooleanExtra("com.mivorio.dev315366.app303088.extra.OVERWRITE", false);
                boolean autoPlay = intent.getBooleanExtra("com.mivorio.dev315366.app303088.extra.AUTOPLAY", false);
                this.requestDownload(filename, overwrite, autoPlay);
            } else if(action.equals("com.mivorio.dev315366.app303088.AudioCache.action.DELETE")) {
                filename = intent.getStringExtra("com.mivorio.dev315366.app303088.extra.FROM_URI");
                this.deleteCached(filename);
            }
        }

        // 2 is START_NOT_STICKY: if the process is killed, Android does not recreate the service
        // until it is started or bound again.
        return 2;
    }
}
