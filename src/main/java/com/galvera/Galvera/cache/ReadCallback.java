package com.galvera.Galvera.cache;

public interface ReadCallback {
    void onResult(String s, String t);
}
