/*
 * Receives a file path and the contents produced for it by an asynchronous read.
 */
package com.galvera.Galvera.cache;

public interface ReadCallback {
    void onResult(String path, String contents);
}
