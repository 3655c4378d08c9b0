/*
 * Schedules reminder alarms and turns them into system notifications. startAlarm registers a
 * one-shot wake-up alarm whose broadcast comes back to onReceive carrying a title and a label.
 * onReceive then posts a notification that opens MainActivity when tapped. Every alarm
 * PendingIntent is also kept in the static piList, so clearNotification can cancel the posted
 * notifications and every alarm still pending in one call.
 */
package com.brimemex.lingxiao.common;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.brimemex.lingxiao.utils.AndroidTool;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AlarmReceiver extends BroadcastReceiver {
    /**
     * 触发通知
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Nothing is posted while AndroidTool.isForeground reports true, so an alarm that fires
        // while the app is in use is dropped, not postponed.
        if (AndroidTool.isForeground(context))
        {
            return;
        }

        //1.获取通知管理者
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The extras come from startAlarm: title becomes the notification title and label its
        // text.
        Bundle bundle = intent.getExtras();
        System.out.println(bundle.get("title"));
        //2.创建通知
        Class clazz = null;
        try {
            // The tap target is looked up by class name through the receiver's class loader; if
            // the class cannot be loaded, the alarm is only logged and no notification is shown.
            clazz = context.getClassLoader().loadClass("com.brimemex.lingxiao.MainActivity");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            Log.i("alarm_user",e.toString());
            return;
        }
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(),PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Log.i("alarm_user",e.toString());
            return;
        }
        // The app's own icon, read from its ApplicationInfo, serves as the notification's small
        // icon.
        int smallIcon = applicationInfo.icon;

        // Math.random() lies in [0, 1), so the cast gives 0 to 9999 and the code is 1 to 10000;
        // for example, 0.42317 gives 4231 + 1 = 4232. The same number is used as the PendingIntent
        // request code and as the notification id.
        int requestCode = (int)(Math.random() * 10000) + 1;
        PendingIntent pendingIntent = PendingIntent.getActivity(context, requestCode, new Intent(context,clazz), 0);
        Notification notification = new NotificationCompat.Builder(context)
                .setSmallIcon(smallIcon)
                .setTicker("通知来了")
                .setContentTitle((String)bundle.get("title"))
                .setContentText((String)bundle.get("label"))
                .setWhen(System.currentTimeMillis())
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setAutoCancel(true)
                .setOngoing(false)
                .setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND)
                .setContentIntent(pendingIntent)
                .build();
        //3.发送通知

        notificationManager.notify(requestCode, notification);
    }

    /**
     * Shared by startAlarm and clearNotification. It grows by one entry per startAlarm call, even
     * when a request code is reused, and only clearNotification empties it.
     */
    public static List<PendingIntent> piList = new ArrayList();


    /**
     * 开始闹钟
     * @param secondsFromNow 现在到触发时的时间间隔 单位:秒
     * @param requestCode 闹钟 PendingIntent 的请求码
     */
    public static void startAlarm(Activity activity, String title, String label, int secondsFromNow, int requestCode) {
        //1 设置时间
        Calendar c = Calendar.getInstance();
        // Trigger time is wall-clock now plus secondsFromNow, so 90 gives an alarm ninety seconds
        // after the call.
        c.add(Calendar.SECOND, secondsFromNow);
        long triggerAtTime = c.getTimeInMillis();

        AlarmManager alarmmanager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(activity, AlarmReceiver.class);
        System.out.println(activity.getPackageName());
        intent.putExtra("name", activity.getPackageName());
        intent.putExtra("title", title);
        intent.putExtra("label", label);


        // With FLAG_UPDATE_CURRENT, reusing a requestCode replaces the extras of the existing
        // PendingIntent, and set() replaces that alarm. Each request code therefore holds one
        // pending alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // RTC_WAKEUP reads the time as wall-clock milliseconds and wakes the device when that time
        // is reached.
        alarmmanager.set(AlarmManager.RTC_WAKEUP, triggerAtTime, pendingIntent);
        AlarmReceiver.piList.add(pendingIntent);
    }

    /**
     * 取消(清除)所有通知(消息)
     * @param context
     */
    public static void clearNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // cancelAll removes every notification this app has posted, including those created by
        // onReceive.
        notificationManager.cancelAll();

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        for (PendingIntent pendingIntent : AlarmReceiver.piList) {
            // Cancelling a PendingIntent removes the alarm scheduled with it, so pending alarms
            // never reach onReceive.
            alarmManager.cancel(pendingIntent);
        }
        // The list is emptied afterwards so later calls do not cancel the same alarms again.
        AlarmReceiver.piList.clear();

    }
}
