/*
 * Keeps one parsed copy of the bundled JSON config for the process. loadConfig reads and parses
 * the asset, replacing any earlier copy, and getConfig and getConfigInfo then read that copy.
 * Until loadConfig runs, or when its text does not parse, config is null and every lookup falls
 * back.
 */
package com.elvano.bcore.module.config;

import android.content.Context;

import com.elvano.bcore.base.BCoreLog;
import com.elvano.bcore.utils.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds assets/mellerel_config.json, which MelleRelApplication loads at start.
 */
public class ConfigHandler {

    private static final ConfigHandler instance = new ConfigHandler();
    private JSONObject config;

    public static ConfigHandler getInstance() {
        return instance;
    }

    public void loadConfig(Context context) {
        try {
            config = new JSONObject(AppUtils.readFileToString(context, "mellerel_config.json"));
        } catch (JSONException e) {
            BCoreLog.e("mellerel_config.json error: " + e.getMessage());
            config = null;
        }
    }

    /**
     * The whole config, or null when it could not be read.
     */
    public JSONObject getConfig() {
        return config;
    }

    public String getConfigInfo(String key, String defaultValue) {
        // Example: with {"sp_url_type":"0"}, getConfigInfo("sp_url_type", "1") gives "0"; a
        // missing key or a null config gives "1".
        return config == null ? defaultValue : config.optString(key, defaultValue);
    }
}
