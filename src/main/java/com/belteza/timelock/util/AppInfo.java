/*
 * Reads the running package's version code and name from PackageManager, either separately or
 * together in a VersionInfo holder. Each lookup swallows its exception and returns the value it
 * started with.
 */
package com.belteza.timelock.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;
import java.io.FilenameFilter;

public class AppInfo {
    private static final FilenameFilter numericNameFilter = new FilenameFilter() {
        @Override
        public boolean accept(File dir, String filename) {
            return filename.matches("\\d+");
        }
    };

    /**
     * Mutable holder filled by getVersionInfo; when the lookup fails, its fields keep Java
     * defaults.
     */
    public static class VersionInfo {
        public String versionName;
        public int versionCode;
    }

    /**
     * Returns 0 when the lookup throws NameNotFoundException.
     */
    public static int getVersionCode(Context context) {
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionCode;
    }

    public static String getVersionName(Context context) {
        String versionName = "";
        try {
            versionName = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionName;
    }

    /**
     * Catches any Exception, not only NameNotFoundException; on failure, versionName stays null
     * and versionCode stays 0.
     */
    public static VersionInfo getVersionInfo(Context context) {
        VersionInfo info = new VersionInfo();
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            info.versionName = packageInfo.versionName;
            info.versionCode = packageInfo.versionCode;
        } catch (Exception e) {
        }

        return info;
    }
}
