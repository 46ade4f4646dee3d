/*
 * Plain holder for one installed app's package name, display name and icon.
 */
package com.belteza.timelock.business.screenlock.model;

import android.graphics.drawable.Drawable;

public class AppInfo {

    public String packageName;
    public String appName;
    public Drawable icon;

}
