/*
 * Stand-in for the dual-screen SDK's SDualScreen (the device's own SDK, which cannot be had here).
 * Only the members this project calls. A device without two screens is the normal case: the
 * feature reports off unless the JVM runs with -Dsdualscreen.enabled=true.
 */
package com.samsung.android.sdk.dualscreen;

public class SDualScreen {

    public static final String ENABLED_PROPERTY = "sdualscreen.enabled";

    public boolean isFeatureEnabled(int type) {
        return Boolean.getBoolean(ENABLED_PROPERTY);
    }
}
