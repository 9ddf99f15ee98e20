/*
 * Concrete ApiObject built from a JSONObject, adding no fields of its own.
 */
package com.galvera.Galvera.cache;

import org.json.JSONObject;

public final class GenericModel extends ApiObject {
    public GenericModel(JSONObject data) {
        super(data);
    }
}
