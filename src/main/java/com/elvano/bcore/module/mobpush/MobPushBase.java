/*
 * Gives every push module a full set of no-op hooks, so a subclass overrides only the calls it
 * handles. MelleRelApplication creates each module and calls attachBaseContext, then appOnCreate.
 * MelleRel.init later calls init, platform results arrive through onModuleCallback, and
 * MelleRel.lifecycle forwards the activity's callbacks.
 */
package com.elvano.bcore.module.mobpush;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.Map;

/**
 * The push module's base: the hooks that MelleRelApplication and MelleRel call, empty here.
 */
public abstract class MobPushBase {

    /**
     * config is the module's entry under "modules" in the config, passed as text; this runs before
     * MelleRelApplication.onCreate.
     */
    public void attachBaseContext(Application app, Context base, String config) {}

    public void appOnCreate(Context context) {}

    /**
     * sdkConfig holds the settings of SDK type "0" and may be null when the config has none.
     */
    public void init(Activity activity, Map<String, String> sdkConfig) {}

    public void onModuleCallback(String funcName, String result) {}

    public void registerPush(Map<String, Object> params) {}

    public void bindUser(Map<String, Object> params) {}

    public void bindAlias(Map<String, Object> params) {}

    public void unBindUser(Map<String, Object> params) {}

    public void getBindUserId(Map<String, Object> params) {}

    public void getRegistrationId(Map<String, Object> params) {}

    public void addLocalNotification(Map<String, Object> params) {}

    public void removeLocalNotification(Map<String, Object> params) {}

    public void clearLocalNotifications(Map<String, Object> params) {}

    public void onStart() {}

    public void onResume() {}

    public void onPause() {}

    public void onStop() {}

    public void onRestart() {}

    public void onNewIntent(Intent intent) {}

    public void onActivityResult(int requestCode, int resultCode, Intent data) {}

    public void onSaveInstanceState(Bundle outState) {}

    public void onConfigurationChanged(Configuration newConfig) {}

    public void onDestroy() {}

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {}
}
