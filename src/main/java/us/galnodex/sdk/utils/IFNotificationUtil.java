/*
 * Schedules and shows local notifications. Daily repeating alarms are registered with AlarmManager
 * as broadcasts to IFAlarmReceiver, which calls sendNotification when each one fires.
 * sendNotification posts a system notification that opens the app's launch activity. When the SDK
 * reports the app running in the foreground, it also slides in an in-app banner. Alarm request
 * codes come from a static counter that addNotificationAtTime advances and cancelAllAlarm resets
 * to 0.
 */
package us.galnodex.sdk.utils;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;

import androidx.core.app.NotificationCompat;

import com.gitonway.lee.niftynotification.lib.Configuration;
import com.gitonway.lee.niftynotification.lib.Effects;
import com.gitonway.lee.niftynotification.lib.NiftyNotificationView;

import java.util.Calendar;
import java.util.TimeZone;

import us.galnodex.R;
import us.galnodex.sdk.receiver.IFAlarmReceiver;

public class IFNotificationUtil {
    /**
     * Number of request codes, 0 through 9, that cancelAllAlarm cancels.
     */
    private static final int MAX_ALARM_NUM = 10;
    /**
     * Used as the notification id for every alarm-fired notification. showNotificationNow uses the
     * separate PF_PUSH_LOCAL_ID.
     */
    public final static int PF_PUSH_LOCAL_TYPE_ID = 10000001;
    private final static int PF_PUSH_LOCAL_ID = 10000002;
    /**
     * Next alarm request code. It is static, so it starts again at 0 whenever the process starts.
     */
    private static int alarmCounter;

    public static AlarmManager getAlarmManager(Context context) {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    public static void addAlarmAtTime(Context context, int id, long time, String title, String content) {
        AlarmManager alarmMgr = getAlarmManager(context);
        Intent intent = new Intent(context, IFAlarmReceiver.class);
        intent.putExtra("title", title);
        intent.putExtra("content", content);

        // id is the request code that tells alarms apart. FLAG_UPDATE_CURRENT replaces the extras
        // of an existing pending intent with the same id, so reusing an id overwrites that alarm's
        // title, content and time.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Fires at time and then every 24 hours. RTC_WAKEUP wakes the device, and a trigger time
        // already past makes the first delivery immediate.
        alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, time, AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    public static void cancelAlarm(Context context, int id) {
        AlarmManager alarmMgr = getAlarmManager(context);
        Intent intent = new Intent(context, IFAlarmReceiver.class);
        // PendingIntent matching ignores extras, so this intent without title and content still
        // matches the alarm scheduled with the same id.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (pendingIntent != null) {
            alarmMgr.cancel(pendingIntent);
        }
    }

    public static void cancelAllAlarm(Context context) {
        AlarmManager alarmMgr = getAlarmManager(context);
        Intent intent = new Intent(context, IFAlarmReceiver.class);
        for (int idx = 0; idx < MAX_ALARM_NUM; idx++) {
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, idx, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            if (pendingIntent != null) {
                alarmMgr.cancel(pendingIntent);
            }
        }
        alarmCounter = 0;
    }

    public static void showNotificationNow(Context context, String title, String content) {
        sendNotification(context, PF_PUSH_LOCAL_ID, title, content);
    }

    public static void addNotificationAtTime(Context context, int hour, String title, String msg) {
        // Skips scheduling when today's local midnight plus hour*1000 ms has already passed.
        if (conditionTimeover(hour))
            return;
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 1);
        calendar.set(Calendar.MILLISECOND, 0);
        // Local midnight plus one second, minus the zone's raw offset, plus hour*1000 ms, minus
        // four hours. Example in a UTC+8 zone with hour 3600: minus 28,800,000, plus 3,600,000,
        // minus 14,400,000 gives 39,600,000 ms before local midnight+1s.
        long time = (calendar.getTimeInMillis() - TimeZone.getDefault().getRawOffset() + (hour * 1000)) - (4 * 60 * 60 * 1000);
        addAlarmAtTime(context, alarmCounter++, time, title, msg);
    }

    public static boolean conditionTimeover(int hour) {
        long nowMilis = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);

        // hour*1000 ms is added to local midnight with no offset or four-hour shift, unlike the
        // trigger time computed in addNotificationAtTime.
        long startMilis = calendar.getTimeInMillis() + (hour * 1000);
        calendar.setTimeInMillis(startMilis);

        return nowMilis > startMilis;
    }

    public static void sendNotification(Context context, int id, String title, String content) {
        int icon = 0;
        PackageManager packageManager = context.getPackageManager();
        String packageName = context.getPackageName();
        Intent onClickIntent = packageManager.getLaunchIntentForPackage(packageName);
        // The current time cast to int gives each notification its own request code, so one
        // notification's pending intent does not overwrite an earlier one's.
        long requestCode = System.currentTimeMillis();
        // NEW_TASK allows starting from a non-Activity context. CLEAR_TOP and SINGLE_TOP bring an
        // existing launch activity forward instead of stacking another.
        onClickIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context,
                (int) requestCode,
                onClickIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        try {
            ApplicationInfo appInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            icon = appInfo.icon;

        } catch (PackageManager.NameNotFoundException e) {
            Log.e("GalnoDexSDK", e.getMessage());
            // If the app info cannot be read, an ic_launcher mipmap is tried, then a drawable.
            // icon stays 0 if neither exists.
            icon = context.getResources().getIdentifier("ic_launcher", "mipmap", context.getPackageName());
            if (icon == 0) {
                icon = context.getResources().getIdentifier("ic_launcher", "drawable", context.getPackageName());
            }
        } finally {
            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context,
                    "default")
                    .setSmallIcon(icon)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setAutoCancel(true)
                    .setSound(soundUri)
                    .setContentIntent(pendingIntent);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(id, builder.build());
            // The banner is added on top of the system notification only while the SDK reports the
            // app running and not in the background.
            if (IFSDKUtil.getInstance().isRunning(context) && !IFSDKUtil.getInstance().isBackground(context)) {
                showNotificationView(title, content);
            }
        }
    }

    /**
     * Slides in over 700 ms and stays 1500 ms. Only content is shown, and title is not used. Any
     * exception is logged instead of thrown.
     */
    public static void showNotificationView(String title, String content) {
        try {
            Configuration cfg = new Configuration.Builder()
                    .setAnimDuration(700)
                    .setDispalyDuration(1500)
                    .setBackgroundColor("#FFBDC3C7")
                    .setTextColor("#FF444444")
                    .setIconBackgroundColor("#FFFFFFFF")
                    .setTextPadding(5)
                    .setViewHeight(48)
                    .setTextLines(2)
                    .setTextGravity(Gravity.CENTER)
                    .build();
            NiftyNotificationView
                    .build(IFSDKUtil.getInstance().appContext,
                            content,
                            Effects.slideIn,
                            R.layout.if_layout_notification,
                            cfg)
                    .show();
        } catch (Exception e) {
            Log.e("GalnoDexSDK", e.getLocalizedMessage());
        }
    }
}
