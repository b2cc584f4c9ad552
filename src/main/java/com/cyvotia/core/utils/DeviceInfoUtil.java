/*
 * Reads the host app's version name through the package manager. Every path returns a non-null
 * string that callers can use, for example URL-encode, without a null check.
 */
package com.cyvotia.core.utils;

import android.app.Application;
import android.content.pm.PackageManager;

public final class DeviceInfoUtil {
    private DeviceInfoUtil() {
    }

    /**
     * The host app's versionName, or "" when the package manager has none.
     */
    public static String getApplicationVersionName(Application application) {
        try {
            String versionName = application.getPackageManager().getPackageInfo(application.getPackageName(), 0).versionName;
            return versionName == null ? "" : versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A package that is not found gives the same "" as a missing name, so callers cannot
            // tell the two apart.
            return "";
        }
    }
}
