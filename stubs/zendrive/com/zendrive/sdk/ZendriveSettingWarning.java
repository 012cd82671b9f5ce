/* Part of the Zendrive SDK stand-in (see Zendrive.java): a setting that only lowers recording quality. */
package com.zendrive.sdk;

public class ZendriveSettingWarning {
    public ZendriveSettingError.Type type;
}
