package com.obvalin.appdata;

public class Keys {

    /** On/off settings kept by AppManager.getSetting/saveSetting (off until saved). */
    public enum Setting {
        /**
         * The constant names are the preference keys, so renaming one drops its saved value.
         */
        TRAFFIC_ON_MAP, POWER_SAVING, REPEAT_NOTIFICATIONS
    }
}
