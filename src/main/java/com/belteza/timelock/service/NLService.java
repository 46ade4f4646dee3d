/*
 * Mirrors the device's active notifications into the shared lock screen list. A posted or removed
 * notification, a listener connect, a control broadcast, or a delayed message three seconds after
 * creation each triggers a full rebuild of MainApplication's lockItems. Each rebuild ends with a
 * "NLServiceReceiver" broadcast that tells listeners to reload. A control broadcast can also
 * cancel one notification, by key or by package, tag and id. The control receiver is registered in
 * onCreate and unregistered in onDestroy, and a lost listener connection asks the system to
 * rebind.
 */
package com.belteza.timelock.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.util.Log;

import com.belteza.timelock.application.MainApplication;
import com.belteza.timelock.business.screenlock.model.AppUsage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressLint("NewApi")
public class NLService extends NotificationListenerService {

    /**
     * Any message triggers a rebuild; onCreate sends one after 3000 ms.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            refreshNotifications();
        }
    };
    private NotificationControlReceiver controlReceiver = new NotificationControlReceiver();
    /**
     * Scratch list of non-clearable notifications, gathered during a rebuild and appended after
     * the clearable ones.
     */
    private List<AppUsage> notifications = new ArrayList<>();

    /**
     * Cancels by key when one is given, otherwise by package, tag and id (the id defaults to 0),
     * then rebuilds the list so the removal shows at once.
     */
    class NotificationControlReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                Log.e("packageName", "" + intent.getStringExtra("packageName"));
                if (TextUtils.isEmpty(intent.getStringExtra("key"))) {
                    NLService.this.cancelNotification(intent.getStringExtra("packageName"),
                            intent.getStringExtra("tag"), intent.getIntExtra("id", 0));
                } else {
                    NLService.this.cancelNotification(intent.getStringExtra("key"));
                }
                refreshNotifications();
            }
        }
    }

    /**
     * Rebuilds lockItems from scratch. Notifications with an empty title are skipped, clearable
     * ones are sorted with the AppUsage comparator, and ongoing ones follow unsorted in system
     * order. For example, clearable A and C plus ongoing B become sorted(A, C) followed by B. Any
     * exception is printed, which can leave the list partly filled.
     */
    private void refreshNotifications() {
        try {
            if (getActiveNotifications() != null) {
                MainApplication.getInstance().lockItems.clear();
                notifications.clear();
                for (StatusBarNotification sbn : getActiveNotifications()) {
                    AppUsage appUsage = new AppUsage();
                    String title = sbn.getNotification().extras.getString(Notification.EXTRA_TITLE);
                    String text = sbn.getNotification().extras.getString(Notification.EXTRA_TEXT);
                    String key = "";
                    // Keys exist only from Lollipop on; otherwise the empty key sends later cancel
                    // requests down the package, tag and id path.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && sbn.getKey() != null) {
                        key = sbn.getKey();
                    }
                    int id = sbn.getId();
                    String tag = sbn.getTag();
                    if (!TextUtils.isEmpty(title)) {
                        appUsage.packageName = sbn.getPackageName();
                        appUsage.clearable = sbn.isClearable();
                        appUsage.postTime = sbn.getPostTime();
                        appUsage.title = title;
                        appUsage.key = key;
                        appUsage.id = id;
                        appUsage.tag = tag;
                        appUsage.text = text;
                        if (appUsage.clearable) {
                            MainApplication.getInstance().lockItems.add(appUsage);
                        } else {
                            notifications.add(appUsage);
                        }
                    }
                }
                // size is taken before sorting, and sorting does not change it, so addAll at that
                // index appends the ongoing items after the sorted clearable ones.
                int size = MainApplication.getInstance().lockItems.size();
                Collections.sort(MainApplication.getInstance().lockItems, new AppUsage());
                MainApplication.getInstance().lockItems.addAll(size, notifications);
                sendBroadcast(new Intent("NLServiceReceiver"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        handler.sendEmptyMessageDelayed(0, 3000);
        Log.e("NLService", "onCreate");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.seven.notificationlistenerdemo.NLSCONTROL");
        // Only senders holding the NLSCONTROL permission can deliver control broadcasts.
        registerReceiver(controlReceiver, intentFilter, "com.belteza.wishtime.permission.NLSCONTROL", null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(controlReceiver);
    }

    @Override
    public void onListenerConnected() {
        Log.e("NLService", "onListenerConnected");
        refreshNotifications();
    }

    @Override
    public void onListenerDisconnected() {
        // requestRebind asks the system to connect this listener again.
        Log.e("NLService", "onListenerDisconnected");
        // Notification listener disconnected - requesting rebind
        requestRebind(new ComponentName(this, NLService.class));
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        // Handle new notifications
        Log.e("旧api", "ID :" + sbn.getId() + "\t" + sbn.getNotification().tickerText + "\t" + sbn.getPackageName());
        // Both the older callbacks and the ranking-map callbacks rebuild, so the list stays
        // current whichever one the system calls.
        refreshNotifications();
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn, RankingMap rankingMap) {
        Log.e("新api", "ID :" + sbn.getId() + "\t" + sbn.getNotification().tickerText + "\t" + sbn.getPackageName());
        refreshNotifications();
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        Log.e("旧Removed", "ID :" + sbn.getId() + "\t" + sbn.getNotification().tickerText + "\t" + sbn.getPackageName());
        refreshNotifications();
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn, RankingMap rankingMap) {
        Log.e("新Removed", "ID :" + sbn.getId() + "\t" + sbn.getNotification().tickerText + "\t" + sbn.getPackageName());
        refreshNotifications();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }
}
