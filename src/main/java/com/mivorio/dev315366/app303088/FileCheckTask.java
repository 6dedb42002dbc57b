package com.mivorio.dev315366.app303088;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes a cached file off the UI thread and hands the outcome to its callback.
 */
final class FileCheckTask extends AsyncTask<String, Void, Boolean> {
    private final ExistingFileCallback callback;

    FileCheckTask(ExistingFileCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(String... paths) {
        return new File(paths[0]).delete();
    }

    @Override
    protected void onPostExecute(Boolean deleted) {
        this.callback.onFileChecked(deleted);
    }
}
