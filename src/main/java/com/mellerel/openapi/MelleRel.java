/*
 * Connects the host activity, the loaded modules and one result listener through static state.
 * init stores the listener, hands each module the SDK settings, reports the platform init result
 * and then runs the agreement check. Every result, from here or from a module, goes through
 * callback. Platform results are copied to every module before the listener sees them, and
 * Lifecycle fans the activity's callbacks out to the same modules.
 */
package com.mellerel.openapi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;

import com.elvano.bcore.module.config.ConfigHandler;
import com.elvano.bcore.module.mobpush.MobPushBase;
import com.mellerel.bcore.platform.internal.PlatformConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The SDK's entry point: init, the user agreement step, and the results of the platform and of
 * each module, which go to the listener given to init.
 */
public class MelleRel {

    /** The modules that MelleRelApplication created, by class name. */
    static final Map<String, MobPushBase> modules = new LinkedHashMap<>();
    /**
     * Null until init, so earlier results still reach the modules through callback when they are
     * platform results, but never the listener.
     */
    private static OnMelleRelListener listener;

    /**
     * Stateless and shared, so every caller forwards to the same module map.
     */
    public static final Lifecycle lifecycle = new Lifecycle();

    public static void init(Activity activity, OnMelleRelListener listener) {
        MelleRel.listener = listener;
        // Type "0" settings may be null; modules receive them as they are, before the init result
        // is sent.
        Map<String, String> sdkConfig = PlatformConfig.getInstance().getMapBySdkType("0");
        for (MobPushBase module : modules.values()) {
            module.init(activity, sdkConfig);
        }
        // Code -1 when the config failed to load, 1 otherwise; both go through callback, so the
        // modules see the init result too.
        if (ConfigHandler.getInstance().getConfig() == null) {
            callback("platform", "init", result(-1, "mellerel_config.json 读取失败"));
        } else {
            callback("platform", "init", result(1, "初始化成功"));
        }
        checkPAStatus(activity, sdkConfig);
    }

    /**
     * Asks for the user agreement when privacy is on and the agreement is unread or newer;
     * otherwise reports it as accepted at once.
     */
    private static void checkPAStatus(Activity activity, Map<String, String> sdkConfig) {
        // A missing or empty type "0" falls back to type "1".
        if (sdkConfig == null || sdkConfig.isEmpty()) {
            sdkConfig = PlatformConfig.getInstance().getMapBySdkType("1");
        }
        String privacy = sdkConfig == null ? null : sdkConfig.get("mellerel_users_privacy");
        final SharedPreferences prefs = activity.getSharedPreferences("yz_sdk_normal", Context.MODE_PRIVATE);
        // Privacy is on only when sp_url_type is "1" (its default) and mellerel_users_privacy is
        // missing or "1". Example: sp_url_type "0" reports acceptance without a dialog.
        boolean privacyOn = "1".equals(ConfigHandler.getInstance().getConfigInfo("sp_url_type", "1"))
                && (privacy == null || "1".equals(privacy));
        // Skips the dialog when privacy is off, or when the agreement was read and no newer
        // version has been stored by PlatformHttp.checkPAConfig.
        if (!privacyOn || (prefs.getBoolean("isRead", false) && !prefs.getBoolean("hasNewPA", false))) {
            callback("platform", "checkPAStatus", result(1, "已同意隐私协议"));
            return;
        }
        // The message shows the stored agreement URL, empty when none was stored;
        // setCancelable(false) keeps back and outside taps from closing it without a choice.
        new AlertDialog.Builder(activity)
                .setTitle("用户协议与隐私政策")
                .setMessage(prefs.getString("privacyPAUrl", ""))
                .setCancelable(false)
                .setPositiveButton("同意", (dialog, which) -> {
                    // Prefs are written before the report, so a check made in response already
                    // sees the agreement as read.
                    prefs.edit().putBoolean("isRead", true).putBoolean("hasNewPA", false).apply();
                    callback("platform", "checkPAStatus", result(1, "已同意隐私协议"));
                })
                .setNegativeButton("拒绝", (dialog, which) ->
                        callback("platform", "checkPAStatus", result(0, "拒绝隐私协议")))
                .show();
    }

    private static String result(int code, String msg) {
        try {
            // Example: result(1, "ok") gives {"code":1,"msg":"ok"}. The keys are literals and code
            // is an int, so the declared JSONException cannot actually occur.
            return new JSONObject().put("code", code).put("msg", msg).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Hands a result to the listener; a platform result also goes to each module.
     */
    public static void callback(String moduleName, String funcName, String result) {
        // Modules get platform results first, in map order; module results such as "mobpush" skip
        // them and go only to the listener.
        if ("platform".equals(moduleName)) {
            for (MobPushBase module : modules.values()) {
                module.onModuleCallback(funcName, result);
            }
        }
        if (listener != null) {
            listener.onMelleRel(moduleName, funcName, result);
        }
    }

    /**
     * The activity's lifecycle, handed to each module.
     */
    public static class Lifecycle {

        /**
         * Each method forwards one activity callback to every module in insertion order, with the
         * arguments unchanged.
         */
        public void onStart() {
            for (MobPushBase module : modules.values()) {
                module.onStart();
            }
        }

        public void onResume() {
            for (MobPushBase module : modules.values()) {
                module.onResume();
            }
        }

        public void onPause() {
            for (MobPushBase module : modules.values()) {
                module.onPause();
            }
        }

        public void onStop() {
            for (MobPushBase module : modules.values()) {
                module.onStop();
            }
        }

        public void onRestart() {
            for (MobPushBase module : modules.values()) {
                module.onRestart();
            }
        }

        public void onNewIntent(Intent intent) {
            for (MobPushBase module : modules.values()) {
                module.onNewIntent(intent);
            }
        }

        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            for (MobPushBase module : modules.values()) {
                module.onActivityResult(requestCode, resultCode, data);
            }
        }

        public void onSaveInstanceState(Bundle outState) {
            for (MobPushBase module : modules.values()) {
                module.onSaveInstanceState(outState);
            }
        }

        public void onConfigurationChanged(Configuration newConfig) {
            for (MobPushBase module : modules.values()) {
                module.onConfigurationChanged(newConfig);
            }
        }

        public void onDestroy() {
            for (MobPushBase module : modules.values()) {
                module.onDestroy();
            }
        }

        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            for (MobPushBase module : modules.values()) {
                module.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }
}
