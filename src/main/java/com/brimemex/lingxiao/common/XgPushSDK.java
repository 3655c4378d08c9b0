/*
 * Schedules local notifications from absolute times given as six colon-separated fields: year,
 * month, day, hour, minute and second. Each time is turned into a delay in whole seconds from now
 * and passed with an id to AlarmReceiver.startAlarm, and times already past are skipped.
 * PushLocalNotificationLoop repeats one time of day over consecutive days. ClearLocalNotification
 * hands the activity to AlarmReceiver.clearNotification. init must run first to set m_Activity.
 */
package com.brimemex.lingxiao.common;

import com.brimemex.lingxiao.MainActivity;
import com.brimemex.lingxiao.sdkmanager.SdkModuleBase;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

public class XgPushSDK extends SdkModuleBase {
    private static XgPushSDK instance ;
    private MainActivity m_Activity = null ;

    public static XgPushSDK GetInstance() {
        if (instance == null) {
            instance = new XgPushSDK();
        }
        return  instance;
    }
    @Override
    public  void init(String sdkName, MainActivity context) {
        super.init(sdkName, context);
        context.LogPhone("XgPushSDK Init");
        m_Activity = context ;
    }

    /**
     * Map form for callers passing "id", "title", "content" and "date". A missing "id" throws
     * NullPointerException on unboxing.
     */
    public void PushLocalNotification (Map<String, Object> params) {
        PushLocalNotification(
          (int)params.get("id"),
                (String)params.get("title"),
                (String)params.get("content"),
                (String)params.get("date")
        );
    }
    /**
     * Same map form, where "dayloop" sets how many consecutive days are scheduled.
     */
    public void PushLocalNotificationLoop (Map<String, Object> params) {
        PushLocalNotificationLoop(
                (int)params.get("id"),
                (String)params.get("title"),
                (String)params.get("content"),
                (String)params.get("date"),
                (int)params.get("dayloop")
        );
    }

    /**
     * Clears existing alarms, then schedules nine notifications with ids 1 to 9, one minute apart.
     */
    public void Test() {
        ClearLocalNotification();

        PushLocalNotification(1,"title1","content1","2018:01:10:21:00:00");
        PushLocalNotification(2,"title2","content1","2018:01:10:21:01:00");
        PushLocalNotification(3,"title3","content1","2018:01:10:21:02:00");
        PushLocalNotification(4,"title4","content1","2018:01:10:21:03:00");
        PushLocalNotification(5,"title5","content1","2018:01:10:21:04:00");
        PushLocalNotification(6,"title6","content1","2018:01:10:21:05:00");
        PushLocalNotification(7,"title7","content1","2018:01:10:21:06:00");
        PushLocalNotification(8,"title8","content1","2018:01:10:21:07:00");
        PushLocalNotification(9,"title9","content1","2018:01:10:21:08:00");
    }
    /**
     * Shared by both scheduling methods, and parses in the device's default time zone.
     */
    SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public void PushLocalNotification(long id, String title, String content, String date) {
        // Input that does not split into exactly six parts is ignored without logging, while a
        // parse error is caught and logged.
        String arrays[] = date.split(":");
        if (arrays.length == 6) {
            try {
                String setupDate = arrays[0] + "-" + arrays[1] + "-" + arrays[2] + " " + arrays[3] + ":" + arrays[4] + ":" + arrays[5];
                Date dateX = mDateFormat.parse(setupDate);
                long endTime = dateX.getTime();
                long currentTime = System.currentTimeMillis();
                if (endTime < currentTime) {//计算时间差，然后设置闹钟
                    return;
                }
                // The delay is truncated to whole seconds, so an end time 90,700 ms ahead gives
                // 90.
                AlarmReceiver.startAlarm(m_Activity,title,content,(int)((endTime - currentTime)/1000),(int)id);

            } catch (Exception e) {
                m_Activity.LogPhone(e.toString());
            }
        }
    }
    public void PushLocalNotificationLoop(long id, String title, String content, String date, int dayloop) {
        String arrays[] = date.split(":");
        if (arrays.length == 6) {
            try {
                String setupDate = arrays[0] + "-" + arrays[1] + "-" + arrays[2] + " " + arrays[3] + ":" + arrays[4] + ":" + arrays[5];
                Date dateX = mDateFormat.parse(setupDate);
                Calendar calendar = Calendar.getInstance();
                // Day i is the start time plus i calendar days. A dayloop of 0 or less schedules
                // nothing.
                for (int i=0;i<dayloop;i++)
                {
                    calendar.clear();
                    calendar.setTime(dateX);
                    calendar.add(Calendar.DATE,i);
                    Date dateX2 = calendar.getTime();
                    // Each day gets id + id*100 + 1. This runs before the past-time check, so
                    // skipped days still advance it; starting from 1, the ids run 102, then 10303.
                    id += id*100+1;
                    long endTime = dateX2.getTime();
                    long currentTime = System.currentTimeMillis();
                    if (endTime < currentTime) {//计算时间差，然后设置闹钟
                        continue;
                    }
                    AlarmReceiver.startAlarm(m_Activity,title,content,(int)((endTime - currentTime)/1000),(int)id);
                }
            } catch (Exception e) {
                m_Activity.LogPhone(e.toString());
            }
        }
    }
    public void ClearLocalNotification() {
        AlarmReceiver.clearNotification(m_Activity);
    }
}
