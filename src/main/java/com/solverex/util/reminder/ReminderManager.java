/*
 * Schedules, cancels and shows today-buying reminders. setAlarm registers a wake-up broadcast for
 * the reminder action, keyed by the remind time. cancelAlarm rebuilds the matching PendingIntent
 * from the same time to remove it. showNotification posts the notification that opens
 * TodayBuyingActivity on the page given by remindType. The single instance holds no state of its
 * own.
 */
package com.solverex.util.reminder;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.solverex.R;
import com.solverex.activity.main.TodayBuyingActivity;
import com.solverex.app.AngApplication;
import com.solverex.util.LogUtils;

public class ReminderManager {

    public static final String ACTION_REMIND_TODAY_BUYING = "COM_SOLVEREX_ACTION_REMIND_TODAY_BUYING";

    public static final String EXTRA_REMIND_TIME = "EXTRA_REMIND_TIME";

    private static ReminderManager instance;

    private ReminderManager() {

    }

    public static ReminderManager getInstance() {

        if (instance == null) {
            instance = new ReminderManager();
        }
        return instance;
    }

    /**
     * The alarm fires two minutes early, e.g. a remind time of 10:00:00 fires at 9:58:00. The
     * request code is the remind time in seconds. cancelAlarm must produce the same code to match
     * this alarm.
     */
    public void setAlarm(long timeInMills, int remindType) {

        // 提前两分钟提醒
        long aheadTime = timeInMills - 2 * 60 * 1000;

        AlarmManager am = (AlarmManager) AngApplication.getContext().getSystemService(
                Context.ALARM_SERVICE);

        RemindIntent intent = new RemindIntent(ACTION_REMIND_TODAY_BUYING);
        intent.putExtra(EXTRA_REMIND_TIME, timeInMills);
        // pageindex carries remindType with the broadcast; showNotification puts the same key on
        // the activity intent.
        intent.putExtra("pageindex", remindType);

        int requestCode = (int) (timeInMills / 1000);
        // With FLAG_UPDATE_CURRENT, an existing matching PendingIntent has its extras replaced, so
        // rescheduling the same time updates pageindex.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(AngApplication.getContext(),
                requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // RTC_WAKEUP uses wall-clock time and wakes the device when the alarm fires.
        am.set(AlarmManager.RTC_WAKEUP, aheadTime, pendingIntent);
        LogUtils.logInfo("--dddfff setAlarm timeInMills = " + timeInMills
                + " requestCode = " + requestCode);
    }

    public void cancelAlarm(long timeInMills) {
        AlarmManager am = (AlarmManager) AngApplication.getContext().getSystemService(
                Context.ALARM_SERVICE);
        RemindIntent intent = new RemindIntent(ACTION_REMIND_TODAY_BUYING);
        // Only the time extra is set, and pageindex plays no part in RemindIntent's comparison.
        intent.putExtra(EXTRA_REMIND_TIME, timeInMills);

        // Example: a remind time of 1,000,500 ms gives request code 1000, the same code setAlarm
        // computes, so together with the action this PendingIntent matches the scheduled one.
        int requestCode = (int) (timeInMills / 1000);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(AngApplication.getContext(),
                requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        am.cancel(pendingIntent);
        LogUtils.logInfo("--dddfff cancel timeInMills = " + timeInMills + " requestCode = "
                + requestCode);
    }

    public void showNotification(Context context, int remindType) {
        Notification notification = new Notification();
        String title = context.getString(R.string.tip_remind_content);
        Intent intentNotification = new Intent(context, TodayBuyingActivity.class);
        intentNotification.putExtra("pageindex", remindType);
        intentNotification
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intentNotification.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT means every reminder reuses one PendingIntent,
        // and its pageindex is overwritten by the latest remindType.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                intentNotification, PendingIntent.FLAG_UPDATE_CURRENT);

        // DEFAULT_ALL adds default sound, vibration and lights; an LED on-time of 1 ms with an
        // off-time of 0 keeps the light on rather than blinking.
        notification.defaults |= Notification.DEFAULT_ALL;
        notification.ledARGB = 0xff0000ff;
        notification.ledOnMS = 1;
        notification.ledOffMS = 0;
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        // FLAG_AUTO_CANCEL removes the notification when it is tapped.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.icon = R.drawable.ic_launcher;
        notification.tickerText = title;
        notification.when = System.currentTimeMillis();
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notification.setLatestEventInfo(context,
                context.getString(R.string.app_name), title, pendingIntent);
        // The fixed id 5 makes each new reminder replace the previous one instead of stacking.
        notificationManager.notify(5, notification);
    }
}
