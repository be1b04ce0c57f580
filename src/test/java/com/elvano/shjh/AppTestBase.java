/*
 * Gives the Robolectric tests a shared harness. Each test starts from reset statics, drives the
 * real launch from PrivacyActivity through the agreement dialog into MainActivity, and reads what
 * reached the game back out of the log tagged Unity. The helpers build on each other: launch, then
 * launchAndAgree, then startGame.
 */
package com.elvano.shjh;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.mellerel.formobpush.MobpushImpl;
import com.yz.unity.YzSDK;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as Android does and reads the results that reach the game through Unity's log.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /** The app's singletons outlive a Robolectric test; each test starts as a new process would. */
    @Before
    public void newProcess() throws Exception {
        // hasRead is private, so reflection is the only way to set it back to false on the shared
        // MobpushImpl.
        Field hasRead = MobpushImpl.class.getDeclaredField("hasRead");
        hasRead.setAccessible(true);
        hasRead.setBoolean(MobpushImpl.getInstance(), false);
        // Clearing the receiver means messages sent before a test sets one go to null names.
        YzSDK.setUnityReceiver(null, null);
    }

    /** Ends MainActivity's resend loops. */
    @After
    public void endResend() {
        YzSDK.setHasReceiveInitCallBack(true);
    }

    static void idle() {
        // Runs every task queued on the main looper, so posted work and dialog clicks finish
        // before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static SharedPreferences prefs() {
        // Same prefs file the app uses, so tests can read or seed its agreement flags.
        return RuntimeEnvironment.getApplication().getSharedPreferences("yz_sdk_normal", Context.MODE_PRIVATE);
    }

    /** Starts the package's launch intent. */
    static PrivacyActivity launch() {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(PrivacyActivity.class.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start, resume and visible.
        PrivacyActivity activity = Robolectric.buildActivity(PrivacyActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /** A launch that agrees to the dialog; returns the intent that PrivacyActivity started. */
    static Intent launchAndAgree() {
        PrivacyActivity activity = launch();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Null when agreeing started no activity.
        return shadowOf(activity).getNextStartedActivity();
    }

    static ActivityController<MainActivity> startGame() {
        return Robolectric.buildActivity(MainActivity.class, launchAndAgree()).setup();
    }

    /** The results of funcName that reached the game, oldest first. */
    static List<JSONObject> results(String funcName) throws JSONException {
        List<JSONObject> results = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            // Drops the text before the first '{', such as "SDKManager.OnSDKCallBack "; each Unity
            // log must hold a '{' or substring(-1) throws.
            JSONObject message = new JSONObject(item.msg.substring(item.msg.indexOf('{')));
            if (funcName.equals(message.getString("funcName"))) {
                // The result field is itself JSON text, so it is parsed a second time.
                results.add(new JSONObject(message.getString("result")));
            }
        }
        return results;
    }

    static JSONObject lastResult(String funcName) throws JSONException {
        List<JSONObject> results = results(funcName);
        // Null when no result for funcName arrived.
        return results.isEmpty() ? null : results.get(results.size() - 1);
    }
}
