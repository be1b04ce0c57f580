/*
 * Keeps the stored agreement URL and version in step with a JSON config. getUserAgreementUrl
 * downloads the config on a new thread and hands the text to checkPAConfig, which writes the prefs
 * that MelleRel.checkPAStatus reads to decide whether to show the agreement dialog.
 */
package com.mellerel.bcore.platform.internal;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.elvano.bcore.base.BCoreLog;
import com.elvano.bcore.module.config.ConfigHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The user agreement config: {"url": agreement page, "version": N}, from the bundled privacy.json
 * or from the platform server at the config's pa_config_url.
 */
public class PlatformHttp {

    /**
     * Stores the agreement URL and version in the prefs yz_sdk_normal; a version above the stored
     * one marks the agreement as new. JSON that is bad or empty is logged and changes nothing.
     */
    public static void checkPAConfig(String json, Activity activity) {
        try {
            JSONObject config = new JSONObject(json);
            // These are org.json's throwing getters: a missing "url" or "version" throws
            // JSONException, so nothing is stored.
            String url = config.getString("url");
            int version = config.getInt("version");
            SharedPreferences prefs = activity.getSharedPreferences("yz_sdk_normal", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit().putString("privacyPAUrl", url).putInt("privacyPAVersion", version);
            // The comparison reads the old value because the editor is not applied yet. Example:
            // stored 2 and new 3 sets hasNewPA; new 2 leaves any earlier flag as it was, since
            // only agreeing clears it.
            if (version > prefs.getInt("privacyPAVersion", 0)) {
                editor.putBoolean("hasNewPA", true);
            }
            editor.apply();
        } catch (JSONException e) {
            BCoreLog.e("PAConfig error: " + e.getMessage());
        }
    }

    /**
     * Requests the agreement config from pa_config_url off the main thread and stores it.
     */
    public static void getUserAgreementUrl(final Activity activity) {
        final String paConfigUrl = ConfigHandler.getInstance().getConfigInfo("pa_config_url", "");
        if (TextUtils.isEmpty(paConfigUrl)) {
            BCoreLog.e("pa_config_url is empty");
            return;
        }
        // Android forbids network calls on the main thread, so the request runs on its own thread;
        // nothing reports back beyond the prefs and the log.
        new Thread(() -> {
            try (InputStream in = new URL(paConfigUrl).openStream()) {
                checkPAConfig(new String(in.readAllBytes(), StandardCharsets.UTF_8), activity);
            } catch (IOException e) {
                BCoreLog.e("PAConfig request failed: " + e);
            }
        }).start();
    }
}
