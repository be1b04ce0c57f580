/*
 * Fixed funcName strings for push results; MobPushManager labels its tag reports with the four tag
 * names so listeners can match them.
 */
package com.elvano.bcore.module.mobpush;

/**
 * Function names of the push results.
 */
public class BcorePushConst {

    public static final String ADDTAGS = "addTags";
    public static final String DELETETAGS = "deleteTags";
    public static final String CLEANTAGS = "cleanTags";
    public static final String GETTAGS = "getTags";
    public static final String ADDLOCALNOTIFICATION = "addLocalNotification";
}
