/*
 * Turns text into the framework's JSONObject, whose getters throw nothing. Text that fails to
 * parse is logged in full and gives null, so callers must check the result.
 */
package com.elvano.android.framework;

import com.elvano.android.framework.json.JSONObject;
import com.elvano.bcore.base.BCoreLog;

import org.json.JSONException;

public class JsonUtils {

    /**
     * Parses text as a JSON object; returns null when it is not one.
     */
    public static JSONObject parseObject(String text) {
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            BCoreLog.e("parseObject failed: " + text);
            return null;
        }
    }
}
