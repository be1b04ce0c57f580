// Stand-in for the Mob SDK's core (the Mob SDK is on no registry here): it keeps the app's context
// and the user's policy grant, without which MobPush does nothing.
package com.mob;

import android.content.Context;
import android.content.SharedPreferences;

public class MobSDK {

    private static Context context;

    public static void init(Context context) {
        MobSDK.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    /** The prefs where the Mob SDK keeps its state. */
    public static SharedPreferences prefs() {
        return context.getSharedPreferences("mob_sdk", Context.MODE_PRIVATE);
    }

    public static void submitPolicyGrantResult(boolean granted, OperationCallback<Void> callback) {
        prefs().edit().putBoolean("policyGranted", granted).apply();
        callback.onComplete(null);
    }

    public static boolean isPolicyGranted() {
        return prefs().getBoolean("policyGranted", false);
    }
}
