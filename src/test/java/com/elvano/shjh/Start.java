/*
 * Follows the app's launch chain one activity at a time. Each one is built and set up, queued
 * main-looper work is run, a showing dialog is answered, and the loop moves to whatever activity
 * that one started until none is left. It then plays the game's two YzSDK calls, waiting briefly
 * in between, and logs the activity that ended up shown.
 */
package com.elvano.shjh;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;

import com.yz.unity.YzSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/**
 * Starts the app. Robolectric is Android here and this class does the host's part: it starts the
 * package's launch intent and each activity that the app starts, taps the agreement dialog's button
 * that -Dagree=true|false names (true when unset), and plays the game's two calls to YzSDK.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = null;
        while (intent != null) {
            // Class.forName with asSubclass throws if the intent names a class that is missing or
            // not an Activity.
            activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            // isShowing is checked because getLatestDialog can return a dialog from an earlier
            // activity that was already dismissed.
            if (dialog != null && dialog.isShowing()) {
                System.out.println("Dialog: " + shadowOf(dialog).getTitle() + "\n" + shadowOf(dialog).getMessage());
                // Only the exact text "false" refuses; any other value or no property agrees.
                boolean agree = !"false".equals(System.getProperty("agree"));
                dialog.getButton(agree ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
                shadowOf(Looper.getMainLooper()).idle();
            }
            intent = shadowOf(activity).getNextStartedActivity();
        }
        YzSDK.setUnityReceiver("SDKManager", "OnSDKCallBack");
        int logs = ShadowLog.getLogsForTag("Unity").size();
        // Waits up to 20 x 100 ms, that is 2 s, for a new "Unity" log after the receiver is set,
        // stopping early when one appears; a timeout passes silently.
        for (int i = 0; i < 20 && ShadowLog.getLogsForTag("Unity").size() == logs; i++) {
            Thread.sleep(100);
        }
        YzSDK.setHasReceiveInitCallBack(true);
        // Advancing the clock one second lets posts delayed by up to a second run before the last
        // log.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Log.i("Start", "Showing: " + activity.getClass().getName());
    }
}
