/*
 * Reads one system property through the SystemProperties helper; any non-empty value is taken to
 * mean HarmonyOS.
 */
package com.mimelix.util;

import com.sun.floatwindow.basefloat.SystemProperties;

/**
 * Tells HarmonyOS from plain Android by the platform version property that only HarmonyOS sets.
 */
public class HarmonyOsUtil {

    public static boolean isHarmonyOs() {
        return !getHarmonyVersion().isEmpty();
    }

    /**
     * "" on plain Android.
     */
    public static String getHarmonyVersion() {
        return SystemProperties.get("hw_sc.build.platform.version");
    }
}
