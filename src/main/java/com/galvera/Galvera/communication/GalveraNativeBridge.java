package com.galvera.Galvera.communication;

import java.util.HashMap;

/** The values shared with the native side. The native library is not part of this project,
 * so the values it would keep are kept here.
 */
public final class GalveraNativeBridge {
    private static final HashMap values = new HashMap();

    public static String getString(String key, String defaultValue) {
        Object value = values.get(key);
        return (value instanceof String) ? (String) value : defaultValue;
    }

    // Tells the native side that a value changed: it keeps the new value under its key
    public static void storeKeyChangedEvent(String key, Object value) {
        values.put(key, value);
    }
}
