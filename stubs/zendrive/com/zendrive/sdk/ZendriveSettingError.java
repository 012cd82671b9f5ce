/* Part of the Zendrive SDK stand-in (see Zendrive.java): a setting that keeps the SDK from recording. */
package com.zendrive.sdk;

public class ZendriveSettingError {
    public enum Type {
        LOCATION_PERMISSION_DENIED,
        POWER_SAVER_MODE_ENABLED,
        BACKGROUND_RESTRICTION_ENABLED,
        GOOGLE_PLAY_SETTINGS_ERROR,
        LOCATION_SETTINGS_ERROR,
        WIFI_SCANNING_DISABLED
    }

    public final Type type;

    public ZendriveSettingError(Type type) {
        this.type = type;
    }
}
