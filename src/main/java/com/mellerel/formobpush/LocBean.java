/*
 * Field names match the keys callers pass to addLocalNotification (alertTitle, alertBody,
 * identifier, fireDate), not MobPushManager's data keys (title, content, notificationId,
 * timeTamp); every field, fireDate included, is a string.
 */
package com.mellerel.formobpush;

/**
 * A local notification as addLocalNotification echoes it.
 */
public class LocBean {

    private String alertTitle;
    private String alertBody;
    private String isAlarm;
    private String identifier;
    private String fireDate;

    public void setAlertTitle(String alertTitle) {
        this.alertTitle = alertTitle;
    }

    public void setAlertBody(String alertBody) {
        this.alertBody = alertBody;
    }

    public void setIsAlarm(String isAlarm) {
        this.isAlarm = isAlarm;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public void setFireDate(String fireDate) {
        this.fireDate = fireDate;
    }
}
