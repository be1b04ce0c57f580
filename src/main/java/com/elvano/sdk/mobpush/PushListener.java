/*
 * The overload is picked by the static type of the result: PushBean for tags and alias, String for
 * ids and notification data.
 */
package com.elvano.sdk.mobpush;

import com.elvano.sdk.mobpush.config.PushBean;

/**
 * Receives MobPushManager's results with the function name; code is 1 for success, 0 for failure.
 */
public interface PushListener {

    void onResult(String funcName, PushBean result, int code);

    void onResult(String funcName, String regId, int code);
}
