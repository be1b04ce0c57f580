/*
 * Looks up config.sdk.<type> in ConfigHandler's config on every call and copies it into a fresh
 * string map, so edits to the map never reach the config.
 */
package com.mellerel.bcore.platform.internal;

import com.elvano.bcore.module.config.ConfigHandler;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Reads the per-SDK-type settings under "sdk" in the config.
 */
public class PlatformConfig {

    private static final PlatformConfig instance = new PlatformConfig();

    public static PlatformConfig getInstance() {
        return instance;
    }

    /**
     * The settings of sdkType as a map, or null when the config has none.
     */
    public Map<String, String> getMapBySdkType(String sdkType) {
        JSONObject config = ConfigHandler.getInstance().getConfig();
        JSONObject sdk = config == null ? null : config.optJSONObject("sdk");
        JSONObject settings = sdk == null ? null : sdk.optJSONObject(sdkType);
        // A missing config, "sdk" or type, or a value that is not an object, all give null; an
        // empty object gives an empty map.
        if (settings == null) {
            return null;
        }
        Map<String, String> map = new HashMap<>();
        for (Iterator<String> keys = settings.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // optString turns each value into text: {"k":5} gives k="5".
            map.put(key, settings.optString(key));
        }
        return map;
    }
}
