/*
 * Posted by CacheUtils.readFileAsync; when run, it creates and executes a ReadFileTask for its
 * stored path and callback.
 */
package com.galvera.Galvera.cache;

final class ReadFileRunnable implements Runnable {
    final ReadCallback callback;
    final String path;

    ReadFileRunnable(final String path, final ReadCallback callback) {
        this.path = path;
        this.callback = callback;
    }

    @Override
    public final void run() {
        new ReadFileTask(path, callback).execute();
    }
}
