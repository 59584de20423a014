/*
 * Receives the broadcasts fired by alarms that IFNotificationUtil schedules and posts a system
 * notification from the intent's title and content extras, always under one fixed id, so each
 * replaces the last.
 */
package us.galnodex.sdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import us.galnodex.sdk.utils.IFNotificationUtil;

public class IFAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String title = intent.getStringExtra("title");
        String content = intent.getStringExtra("content");
        IFNotificationUtil.sendNotification(context, IFNotificationUtil.PF_PUSH_LOCAL_TYPE_ID, title, content);
    }
}
