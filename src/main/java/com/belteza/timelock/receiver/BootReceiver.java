/*
 * Handles broadcasts to keep the background service running and to post reminder notifications.
 * Every broadcast first starts LocalService, and boot-completed broadcasts start it again. Actions
 * beginning with the Friday prefix post one reminder on Fridays. Actions beginning with the alarm
 * prefix open the database, post a notification for each topic due that day and close the
 * database: daily topics every time, weekly ones on Monday and monthly ones on the first of the
 * month. The notification helpers read the context that onReceive stores, so they only work after
 * onReceive has set it.
 */
package com.belteza.timelock.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.belteza.timelock.business.screenlock.activity.LiveActivity;
import com.belteza.timelock.business.topic.model.TopicModel;
import com.belteza.timelock.business.wish.activity.WishListActivity;
import com.belteza.timelock.database.TimelockDao;
import com.belteza.timelock.service.LocalService;
import com.belteza.wishtime.R;

import java.util.Calendar;
import java.util.List;

public class BootReceiver extends BroadcastReceiver {

    /**
     * Set at the start of each onReceive and read by the notification helpers.
     */
    Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;

        String action = intent.getAction();

        // Runs for every action, so any broadcast this receiver gets also starts the service;
        // starting a service that is already running only delivers another onStartCommand.
        context.startService(new Intent(context, LocalService.class));
        //开机启动
        if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            //android 5.0
            if (Build.VERSION.SDK_INT >= 21) {
                context.startService(new Intent(context, LocalService.class));
            } else {
                context.startService(new Intent(context, LocalService.class));
            }
        }

        //周五通知
        if (action.startsWith("com.timecycle.life.fri") && isFriday()) {
            // Both the prefix and the weekday must match, so a Friday-prefixed broadcast on any
            // other day posts nothing.
            showFridayNotification();
        }

        //主题周期通知
        if (action.startsWith("com.timecycle.life.alarm")) {
            TimelockDao timelockDao = new TimelockDao(context);
            timelockDao.getDatabase();

            //每日提醒主题
            List<TopicModel> dailyRemindTopics = timelockDao.queryNotifyTopics("1");
            // Daily topics are posted on every alarm broadcast, and the weekly and monthly lists
            // are added only on matching days; on a Monday that is also the 1st, all three lists
            // are posted.
            showTopicNotifications(dailyRemindTopics);

            //每周提醒主题
            if (isMonday()) {
                List<TopicModel> weeklyRemindTopics = timelockDao.queryNotifyTopics("7");
                showTopicNotifications(weeklyRemindTopics);
            }

            //每月提醒主题
            if (isFirstDayOfMonth()) {
                List<TopicModel> monthlyRemindTopics = timelockDao.queryNotifyTopics("30");
                showTopicNotifications(monthlyRemindTopics);
            }

            timelockDao.close();
        }
    }

    /**
     * Does nothing for a null or empty list; otherwise posts one notification per topic, in list
     * order.
     */
    void showTopicNotifications(List<TopicModel> topicModels) {
        if (topicModels != null && topicModels.size() > 0) {
            for (int i = 0; i < topicModels.size(); i++) {
                showTopicNotification(topicModels.get(i));
            }
        }
    }

    /**
     * Builds a notification that opens WishListActivity with the topic id as the "id" extra. The
     * request code and the notification id are both the id's hashCode, so each topic gets its own
     * pending intent, and a second reminder for the same topic replaces the first instead of
     * stacking.
     */
    private void showTopicNotification(TopicModel topicModel) {
        // 获得NotificationManager引用
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        //实例化Notification构造器
        Notification.Builder builder = new Notification.Builder(context);
        //实例化要启动页面的intent
        Intent intent = new Intent(context, WishListActivity.class);
        intent.putExtra("id", topicModel.id);
        PendingIntent contentIntent = PendingIntent.getActivity(context, topicModel.id.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        //设置点击后跳转的页面的intent
        builder.setContentIntent(contentIntent);
        builder.setSmallIcon(R.mipmap.ic_launcher);//设置小图片
        builder.setWhen(System.currentTimeMillis());//设置通知时间
        builder.setContentTitle(context.getString(R.string.wish_empty));//设置通知标题
        builder.setContentText(context.getString(R.string.do_u_remember, topicModel.name));//设置通知内容
        builder.setTicker(topicModel.name);//设置在屏幕上显示的通知
        builder.setOngoing(true);
        //创建通知
        Notification notification = builder.build();
        // Assigning rather than OR-ing replaces every flag the builder set, including the ongoing
        // flag from setOngoing(true), so the posted notification is dismissable and is removed
        // when tapped.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(topicModel.id.hashCode(), notification);
    }

    private void showFridayNotification() {
        // 获得NotificationManager引用
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        //实例化Notification构造器
        Notification.Builder builder = new Notification.Builder(context);
        //实例化要启动页面的intent
        Intent intent = new Intent(context, LiveActivity.class);
        intent.putExtra("index", 1);
        // Request code 0 and notification id 0 are fixed, so each Friday reminder replaces the
        // previous one, and FLAG_UPDATE_CURRENT refreshes the extras of the existing pending
        // intent.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        //设置点击后跳转的页面的intent
        builder.setContentIntent(contentIntent);
        builder.setSmallIcon(R.mipmap.ic_launcher);//设置小图片
        builder.setWhen(System.currentTimeMillis());//设置通知时间
        builder.setContentTitle(context.getString(R.string.ntf_fri_title));//设置通知标题
        builder.setContentText(context.getString(R.string.ntf_fri_tricker));//设置通知内容
        builder.setTicker(context.getString(R.string.ntf_fri_tricker));//设置在屏幕上显示的通知
        builder.setOngoing(true);
        //创建通知
        Notification notification = builder.build();
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(0, notification);
    }

    /**
     * 判断是否为每月的第一天
     */
    public boolean isFirstDayOfMonth() {
        Calendar cal = Calendar.getInstance();
        // DAY_OF_MONTH counts from 1, so this is true only on the first day of the month in the
        // device's default time zone.
        return "1".equals(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)));
    }

    /**
     * 判断是否是周一
     */
    public boolean isMonday() {
        Calendar cal = Calendar.getInstance();
        // Calendar numbers days from SUNDAY = 1, so 2 is MONDAY.
        return "2".equals(String.valueOf(cal.get(Calendar.DAY_OF_WEEK)));
    }

    /**
     * 判断是否是周五
     */
    public boolean isFriday() {
        Calendar cal = Calendar.getInstance();
        // 6 is Calendar.FRIDAY.
        return "6".equals(String.valueOf(cal.get(Calendar.DAY_OF_WEEK)));
    }
}
