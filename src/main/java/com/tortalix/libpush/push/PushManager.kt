/*
 * Single entry point the app uses for push. init picks one back end and keeps it in pushInterface:
 * YPushManager when isFree is true, JPushManager otherwise. When a websocket URL is given, init
 * also starts a WebsocketPushManager next to it. Token, registration ID and badge calls go only to
 * the chosen back end, so before init they return null or do nothing. buildNotification turns
 * incoming messages into a Notification and by default also notifies the stored receive callback.
 */
package com.tortalix.libpush.push

import android.app.Application
import android.app.Notification
import android.content.Context
import com.umeng.message.common.UPushNotificationChannel
import com.tortalix.libbase.base.BaseActivity
import com.tortalix.libbase.base.log.LogTag
import com.tortalix.libbase.base.log.XLog
import com.tortalix.libbase.base.util.nullTOEmpty
import com.tortalix.libpush.R
import com.tortalix.libpush.push.jpush.JPushManager
import com.tortalix.libpush.push.mpush.WebsocketPushManager
import com.tortalix.libpush.push.util.toHtml
import com.tortalix.libpush.push.ypush.YPushManager

object PushManager : PushInterface {


    private var pushInterface: PushInterface? = null
    private var pushInterfaceLocal: PushInterface? = null
    private var mReceive: ((String) -> Unit)? = null

    /**
     * 构建通知
     */
    fun buildNotification(
        context: Context,
        title: String?,
        content: String?,
        ticker: String?,
        number: Int? = null,
        isRefreshMessage: Boolean = true,
        autoCancel: Boolean = true
    ): Notification {
        // 收到消息刷新通知消息
        if (isRefreshMessage) {
            // The empty string only signals listeners to refresh; after release() mReceive is null
            // and nothing runs.
            mReceive?.invoke("")
        }
        val channel = UPushNotificationChannel.getDefaultMode(context).apply {
            setShowBadge(true)
        }
        val builder = Notification.Builder(context, channel.id)
        builder.run {
            setContentTitle(title)
            // The same converted content feeds both the collapsed text and the expanded
            // BigTextStyle body, and null content becomes empty text.
            setContentText(content.nullTOEmpty().toHtml())
            setShowWhen(true)
            setStyle(Notification.BigTextStyle().bigText(content.nullTOEmpty().toHtml()))
            setSmallIcon(R.mipmap.ic_launcher)
            setTicker(ticker)
            setAutoCancel(autoCancel)
            // 是否刷新角标
            if (number != null) {
                // A non-null number updates both the launcher badge through the active back end
                // and the notification's own count; null leaves both unchanged.
                setBadgeNum(number, context)
                setNumber(number)
            }
            setBadgeIconType(Notification.BADGE_ICON_SMALL)
        }
        return builder.build()
    }

    override fun getDeviceToken(): String? {
        return pushInterface?.getDeviceToken()
    }

    override fun getRegistrationID(context: Context): String? {
        return pushInterface?.getRegistrationID(context)
    }

    override fun init(
        application: Application,
        isFree: Boolean,
        appKey: String,
        secretKey: String,
        websocketUrl: String?,
        receive: (String) -> Unit
    ) {
        XLog.d("后台推送字段:${isFree}:${appKey}", LogTag.APP)
        // The back end is chosen only on the first call. A later init with a different isFree
        // reuses the first instance and just initialises it again.
        if (pushInterface == null) {
            pushInterface = if (isFree) YPushManager() else
                JPushManager()
        }
        pushInterface?.init(application, appKey = appKey, secretKey = secretKey, websocketUrl = websocketUrl, receive = receive)
        mReceive = receive

        // The websocket back end is set up alongside the main one, given isFree false, empty keys,
        // the URL and the same receive callback.
        websocketUrl?.let {
            if (pushInterfaceLocal == null) {
                pushInterfaceLocal = WebsocketPushManager()
            }
            pushInterfaceLocal?.init(application, false, "", "", it, receive)
        }


    }

    /**
     * 释放变量
     */
    fun release() {
        mReceive = null
    }

    override fun requestPermission(
        activity: BaseActivity<*>,
        isShowTip: Boolean,
        callBack: (Boolean) -> Unit
    ) {
        super.requestPermission(activity, isShowTip, callBack)
    }

    override fun setBadgeNum(num: Int, context: Context?) {
        pushInterface?.setBadgeNum(num, context)
    }


}
