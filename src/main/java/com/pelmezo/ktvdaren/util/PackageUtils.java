package com.pelmezo.ktvdaren.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.pelmezo.ktvdarenlib.util.Logger2;

/**
 * This class provides helper function to work with packages.
 * 
 */
public class PackageUtils {
    /**
     * Checks if the specified package is installed on the device.
     * 
     * @param aPackageName The name of the package which to be check against.
     * @param aContext Under which Context to process.
     * @return If the package specified by aPackageName installed
     */
    public static boolean isPackageInstalled(String aPackageName, Context aContext) {
        PackageManager pm = aContext.getPackageManager();
        PackageInfo pi = null;
        try {
            // Flag 0 asks only for basic package info; a missing package throws
            // NameNotFoundException, which is what marks it as not installed.
            pi = pm.getPackageInfo(aPackageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            Logger2.info(PackageUtils.class.getSimpleName(), "not found " + aPackageName);
        }
        return pi != null;
    }
}
