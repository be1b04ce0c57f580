/*
 * Routes a push result to MelleRel.callback under module "mobpush"; because that is not
 * "platform", it reaches only the app listener, never the other modules.
 */
package com.elvano.bcore.module.mobpush;

import com.mellerel.openapi.MelleRel;

/**
 * Hands the push module's results to MelleRel's listener as module "mobpush".
 */
public class MobPushCallback {

    private static final MobPushCallback instance = new MobPushCallback();

    public static MobPushCallback getInstance() {
        return instance;
    }

    public void pushCallback(String funcName, String result) {
        MelleRel.callback("mobpush", funcName, result);
    }
}
