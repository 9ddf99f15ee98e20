package com.galvera.Galvera.cache;

import android.os.AsyncTask;

/** Reads a file off the main thread and hands its contents to the callback on the main thread.
 */
final class ReadFileTask extends AsyncTask<Void, Void, String> {
    private final String path;
    private final ReadCallback callback;

    ReadFileTask(final String path, final ReadCallback callback) {
        this.path = path;
        this.callback = callback;
    }

    @Override
    protected final String doInBackground(Void... params) {
        return CacheUtils.readFile(path, true);
    }

    @Override
    protected final void onPostExecute(String contents) {
        // The path comes back with the contents, so one callback can tell several reads apart.
        callback.onResult(path, contents);
    }
}
