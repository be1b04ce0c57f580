/*
 * Runs the SDK's earliest setup. attachBaseContext, which Android calls before onCreate, loads the
 * config and builds MelleRel's module map; onCreate then gives each module its appOnCreate call.
 */
package com.mellerel.openapi;

import android.app.Application;
import android.content.Context;

import com.elvano.bcore.base.BCoreLog;
import com.elvano.bcore.module.config.ConfigHandler;
import com.elvano.bcore.module.mobpush.MobPushBase;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * Loads the config and creates each module named under "modules" with its settings.
 */
public class MelleRelApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        ConfigHandler.getInstance().loadConfig(base);
        JSONObject config = ConfigHandler.getInstance().getConfig();
        JSONObject modules = config == null ? null : config.optJSONObject("modules");
        if (modules == null) {
            return;
        }
        for (Iterator<String> names = modules.keys(); names.hasNext(); ) {
            String name = names.next();
            try {
                // Each key under "modules" must name a class with a static no-argument
                // getInstance. Reflection failures, including exceptions thrown inside
                // getInstance, are logged and that module is skipped.
                MobPushBase module = (MobPushBase) Class.forName(name).getMethod("getInstance").invoke(null);
                MelleRel.modules.put(name, module);
                // The module's value is passed as text: an object entry becomes its JSON text.
                module.attachBaseContext(this, base, String.valueOf(modules.opt(name)));
            } catch (ReflectiveOperationException e) {
                BCoreLog.e("module " + name + " error: " + e);
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        for (MobPushBase module : MelleRel.modules.values()) {
            module.appOnCreate(this);
        }
    }
}
