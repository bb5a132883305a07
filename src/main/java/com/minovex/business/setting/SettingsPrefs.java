/*
 * Stores three settings as int flags in PrefUtils, with 1 meaning on and 0 off. Hidden defaults to
 * 0; vibrate and sounds default to 1.
 */
package com.minovex.business.setting;

import com.minovex.library.base.PrefUtils;

public class SettingsPrefs {

    public static int getHidden() {
        return PrefUtils.getInt("settings_hidden", 0);
    }

    public static void setHidden(int value) {
        // Only setHidden skips unchanged writes and notifies SettingManager, passing value != 0 as
        // a boolean. The vibrate and sounds setters just write.
        if(getHidden() == value)
            return;
        PrefUtils.putInt("settings_hidden", value);
        SettingManager.getInstance().notifyChanged("settings_hidden", value != 0);
    }

    public static int getVibrate() {
        return PrefUtils.getInt("settings_vibrate", 1);
    }

    public static void setVibrate(int value) {
        PrefUtils.putInt("settings_vibrate", value);
    }

    public static int getSounds() {
        return PrefUtils.getInt("settings_sounds", 1);
    }

    public static void setSounds(int value) {
        PrefUtils.putInt("settings_sounds", value);
    }
}
