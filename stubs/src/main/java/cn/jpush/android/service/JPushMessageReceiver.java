// Stand-in for the JPush SDK's message receiver: a broadcast carrying a message (extras "msgId", "title", "content")
// posts the notification built by getNotification; tapping it comes back here and calls onNotifyMessageOpened.
package cn.jpush.android.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;

public abstract class JPushMessageReceiver extends BroadcastReceiver {
    public static final String EXTRA_OPENED = "cn.jpush.android.NOTIFICATION_OPENED";

    public Notification getNotification(Context context, NotificationMessage message) {
        return null;
    }

    public void onAliasOperatorResult(Context context, JPushMessage message) {
    }

    public void onMessage(Context context, CustomMessage message) {
    }

    public void onNotifyMessageArrived(Context context, NotificationMessage message) {
    }

    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
    }

    /**
     * Unlike the JPush SDK, which gets messages over its own connection, this stub reads each
     * message from plain broadcast extras and posts the notification itself, keyed by the hash of
     * msgId.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationMessage message = new NotificationMessage();
        message.msgId = intent.getStringExtra("msgId");
        message.notificationTitle = intent.getStringExtra("title");
        message.notificationContent = intent.getStringExtra("content");
        if (intent.getBooleanExtra(EXTRA_OPENED, false)) {
            onNotifyMessageOpened(context, message);
            return;
        }
        onNotifyMessageArrived(context, message);
        Notification notification = getNotification(context, message);
        if (notification == null) return;
        Intent opened = new Intent(intent).setClass(context, getClass()).putExtra(EXTRA_OPENED, true);
        int id = message.msgId == null ? 0 : message.msgId.hashCode();
        notification.contentIntent = PendingIntent.getBroadcast(context, id, opened,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, notification);
    }
}
