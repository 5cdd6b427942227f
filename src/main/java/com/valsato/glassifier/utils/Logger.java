/*
 * Writes info and error messages to Android's log under the tag "LOG", skipping null or empty
 * text.
 */
package com.valsato.glassifier.utils;

import android.text.TextUtils;
import android.util.Log;

public class Logger {
    private static String tag = "LOG";

    public static void info(String content) {
        if (!TextUtils.isEmpty(content)) {
            Log.i(tag, content);
        }
    }

    public static void error(String content) {
        if (!TextUtils.isEmpty(content)) {
            Log.e(tag, content);
        }
    }
}
