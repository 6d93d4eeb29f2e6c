/*
 * Receives JPush callbacks. When JPush needs a notification to display, getNotification builds it
 * with PushManager.buildNotification, which also fires the refresh callback. The other callbacks
 * run the base implementation and then log. Opening a notification calls jumpAppMessage on the
 * context.
 */
package com.tortalix.libpush.push.jpush

import android.app.Notification
import android.content.Context
import cn.jpush.android.api.CustomMessage
import cn.jpush.android.api.JPushMessage
import cn.jpush.android.api.NotificationMessage
import cn.jpush.android.service.JPushMessageReceiver
import com.tortalix.libbase.base.log.LogTag
import com.tortalix.libbase.base.log.XLog
import com.tortalix.libpush.push.PushManager
import com.tortalix.libpush.push.util.jumpAppMessage

class PushReceiver : JPushMessageReceiver() {
    override fun getNotification(
        context: Context?,
        msg: NotificationMessage?
    ): Notification {
        XLog.d("jPush getNotification", LogTag.APP)
        // context is asserted non-null, so a null context from the SDK throws here. The message ID
        // is passed as the ticker, and number is left null so the badge is not touched.
        return PushManager.buildNotification(
            context!!, msg?.notificationTitle, msg?.notificationContent, msg?.msgId
        )
    }

    override fun onAliasOperatorResult(p0: Context?, p1: JPushMessage?) {
        super.onAliasOperatorResult(p0, p1)
        XLog.d("JPush 操作别名${p1?.errorCode}", LogTag.APP)
    }

    override fun onMessage(p0: Context?, p1: CustomMessage?) {
        super.onMessage(p0, p1)
        XLog.d("JPush 接收到信息", LogTag.APP)
    }

    override fun onNotifyMessageArrived(p0: Context?, p1: NotificationMessage?) {
        super.onNotifyMessageArrived(p0, p1)
        XLog.d("JPush 接收到信息", LogTag.APP)
    }

    override fun onNotifyMessageOpened(p0: Context?, p1: NotificationMessage?) {
        super.onNotifyMessageOpened(p0, p1)
        XLog.d("JPush 点击通知栏", LogTag.APP)
        // With a null context nothing happens.
        p0
            ?.jumpAppMessage()
    }
}
