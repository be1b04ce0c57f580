/*
 * Builds the single JSON message format the game receives.
 */
package com.yz.unity;

import com.google.gson.Gson;

import java.util.LinkedHashMap;
import java.util.Map;

public class YzSDKUtils {

    /**
     * The message sent to the game: {"moduleName", "funcName", "result"}.
     */
    public static String getCallBackJson(String moduleName, String funcName, String result) {
        // LinkedHashMap keeps moduleName, funcName and result in that order. result is embedded as
        // an escaped string, e.g. "result":"{\"code\":1}", so the game must parse it twice.
        Map<String, String> json = new LinkedHashMap<>();
        json.put("moduleName", moduleName);
        json.put("funcName", funcName);
        json.put("result", result);
        return new Gson().toJson(json);
    }
}
