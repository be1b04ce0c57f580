/*
 * Checks MainActivity end to end through AppTestBase. Results reach the game through the Unity
 * log, and the init result is resent until the game confirms it. The window, notification,
 * agreement and file helpers are also checked against what the game expects, with some tests
 * relying on real elapsed time or on system services faked by Robolectric.
 */
package com.elvano.shjh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;
import android.view.WindowManager;

import com.mellerel.formobpush.MobpushImpl;
import com.yz.unity.YzSDK;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class MainActivityTest extends AppTestBase {

    @Test
    public void heldInitIsResentUntilTheGameReportsIt() throws Exception {
        // With the flag false, MainActivity keeps resending the init result.
        YzSDK.setHasReceiveInitCallBack(false);
        startGame();
        // The receiver is set after start, so only resends can match the receiver prefix counted
        // below.
        YzSDK.setUnityReceiver("SDKManager", "OnSDKCallBack");
        // Real time must pass for resends; at least two are expected within 450 ms.
        Thread.sleep(450);
        int sent = initMessagesToReceiver();
        assertTrue("sent " + sent, sent >= 2);

        YzSDK.setHasReceiveInitCallBack(true);
        // Waits out a resend that may already have been under way when the flag changed.
        Thread.sleep(250);
        sent = initMessagesToReceiver();
        Thread.sleep(300);
        // No further init message in the next 300 ms shows that resending stopped.
        assertEquals(sent, initMessagesToReceiver());
    }

    private static int initMessagesToReceiver() {
        return (int) ShadowLog.getLogsForTag("Unity").stream()
                .filter(l -> l.msg.startsWith("SDKManager.OnSDKCallBack ") && l.msg.contains("\"funcName\":\"init\"")).count();
    }

    @Test
    public void laterResultsReachTheGame() throws Exception {
        startGame();
        YzSDK.setUnityReceiver("SDKManager", "OnSDKCallBack");
        // getTags with null params reports as mobpush; the receiver is already set, so exactly one
        // result reaches the game.
        MobpushImpl.getInstance().getTags(null);

        assertEquals(1, results("getTags").size());
        String message = ShadowLog.getLogsForTag("Unity").get(ShadowLog.getLogsForTag("Unity").size() - 1).msg;
        // The field order comes from YzSDKUtils' LinkedHashMap, so the prefix check is exact.
        assertTrue(message, message.startsWith("SDKManager.OnSDKCallBack {\"moduleName\":\"mobpush\",\"funcName\":\"getTags\""));
    }

    @Test
    public void broughtToFrontFinishesWithoutInit() {
        // With this flag, MainActivity is expected to finish at once and send nothing to the game.
        Intent intent = new Intent().addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        MainActivity game = Robolectric.buildActivity(MainActivity.class, intent).setup().get();

        assertTrue(game.isFinishing());
        assertTrue(ShadowLog.getLogsForTag("Unity").isEmpty());
    }

    @Test
    public void gameIsFullScreen() {
        WindowManager.LayoutParams params = startGame().get().getWindow().getAttributes();

        assertTrue((params.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES, params.layoutInDisplayCutoutMode);
    }

    @Test
    public void lifecycleSwitchesClickToLaunchAndTappedNotificationReachesTheGame() throws Exception {
        ActivityController<MainActivity> game = startGame();
        NotificationManager notifications = game.get().getSystemService(NotificationManager.class);
        // Stopped first, so the notification posted next carries a content intent; it is found as
        // the only active one.
        game.pause().stop();
        addDueNotification("1");
        Intent tapped = shadowOf(notifications.getActiveNotifications()[0].getNotification().contentIntent).getSavedIntent();
        // Delivering the tapped notification's saved intent sends onNewIntent, whose data is
        // notification JSON holding the title.
        game.newIntent(tapped);
        assertEquals("见面礼", new JSONObject(lastResult("onNewIntent").getString("data")).getString("title"));

        // After resuming, notification "2", found by tag "2" and id 0, must have no content
        // intent: the resumed and stopped states switch click-to-launch.
        game.restart().resume();
        addDueNotification("2");
        Notification second = shadowOf(notifications).getNotification("2", 0);
        assertNull(second.contentIntent);
    }

    private static void addDueNotification(String identifier) {
        Map<String, Object> params = new HashMap<>();
        params.put("alertTitle", "见面礼");
        params.put("alertBody", "登录领取");
        params.put("identifier", identifier);
        // fireDate is the current time in ms, so the notification is due at once; idle then lets
        // it post.
        params.put("fireDate", String.valueOf(System.currentTimeMillis()));
        MobpushImpl.getInstance().addLocalNotification(params);
        idle();
    }

    @Test
    public void paPassedFollowsStoredIsRead() {
        MainActivity game = startGame().get();
        // A missing isRead counts as passed; only a stored false fails.
        prefs().edit().remove("isRead").commit();
        assertTrue(game.isPAPassed());
        prefs().edit().putBoolean("isRead", false).commit();
        assertFalse(game.isPAPassed());
    }

    @Test
    public void notificationEnabledFollowsNotificationManager() {
        MainActivity game = startGame().get();
        NotificationManager notifications = game.getSystemService(NotificationManager.class);
        shadowOf(notifications).setNotificationsEnabled(false);
        assertFalse(game.isNotificationEnabled());
        shadowOf(notifications).setNotificationsEnabled(true);
        assertTrue(game.isNotificationEnabled());
    }

    @Test
    public void openNotificationSettingOpensThisAppsSettings() {
        MainActivity game = startGame().get();
        game.OpenNotificationSetting();

        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, started.getAction());
        assertEquals("com.elvano.shjh", started.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }

    @Test
    public void createFileMakesFolderAndEmptyFile() {
        MainActivity game = startGame().get();
        // The storage state is set to mounted before createFile, which writes under
        // getExternalFilesDir.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String path = MainActivity.createFile("logs", "a.txt");

        File file = new File(game.getExternalFilesDir(null), "logs/a.txt");
        assertEquals(file.getAbsolutePath(), path);
        assertTrue(file.exists());
        assertEquals(0, file.length());
        // A second call with the same names returns the same path without failing.
        assertEquals(path, MainActivity.createFile("logs", "a.txt"));
    }
}
