/*
 * Keeps the Unity receiver and the init-confirmation flag in static fields shared by the whole
 * process.
 */
package com.yz.unity;

import android.app.Activity;

import com.mellerel.openapi.MelleRel;
import com.unity3d.player.UnityPlayer;

/**
 * The game's side of the SDK. The game registers the game object and method that receive every
 * SDK result, and reports when the init callback has arrived.
 */
public class YzSDK {

    private static String gameObjectName;
    private static String methodName;
    private static boolean hasReceiveInitCallBack = false;

    public static void init(Activity activity) {
        // The listener reads the receiver names at each result, not at init, so a receiver set
        // later applies to later results; before one is set, both names are null.
        MelleRel.init(activity, (moduleName, funcName, result) ->
                UnityPlayer.UnitySendMessage(getGameObjectName(), getMethodName(),
                        YzSDKUtils.getCallBackJson(moduleName, funcName, result)));
    }

    /** Called by the game: where SDK results are sent. */
    public static void setUnityReceiver(String gameObjectName, String methodName) {
        YzSDK.gameObjectName = gameObjectName;
        YzSDK.methodName = methodName;
    }

    /** Called by the game once the init callback has arrived. */
    public static void setHasReceiveInitCallBack(boolean hasReceiveInitCallBack) {
        // Only the game sets it; it stays false until then.
        YzSDK.hasReceiveInitCallBack = hasReceiveInitCallBack;
    }

    public static String getGameObjectName() {
        return gameObjectName;
    }

    public static String getMethodName() {
        return methodName;
    }

    public static boolean hasReceiveInitCallBack() {
        return hasReceiveInitCallBack;
    }
}
