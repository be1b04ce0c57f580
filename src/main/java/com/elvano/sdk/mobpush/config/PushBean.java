/*
 * MobPushManager fills exactly one field per result; the other stays null.
 */
package com.elvano.sdk.mobpush.config;

/**
 * A push result that carries tags or an alias.
 */
public class PushBean {

    public String[] tags;
    public String alias;
}
