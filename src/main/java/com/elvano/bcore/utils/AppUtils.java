/*
 * Reads a bundled asset whole as UTF-8 text.
 */
package com.elvano.bcore.utils;

import android.content.Context;

import com.elvano.bcore.base.BCoreLog;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class AppUtils {

    /**
     * Returns the text of the asset fileName, or "" when it cannot be read.
     */
    public static String readFileToString(Context context, String fileName) {
        // try-with-resources closes the asset stream on both the return path and the exception
        // path.
        try (InputStream in = context.getAssets().open(fileName)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            BCoreLog.e("readFileToString " + fileName + " failed: " + e);
            // Returning a string instead of null spares callers such as ConfigHandler.loadConfig a
            // null check; the failure shows only in the log.
            return "";
        }
    }
}
