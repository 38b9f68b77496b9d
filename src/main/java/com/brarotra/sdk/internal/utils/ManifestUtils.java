/*
 * Reports whether the app's manifest declares a service class; the lookup throws
 * NameNotFoundException when the class is absent.
 */
package com.brarotra.sdk.internal.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

public class ManifestUtils {
    public static boolean isServiceDeclared(Context context, String className) {
        try {
            context.getPackageManager().getServiceInfo(new ComponentName(context, className), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
