/*
 * Wraps android.util.Log so that every message goes out under the single tag CVLog with the
 * caller's tag prefixed, and is escaped first. A static initializer sets the level flags once, and
 * it turns detailed and trace output on only when SystemPropertiesUtil reports the debug switch.
 * Verbose output is split into pieces before logging.
 */
package com.huawei.hiai.vision.visionkit.util;

import android.util.Log;

public abstract class Logger {

    static {
        // The flag fields declared below have no initializers, so the values written here are not
        // reset afterwards.
        initFlags();
    }

    private static final String TAG = "CVLog";
    private static boolean infoEnabled;
    private static boolean debugEnabled;
    private static boolean traceEnabled;
    private static boolean warnEnabled;
    private static boolean errorEnabled;


    // Escapes %, $, CR and LF in log messages and cuts a message off where a JSONException appears
    private static String sanitize(final String message) {
        String outMessage = message;
        if (outMessage.indexOf('%') >= 0){
            // Percent is escaped first so that the %24, %0D and %0A added later are not escaped
            // again; for example, a$b followed by a line break becomes a%24b%0A.
            outMessage = outMessage.replace("%", "%25");
        }
        if (outMessage.indexOf('$') >= 0){
            outMessage = outMessage.replace("$", "%24");
        }
        if (outMessage.indexOf('\r') >= 0){
            outMessage = outMessage.replace("\r", "%0D");
        }
        if (outMessage.indexOf('\n') >= 0){
            outMessage = outMessage.replace("\n", "%0A");
        }
        final String jsonExceptionName = "org.json.JSONException";
        int pos = outMessage.indexOf(jsonExceptionName);
        // Everything from the first occurrence of the exception class name onward is dropped.
        if (-1 != pos) {
            outMessage = outMessage.substring(0, pos) + " from JSONException!";
        }
        return outMessage;
    }

    private static void initFlags() {
        boolean debugOn = SystemPropertiesUtil.isDebugOn();
        infoEnabled = true;
        debugEnabled = debugOn;
        traceEnabled = debugOn;
        warnEnabled = true;
        errorEnabled = true;
    }

    //Detailed log, only written when debugEnabled is true
    public static void verbose(final String tag, final String message) {
        if (!debugEnabled) {
            return;
        }
        final String detailedMessage = tag + ": " + message;
        logChunked(TAG, detailedMessage);
    }

    //Ordinary logs
    public static void info(final String tag, final String message) {
        if (!infoEnabled) {
            return;
        }
        final String infoMessage = tag + ": " + message;
        Log.i(TAG, sanitize(infoMessage));
    }

    //Warning level log
    public static void warn(final String tag, final String message) {
        if (!warnEnabled) {
            return;
        }
        final String warnMessage = tag + ": " + message;
        Log.w(TAG, sanitize(warnMessage));
    }

    //Error log
    public static void error(final String tag, final String message) {
        if (!errorEnabled) {
            return;
        }
        final String errorMessage = tag + ": " + message;
        Log.e(TAG, sanitize(errorMessage));
    }

    private static void logChunked(final String tag, final String message) {
       int index = 0;
       while (index < message.length()){
           // Pieces are cut before escaping, so a logged piece can grow past 2000 characters. A
           // 4500-character message goes out as 2000, 2000 and 500, and an empty one writes
           // nothing.
           final int maxIndex = (message.length() <= index + 2000) ? message.length() : index + 2000;
           final String substring = message.substring(index,maxIndex);
           index += 2000;
           //Writes the message in pieces of at most 2000 characters
           Log.d(tag, sanitize(substring));
       }
    }
}
