/*
 * Reads the system's secure-settings list for the kind of service this API level uses and matches
 * the app's own component against each entry. The setting is read fresh on every call, so a grant
 * made in system settings since the last call is seen.
 */
package com.belteza.timelock.business.screenlock.util;

import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.belteza.timelock.application.MainApplication;
import com.belteza.timelock.service.NLService;
import com.belteza.timelock.service.NotificationService;

/**
 * Whether this app may read notices: its NLService is an enabled notification listener, or, below
 * API 18, its NotificationService is an enabled accessibility service.
 */
public class NotificationState {

    /**
     * Created lazily without locking; the object holds no state, so a second instance would answer
     * the same.
     */
    private static NotificationState instance;

    public static NotificationState getInstance() {
        if (instance == null) {
            instance = new NotificationState();
        }
        return instance;
    }

    public boolean isEnabled() {
        Context context = MainApplication.getInstance();
        String key;
        ComponentName service;
        // Notification listeners exist from API 18, hence the split.
        if (Build.VERSION.SDK_INT >= 18) {
            key = "enabled_notification_listeners";
            service = new ComponentName(context, NLService.class);
        } else {
            key = "enabled_accessibility_services";
            service = new ComponentName(context, NotificationService.class);
        }
        // A ':'-separated list of flattened component names.
        String enabled = Settings.Secure.getString(context.getContentResolver(), key);
        if (!TextUtils.isEmpty(enabled)) {
            for (String name : enabled.split(":")) {
                // Comparing unflattened ComponentNames rather than strings accepts both the full
                // and the short ("pkg/.Class") forms. An entry without a '/' unflattens to null
                // and does not match.
                if (service.equals(ComponentName.unflattenFromString(name))) {
                    return true;
                }
            }
        }
        return false;
    }
}
