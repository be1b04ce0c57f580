// Stand-in for the Mob push SDK (on no registry here): a small working replacement whose
// synchronous members are designed from what MobPushManager needs. It does nothing before the
// policy grant (MobSDK). Its settings, the registration id, the alias and the tags are kept in
// MobSDK's prefs; local notifications are posted through NotificationManager at their fire time.
package com.mob.pushsdk;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.mob.MobSDK;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

public class MobPush {

    /** The extra in which a tapped notification's intent carries its data, as JSON text. */
    public static final String EXTRA_DATA = "mobpush_data";
    private static final Map<String, Runnable> pending = new HashMap<>();
    private static final Handler handler = new Handler(Looper.getMainLooper());

    /** The id is made once and kept; null before the policy grant. */
    public static String getRegistrationId() {
        // The id is returned directly here, whereas MobPush hands it to a MobPushCallback.
        if (!MobSDK.isPolicyGranted()) {
            return null;
        }
        if (!MobSDK.prefs().contains("regId")) {
            MobSDK.prefs().edit().putString("regId", UUID.randomUUID().toString()).apply();
        }
        return MobSDK.prefs().getString("regId", null);
    }

    /** Binds the alias, or unbinds it when null; false before the policy grant. */
    public static boolean setAlias(String alias) {
        boolean granted = MobSDK.isPolicyGranted();
        if (granted) {
            MobSDK.prefs().edit().putString("alias", alias).apply();
        }
        return granted;
    }

    /** The bound alias, "" when none; null before the policy grant. */
    public static String getAlias() {
        // Alias and tag results are returned by these calls here, whereas MobPush reports them to
        // a MobPushReceiver.
        return MobSDK.isPolicyGranted() ? MobSDK.prefs().getString("alias", "") : null;
    }

    /** Each tag call returns the tags kept after it, or null before the policy grant. */
    public static String[] addTags(String[] tags) {
        return changeTags(tags, true);
    }

    public static String[] deleteTags(String[] tags) {
        return changeTags(tags, false);
    }

    public static String[] cleanTags() {
        return changeTags(getTags(), false);
    }

    public static String[] getTags() {
        return changeTags(new String[0], true);
    }

    private static String[] changeTags(String[] tags, boolean add) {
        if (!MobSDK.isPolicyGranted()) {
            return null;
        }
        Set<String> kept = new TreeSet<>(MobSDK.prefs().getStringSet("tags", Collections.emptySet()));
        if (add) {
            kept.addAll(Arrays.asList(tags));
        } else {
            kept.removeAll(Arrays.asList(tags));
        }
        MobSDK.prefs().edit().putStringSet("tags", kept).apply();
        return kept.toArray(new String[0]);
    }

    /**
     * Posts the notification at fireTime (ms since 1970), at once when that has passed; false
     * before the policy grant. A later one with the same id replaces it.
     */
    public static boolean addLocalNotification(final String id, final String title, final String content,
                                               final boolean alarm, long fireTime) {
        if (!MobSDK.isPolicyGranted()) {
            return false;
        }
        removeLocalNotification(id);
        Runnable post = () -> {
            pending.remove(id);
            post(id, title, content, alarm);
        };
        pending.put(id, post);
        handler.postDelayed(post, Math.max(0, fireTime - System.currentTimeMillis()));
        return true;
    }

    public static void removeLocalNotification(String id) {
        handler.removeCallbacks(pending.remove(id));
        notificationManager().cancel(id, 0);
    }

    public static void clearLocalNotifications() {
        for (Runnable post : pending.values()) {
            handler.removeCallbacks(post);
        }
        pending.clear();
        notificationManager().cancelAll();
    }

    private static NotificationManager notificationManager() {
        return MobSDK.getContext().getSystemService(NotificationManager.class);
    }

    /**
     * Nothing is posted while push is stopped, nor while the app is in the foreground when such
     * notifications are hidden. In the silence window, or when not an alarm, it makes no sound.
     */
    private static void post(String id, String title, String content, boolean alarm) {
        SharedPreferences prefs = MobSDK.prefs();
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(process);
        if (prefs.getBoolean("stopped", false) || (prefs.getBoolean("foregroundHidden", false)
                && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)) {
            return;
        }
        Context context = MobSDK.getContext();
        notificationManager().createNotificationChannel(
                new NotificationChannel("mobpush", "Push", NotificationManager.IMPORTANCE_DEFAULT));
        Notification.Builder builder = new Notification.Builder(context, "mobpush")
                .setSmallIcon(prefs.getInt("icon", 0))
                .setContentTitle(title)
                .setContentText(content)
                .setSilent(!alarm || inSilenceTime(prefs))
                .setAutoCancel(true);
        if (prefs.getBoolean("clickToLaunch", false)) {
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            try {
                launch.putExtra(EXTRA_DATA, new JSONObject().put("notificationId", id)
                        .put("title", title).put("content", content).toString());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            builder.setContentIntent(PendingIntent.getActivity(context, id.hashCode(), launch,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        }
        notificationManager().notify(id, 0, builder.build());
    }

    private static boolean inSilenceTime(SharedPreferences prefs) {
        int start = prefs.getInt("silenceStart", 0);
        int end = prefs.getInt("silenceEnd", 0);
        Calendar now = Calendar.getInstance();
        int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        return start <= end ? minute >= start && minute < end : minute >= start || minute < end;
    }

    /** Notifications due from start to end (hours and minutes of the day) make no sound. */
    public static void setSilenceTime(int startHour, int startMinute, int endHour, int endMinute) {
        MobSDK.prefs().edit().putInt("silenceStart", startHour * 60 + startMinute)
                .putInt("silenceEnd", endHour * 60 + endMinute).apply();
    }

    public static void setAppForegroundHiddenNotification(boolean hidden) {
        MobSDK.prefs().edit().putBoolean("foregroundHidden", hidden).apply();
    }

    /** When set, tapping a notification opens the app's launch intent with its data. */
    public static void setClickNotificationToLaunchMainActivity(boolean launch) {
        MobSDK.prefs().edit().putBoolean("clickToLaunch", launch).apply();
    }

    public static void setNotifyIcon(int icon) {
        MobSDK.prefs().edit().putInt("icon", icon).apply();
    }

    /** The server domain: 1 abroad, 0 at home. */
    public static void setDomainAbroad(int abroad) {
        MobSDK.prefs().edit().putInt("domainAbroad", abroad).apply();
    }

    public static void stopPush() {
        MobSDK.prefs().edit().putBoolean("stopped", true).apply();
    }

    public static void restartPush() {
        MobSDK.prefs().edit().putBoolean("stopped", false).apply();
    }

    public static boolean isPushStopped() {
        return MobSDK.prefs().getBoolean("stopped", false);
    }
}
