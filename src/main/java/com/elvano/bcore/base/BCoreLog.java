/*
 * Each method passes its message straight to android.util.Log; d and the one-argument e share TAG,
 * so filtering logcat by that tag shows both.
 */
package com.elvano.bcore.base;

import android.util.Log;

/**
 * The SDK's log, over android.util.Log under the tag "BCore" unless a tag is given.
 */
public class BCoreLog {

    private static final String TAG = "BCore";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
