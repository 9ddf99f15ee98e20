package com.galvera.Galvera.cache;

import org.json.JSONObject;

/** Base of the API models: keeps the JSON they were made from and reads typed values out of it.
 */
public abstract class ApiObject {
    protected JSONObject json = null;

    public ApiObject(JSONObject data) {
        this.json = data;
    }

    // Models override this and call it from their own constructor, once their fields are initialised
    protected void parseJson(JSONObject data) {
        this.json = data;
    }

    // Called after a setter wrote new values into json; models keeping derived state override it
    protected void onFieldsChanged(String[] fields) {
    }

    protected final String getString(String key) {
        if (json == null || json.isNull(key)) {
            return null;
        }
        return json.optString(key, null);
    }

    protected final int getInt(String key, int defaultValue) {
        return (json != null) ? json.optInt(key, defaultValue) : defaultValue;
    }

    // The API sends flags as true / false or as 1 / 0
    protected final boolean getBoolean(String key) {
        Object value = (json != null) ? json.opt(key) : null;
        if (value instanceof Number) {
            return ((Number) value).intValue() != 0;
        }
        return (json != null) && json.optBoolean(key);
    }

    protected final JSONObject getObject(String key) {
        return (json != null) ? json.optJSONObject(key) : null;
    }
}
