/*
 * Wraps MobPush's static calls and turns each one into a report on the PushListener set by init.
 * Ids and tapped-notification data go through the String overload; tag and alias results are
 * wrapped in a PushBean with the other field left null. Notification, silence-time and push on/off
 * calls pass straight through and report nothing.
 */
package com.elvano.sdk.mobpush;

import android.content.Context;
import android.content.Intent;

import com.elvano.bcore.module.mobpush.BcorePushConst;
import com.elvano.sdk.mobpush.config.PushBean;
import com.mob.pushsdk.MobPush;

import java.util.HashMap;
import java.util.Map;

/**
 * Drives MobPush for the push module and reports each outcome to the PushListener under the
 * function's name: ids as strings, tags and the alias as a PushBean; code 1 for success, 0 for
 * failure.
 */
public class MobPushManager {

    /**
     * Set only by init; every reporting method calls it, so init must run first.
     */
    private PushListener listener;

    public static MobPushManager newInstance() {
        return new MobPushManager();
    }

    public void init(Context context, PushListener listener) {
        this.listener = listener;
    }

    public void registerPush() {
        String regId = MobPush.getRegistrationId();
        // A null id reports code 0; any other id, even an empty one, reports 1.
        listener.onResult("registerPush", regId, regId == null ? 0 : 1);
    }

    public void getRegistrationId() {
        String regId = MobPush.getRegistrationId();
        listener.onResult("getRegistrationId", regId, regId == null ? 0 : 1);
    }

    public void bindUser(String alias) {
        reportAlias("bindUser", alias, MobPush.setAlias(alias));
    }

    public void UnBind() {
        // Unbinding sets a null alias; the report carries a null alias and MobPush's own success
        // flag.
        reportAlias("unBindUser", null, MobPush.setAlias(null));
    }

    public void getBindUserId() {
        String alias = MobPush.getAlias();
        // Success here only means an alias is bound: a null alias reports 0.
        reportAlias("getBindUserId", alias, alias != null);
    }

    private void reportAlias(String funcName, String alias, boolean success) {
        PushBean bean = new PushBean();
        bean.alias = alias;
        listener.onResult(funcName, bean, success ? 1 : 0);
    }

    public void addTags(HashMap<String, Object> params) {
        // params must hold the tags as a String[]; any other type fails the cast with
        // ClassCastException before MobPush is called.
        reportTags(BcorePushConst.ADDTAGS, MobPush.addTags((String[]) params.get("tags")));
    }

    public void deleteTags(HashMap<String, Object> params) {
        reportTags(BcorePushConst.DELETETAGS, MobPush.deleteTags((String[]) params.get("tags")));
    }

    public void cleanTags() {
        reportTags(BcorePushConst.CLEANTAGS, MobPush.cleanTags());
    }

    public void getTags() {
        reportTags(BcorePushConst.GETTAGS, MobPush.getTags());
    }

    private void reportTags(String funcName, String[] tags) {
        PushBean bean = new PushBean();
        bean.tags = tags;
        // A non-null array counts as success even when it is empty.
        listener.onResult(funcName, bean, tags == null ? 0 : 1);
    }

    /**
     * data: title, content, isAlarm ("0" for no sound), notificationId and timeTamp, the fire
     * time in ms since 1970.
     */
    public void addLocalNotification(Map<String, String> data) {
        // Any isAlarm other than exactly "0", a missing one included, turns sound on; a missing or
        // non-numeric timeTamp makes Long.parseLong throw NumberFormatException.
        MobPush.addLocalNotification(data.get("notificationId"), data.get("title"), data.get("content"),
                !"0".equals(data.get("isAlarm")), Long.parseLong(data.get("timeTamp")));
    }

    public void removeLocalNotification(Map<String, String> data) {
        MobPush.removeLocalNotification(data.get("notificationId"));
    }

    public void clearLocalNotifications() {
        MobPush.clearLocalNotifications();
    }

    public void setSilenceTime(Map<String, Object> params) {
        MobPush.setSilenceTime(intOf(params, "startHour"), intOf(params, "startMinute"),
                intOf(params, "endHour"), intOf(params, "endMinute"));
    }

    private static int intOf(Map<String, Object> params, String key) {
        // Accepts numbers or text. 8 becomes "8", 8.0 becomes "8.0", and "8.7" gives 8 because the
        // cast drops the fraction. A missing key becomes "null" and throws NumberFormatException.
        return (int) Double.parseDouble(String.valueOf(params.get(key)));
    }

    public void setAppForegroundHiddenNotification(boolean hidden) {
        MobPush.setAppForegroundHiddenNotification(hidden);
    }

    public void setClickNotificationToLaunchMainActivity(boolean launch) {
        MobPush.setClickNotificationToLaunchMainActivity(launch);
    }

    public boolean isPushStopped() {
        return MobPush.isPushStopped();
    }

    public void restartPush() {
        MobPush.restartPush();
    }

    public void stopPush() {
        MobPush.stopPush();
    }

    /** Reports the data of a tapped notification that the intent carries. */
    public void onNewIntent(Intent intent) {
        String data = intent.getStringExtra(MobPush.EXTRA_DATA);
        // An intent without the extra sends nothing, so only intents that carry notification data
        // reach the listener.
        if (data != null) {
            listener.onResult("onNewIntent", data, 1);
        }
    }
}
