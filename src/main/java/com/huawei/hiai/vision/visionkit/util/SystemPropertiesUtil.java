/*
 * Reads Android system properties by calling android.os.SystemProperties.get through Reflector.
 */
package com.huawei.hiai.vision.visionkit.util;

import android.text.TextUtils;

public class SystemPropertiesUtil {
    private static String getSystemProperty(String key, String defaultValue) {
        String value = Reflector.forClassName("android.os.SystemProperties").invoke("get", key, defaultValue).getTarget();
        // An empty property value is treated like a missing one and replaced by the default.
        return TextUtils.isEmpty(value) ? defaultValue : value;
    }

    /**
     * This function obtains the persist sys huawei development switch
     */
    public static boolean isDebugOn() {
        String debugOnFlag = getSystemProperty("persist.sys.huawei.debug.on", "0");
        Logger.info("SystemPropertiesUtil", "debugOnFlag is:" + debugOnFlag);
        // Only the exact value 1 enables debugging; the default 0 or anything else means off.
        return "1".equals(debugOnFlag);
    }
}
