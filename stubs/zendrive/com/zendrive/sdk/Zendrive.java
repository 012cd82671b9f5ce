/*
 * Stand-in for the Zendrive SDK (com.zendrive.sdk), which no registry reached here serves. It holds
 * only the members that the app calls and computes the settings from the device.
 */
package com.zendrive.sdk;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.PowerManager;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class Zendrive {

    /** The settings that keep the SDK from recording. */
    public static class Settings {
        public final List<ZendriveSettingError> errors = new ArrayList<>();
        public final List<ZendriveSettingWarning> warnings = new ArrayList<>();
    }

    /** The SDK counts as set up on this device. */
    public static boolean isSDKSetup(Context context) {
        return true;
    }

    public static void getZendriveSettings(Context context, Consumer<Settings> callback) {
        Settings settings = new Settings();
        if (!granted(context, Manifest.permission.ACCESS_FINE_LOCATION)
                || !granted(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
            settings.errors.add(new ZendriveSettingError(ZendriveSettingError.Type.LOCATION_PERMISSION_DENIED));
        }
        if (((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isPowerSaveMode()) {
            settings.errors.add(new ZendriveSettingError(ZendriveSettingError.Type.POWER_SAVER_MODE_ENABLED));
        }
        callback.accept(settings);
    }

    private static boolean granted(Context context, String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
