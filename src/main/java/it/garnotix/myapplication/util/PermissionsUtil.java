/*
 * Checks runtime permissions, with the set that a camera launch needs kept as a constant.
 */
package it.garnotix.myapplication.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

public class PermissionsUtil {

    public static final String[] CAMERA_LAUNCHER_PERMISSIONS = {Manifest.permission.CAMERA};

    /**
     * True only when every one of the permissions is granted.
     */
    public static boolean hasPermissions(@NonNull final Context context, @NonNull final String... permissions) {
        // Stops at the first permission that is not granted; an empty list returns true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }
}
