/*
 * Reads the title and text of posted notifications through accessibility events and adds them to
 * the shared lock screen list. For each notification-state event that carries a Notification, it
 * uses reflection to read the actions stored in the notification's content RemoteViews and maps
 * each action's view id to its value. A notification is kept only if both the title view and the
 * platform text view have text. New items are appended to lockItems and announced with the same
 * "NLServiceReceiver" broadcast that the listener service uses.
 */
package com.belteza.timelock.service;

import android.accessibilityservice.AccessibilityService;
import android.app.Notification;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;
import android.widget.RemoteViews;

import com.belteza.timelock.application.MainApplication;
import com.belteza.timelock.business.screenlock.model.AppUsage;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class NotificationService extends AccessibilityService {

    @Override
    protected void onServiceConnected() {
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (event.getEventType() == AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED) {
            Parcelable parcelable = event.getParcelableData();
            if (parcelable instanceof Notification) {
                parseNotification((Notification) parcelable, event.getPackageName().toString());
            }
        }
    }

    @Override
    public void onInterrupt() {

    }

    private void parseNotification(Notification notification, String pkgName) {
        RemoteViews views = notification.contentView;
        // Notifications without a content view are ignored.
        if (views == null) {
            return;
        }
        Class viewsClass = views.getClass();
        try {
            Map<Integer, String> text = new HashMap<>();
            // mActions is a private RemoteViews field, so it is read by reflection; if it is
            // missing, the exception is printed below and nothing is added.
            Field actionsField = viewsClass.getDeclaredField("mActions");
            actionsField.setAccessible(true);
            ArrayList<Object> actions = (ArrayList<Object>) actionsField.get(views);
            for (Object action : actions) {
                // The value is declared on the action's own class and viewId on its direct
                // superclass, so both sets of fields are read.
                Field[] innerFields = action.getClass().getDeclaredFields();
                //获取父类字段
                Field[] innerSuperFields = action.getClass().getSuperclass().getDeclaredFields();
                for (Field field : innerFields) {
                    field.setAccessible(true);
                }
                Object value = null;
                Integer viewId = null;
                for (Field field : innerFields) {
                    field.setAccessible(true);
                    String fieldName = field.getName();
                    if (fieldName.equals("value")) {
                        value = field.get(action);
                    }
                }

                //开始读取父类字段
                for (Field field : innerSuperFields) {
                    field.setAccessible(true);
                    String fieldName = field.getName();
                    if (fieldName.equals("viewId")) {
                        viewId = field.getInt(action);
                    }
                }

                // Actions lacking either field are skipped, and a later action for the same view
                // id overwrites an earlier one.
                if (value != null && viewId != null) {
                    text.put(viewId, value.toString());
                }
            }

            AppUsage appUsage = new AppUsage();
            // The body's view id is the platform's internal "text" id, so it is looked up by name.
            int textId = Resources.getSystem().getIdentifier("text", "id", "android");
            // The title and the body must both be non-empty, otherwise the notification is
            // dropped.
            if (TextUtils.isEmpty(text.get(android.R.id.title))) {
                return;
            }
            if (TextUtils.isEmpty(text.get(textId))) {
                return;
            }

            Intent intent = new Intent("NLServiceReceiver");
            appUsage.packageName = pkgName;
            appUsage.title = text.get(android.R.id.title).trim();
            appUsage.text = text.get(textId).trim();
            // The duplicate check uses AppUsage equality, and only a newly added item triggers the
            // broadcast.
            if (!MainApplication.getInstance().lockItems.contains(appUsage)) {
                MainApplication.getInstance().lockItems.add(appUsage);
                sendBroadcast(intent);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
