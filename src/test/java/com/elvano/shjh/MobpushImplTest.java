/*
 * Checks the MobpushImpl push bridge against the MobPush stub. Each test calls a bridge method
 * with a params map, then checks two things: the JSON the bridge reported, read through lastResult
 * or results, and what the stub posted to the shadow NotificationManager. The stub does nothing
 * before the policy grant, so every test first agrees, either by tapping the agreement dialog or
 * through startGame. Local notifications are queued on the main looper, so the tests idle it or
 * advance it before they look at what was posted.
 */
package com.elvano.shjh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.mellerel.formobpush.MobpushImpl;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.time.Duration;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class MobpushImplTest extends AppTestBase {

    private final MobpushImpl push = MobpushImpl.getInstance();

    /**
     * Builds a map from alternating keys and values, so params("a", 1, "b", 2) gives {a=1, b=2}.
     * An odd count throws ArrayIndexOutOfBoundsException on the missing value, a non-String key
     * throws ClassCastException, and a repeated key keeps its last value.
     */
    private static Map<String, Object> params(Object... keysAndValues) {
        Map<String, Object> params = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return params;
    }

    /**
     * This is the application's NotificationManager, the one the stub posts through, since MobSDK
     * keeps the application context; the stub always uses the identifier as tag and 0 as id, hence
     * the lookups by ("7", 0).
     */
    private static ShadowNotificationManager notifications() {
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class));
    }

    /**
     * The fire date is sent as decimal millisecond text, and idling afterwards means a zero delay
     * is already posted on return, while a positive delay stays queued until the looper clock is
     * advanced.
     */
    private void addNotification(String identifier, long delay) {
        push.addLocalNotification(params("alertTitle", "体力已满", "alertBody", "快来冒险",
                "identifier", identifier, "fireDate", String.valueOf(System.currentTimeMillis() + delay)));
        idle();
    }

    @Test
    public void consentStartsMob() throws Exception {
        launch();
        push.registerPush(null);
        // Before the agreement is answered the bridge reports code 0.
        assertEquals(0, lastResult("registerPush").getInt("code"));

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        push.registerPush(null);
        // After agreeing the same call reports code 1, and the Mob prefs must hold domainAbroad 0;
        // the default of -1 makes an unset key fail.
        assertEquals(1, lastResult("registerPush").getInt("code"));
        Context app = RuntimeEnvironment.getApplication();
        assertEquals(0, app.getSharedPreferences("mob_sdk", Context.MODE_PRIVATE).getInt("domainAbroad", -1));
        addNotification("1", 0);
        // With no icon set by the test, the posted notification is expected to carry the app's
        // push_icon.
        assertEquals(R.drawable.push_icon, notifications().getNotification("1", 0).getSmallIcon().getResId());
    }

    @Test
    public void registrationIdIsMadeOnce() throws Exception {
        startGame();
        push.registerPush(null);
        push.getRegistrationId(null);

        // registerPush and getRegistrationId must give the same id, since the stub makes the
        // random UUID once and keeps it in prefs.
        String id = lastResult("registerPush").getString("data");
        assertFalse(id.isEmpty());
        assertEquals(id, lastResult("getRegistrationId").getString("data"));
    }

    @Test
    public void bindingUsersAndAliases() throws Exception {
        startGame();
        push.bindUser(params("osdk_user_id", "abc"));
        // One bindUser call yields two results: its own with code 0, and a bindAlias one with code
        // 1, both carrying the alias the bridge made from the user id.
        assertEquals("{\"code\":0,\"msg\":\"成功\",\"data\":{\"alias\":\"YWJj\"}}", lastResult("bindUser").toString());
        assertEquals("{\"code\":1,\"msg\":\"成功\",\"data\":{\"alias\":\"YWJj\"}}", lastResult("bindAlias").toString());

        push.bindAlias(params("alias", "hero"));
        push.getBindUserId(null);
        assertEquals("hero", lastResult("getBindUserId").getJSONObject("data").getString("alias"));

        push.unBindUser(null);
        push.getBindUserId(null);
        // After unBindUser the alias reads as empty, the stub's value for no alias.
        assertEquals("", lastResult("getBindUserId").getJSONObject("data").getString("alias"));

        push.bindAlias(params("alias", "hero"));
        // deleteUser must clear an alias bound just before it, like unBindUser.
        push.deleteUser(null);
        push.getBindUserId(null);
        assertEquals("", lastResult("getBindUserId").getJSONObject("data").getString("alias"));

        // A numeric osdk_user_id must add no bindUser result at all, so the test compares the
        // number of results rather than the last one.
        int bindResults = results("bindUser").size();
        push.bindUser(params("osdk_user_id", 42));
        assertEquals(bindResults, results("bindUser").size());
    }

    @Test
    public void localNotificationsShowAtFireTimeAndAreCancelled() throws Exception {
        startGame();
        addNotification("7", 60_000);
        // The echo must have code 1 and hold the fields sent plus isAlarm "1", which the test
        // never passed; fireDate is copied from the echo itself because it depends on the clock.
        JSONObject echo = lastResult("addLocalNotification");
        assertEquals(1, echo.getInt("code"));
        assertEquals("{\"alertTitle\":\"体力已满\",\"alertBody\":\"快来冒险\",\"isAlarm\":\"1\",\"identifier\":\"7\","
                + "\"fireDate\":\"" + echo.getJSONObject("data").getString("fireDate") + "\"}", echo.getString("data").toString());
        // Due in a minute, so nothing is shown yet; advancing the main looper one minute runs the
        // stub's delayed post.
        assertEquals(0, notifications().size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        Notification shown = notifications().getNotification("7", 0);
        assertEquals("体力已满", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("快来冒险", shown.extras.getString(Notification.EXTRA_TEXT));

        // Without identifier and fireDate the bridge reports -1.
        push.addLocalNotification(params("alertTitle", "体力已满"));
        assertEquals(-1, lastResult("addLocalNotification").getInt("code"));

        // removeLocalNotification takes "identifier" and cancels the already shown 7, while
        // deleteLocalNotification takes "notificationId" and drops 8 before it fires, so two more
        // minutes show nothing.
        push.removeLocalNotification(params("identifier", "7"));
        addNotification("8", 60_000);
        push.deleteLocalNotification(params("notificationId", "8"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertEquals(0, notifications().size());

        // Two notifications due at once are both posted, and deleteAllLocalNotifications clears
        // both.
        addNotification("9", 0);
        addNotification("10", 0);
        assertEquals(2, notifications().size());
        push.deleteAllLocalNotifications(null);
        assertEquals(0, notifications().size());
    }

    @Test
    public void tagsAreAddedDeletedAndCleaned() throws Exception {
        startGame();
        push.addTags(params("tags", "a,b"));
        // The comma list is split and the kept tags are echoed in sorted order, because the stub
        // keeps them in a TreeSet.
        assertEquals("{\"code\":1,\"msg\":\"成功\",\"data\":{\"tags\":[\"a\",\"b\"]}}", lastResult("addTags").toString());
        push.deleteTags(params("tags", "a"));
        push.getTags(null);
        assertEquals("[\"b\"]", lastResult("getTags").getJSONObject("data").getJSONArray("tags").toString());

        // cleanTags removes every kept tag, leaving an empty array.
        push.cleanTags(null);
        push.getTags(null);
        assertEquals(0, lastResult("getTags").getJSONObject("data").getJSONArray("tags").length());
    }

    @Test
    public void stoppedPushPostsNothingUntilRestarted() {
        startGame();
        // While push is stopped, the stub drops a post at its fire time instead of holding it, so
        // after the restart only notification 2 is shown.
        push.stopPush(null);
        assertTrue(push.isPushStopped(null));
        addNotification("1", 0);
        assertEquals(0, notifications().size());

        push.restartPush(null);
        assertFalse(push.isPushStopped(null));
        addNotification("2", 0);
        assertEquals(1, notifications().size());
    }

    @Test
    public void settingsChangeWhatIsPosted() {
        ActivityController<MainActivity> game = startGame();
        addNotification("1", 0);
        // A notification that makes a sound keeps the default GROUP_ALERT_ALL.
        assertEquals(Notification.GROUP_ALERT_ALL, notifications().getNotification("1", 0).getGroupAlertBehavior());

        Calendar now = Calendar.getInstance();
        int hour = now.get(Calendar.HOUR_OF_DAY);
        // Silence runs from the hour before now to the hour after, wrapped by mod 24. At 23:xx
        // that is 22:00 to 00:00, so start exceeds end and the stub's wrap-around branch applies.
        // Notification.Builder.setSilent(true) sets GROUP_ALERT_SUMMARY, which is how silence is
        // seen here.
        push.setSilenceTime(params("startHour", (hour + 23) % 24, "startMinute", 0, "endHour", (hour + 1) % 24, "endMinute", 0));
        addNotification("2", 0);
        assertEquals(Notification.GROUP_ALERT_SUMMARY, notifications().getNotification("2", 0).getGroupAlertBehavior());

        // The lowercase setnotifyicon is called with an unknown name, and the test expects the
        // next notification to have no small icon at all.
        push.setnotifyicon(params("icon", "no_such_icon"));
        addNotification("3", 0);
        assertNull(notifications().getNotification("3", 0).getSmallIcon());
        push.setNotifyIcon(params("icon", "push_icon"));
        addNotification("4", 0);
        assertEquals(R.drawable.push_icon, notifications().getNotification("4", 0).getSmallIcon().getResId());

        // With the game stopped, the click-to-launch call is expected to leave notification 5
        // without a content intent.
        game.pause().stop();
        push.setClickNotificationToLaunchMainActivity(null);
        addNotification("5", 0);
        assertNull(notifications().getNotification("5", 0).contentIntent);

        // Back in the foreground, hiding foreground notifications means 6 is never posted.
        game.restart().resume();
        push.setAppForegroundHiddenNotification(null);
        addNotification("6", 0);
        assertNull(notifications().getNotification("6", 0));
    }
}
