/*
 * Only the constructor can throw. Because getString is overridden, even code that holds the object
 * as an org.json.JSONObject gets the read that returns null.
 */
package com.elvano.android.framework.json;

import org.json.JSONException;

/**
 * A JSON object whose getters throw no checked exception: a missing or mistyped value reads as 0
 * or null.
 */
public class JSONObject extends org.json.JSONObject {

    public JSONObject(String text) throws JSONException {
        super(text);
    }

    public int getIntValue(String key) {
        return optInt(key);
    }

    @Override
    public String getString(String key) {
        return optString(key, null);
    }
}
