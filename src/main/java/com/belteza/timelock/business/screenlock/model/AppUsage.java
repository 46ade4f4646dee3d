package com.belteza.timelock.business.screenlock.model;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import java.util.Comparator;

/**
 * Acts as its own Comparator, so any instance can sort a list with the most recently posted first.
 */
public class AppUsage implements Comparator<AppUsage> {
    public String packageName;
    public String title;
    public long postTime;

    public String text;
    public Drawable icon;
    public String key;

    public String tag;
    public boolean clearable;
    public int id;

    /**
     * Descending by postTime. Explicit comparisons avoid the overflow that a long subtraction cast
     * to int could hit.
     */
    public int compareByPostTime(AppUsage lhs, AppUsage rhs) {
        if (lhs.postTime < rhs.postTime) {
            return 1;
        } else if (lhs.postTime > rhs.postTime){
            return -1;
        } else {
            return 0;
        }
    }

    /**
     * If the package is not installed, the previously held icon (null if none) is kept and
     * returned.
     */
    public Drawable loadIcon(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            icon = pm.getApplicationIcon(this.packageName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return icon;
    }

    @Override
    public int compare(AppUsage lhs, AppUsage rhs) {
        return compareByPostTime(lhs, rhs);
    }
}
