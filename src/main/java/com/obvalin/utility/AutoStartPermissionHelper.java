/*
 * Finds and opens a maker-specific auto-start settings screen. The phone's manufacturer picks at
 * most one row of SCREENS, and that row's activity is used only if the package manager resolves
 * it. Both public methods go through screen, so the check and the launch always test the same
 * intent. The instance holds no state, and one shared copy serves every caller.
 */
package com.obvalin.utility;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

/** Opens the maker's auto-start settings screen on the phones that have one. */
public class AutoStartPermissionHelper {

    /** Maker, package and activity of each known auto-start screen. */
    private static final String[][] SCREENS = {
            {"xiaomi", "com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"},
            {"oppo", "com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"},
            {"vivo", "com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"},
            {"huawei", "com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"},
            {"letv", "com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"},
            {"asus", "com.asus.mobilemanager", "com.asus.mobilemanager.entry.FunctionActivity"},
    };

    /**
     * Keeps no fields, so a single shared instance is enough.
     */
    private static final AutoStartPermissionHelper INSTANCE = new AutoStartPermissionHelper();

    public static AutoStartPermissionHelper getInstance() {
        return INSTANCE;
    }

    /** The intent of this phone's auto-start screen when one resolves, else null. */
    private Intent screen(Context context) {
        for (String[] s : SCREENS) {
            // Matches the maker without regard to case, so "Xiaomi" or "XIAOMI" matches the
            // "xiaomi" row.
            if (!s[0].equalsIgnoreCase(Build.MANUFACTURER)) continue;
            Intent intent = new Intent().setComponent(new ComponentName(s[1], s[2]));
            // The first row whose maker matches decides the result. If its activity does not
            // resolve, the method returns null without checking any later rows.
            return context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty() ? null : intent;
        }
        return null;
    }

    public boolean isAutoStartPermissionAvailable(Context context) {
        return screen(context) != null;
    }

    /**
     * Returns true only after it has started the resolved screen, and false when this phone has
     * none.
     */
    public boolean getAutoStartPermission(Context context) {
        Intent intent = screen(context);
        if (intent == null) return false;
        context.startActivity(intent);
        return true;
    }
}
