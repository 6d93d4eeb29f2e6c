/*
 * Push back end on the JPush SDK. init turns on JPush debug mode, starts the SDK with the
 * application and keeps the receive callback. Registration ID and badge number go straight to
 * JPushInterface. getDeviceToken always returns null.
 */
package com.tortalix.libpush.push.jpush

import android.app.Application
import android.content.Context
import cn.jpush.android.api.JPushInterface
import com.tortalix.libbase.base.BaseActivity
import com.tortalix.libbase.base.log.LogTag
import com.tortalix.libbase.base.log.XLog
import com.tortalix.libpush.push.PushInterface

class JPushManager : PushInterface {
    private var mReceive: ((String) -> Unit)? = null

    /**
     * 获取device_token
     */
    override fun getDeviceToken(): String? {
        // 仅定义使用
        return null
    }

    /**
     * 获取极光推送id
     */
    override fun getRegistrationID(context: Context): String? {
        return JPushInterface.getRegistrationID(context)
    }

    override fun init(
        application: Application,
        isFree: Boolean,
        appKey: String,
        secretKey: String,
        websocketUrl: String?,
        receive: (String) -> Unit
    ) {
        // 初始化极光推送
        XLog.d("初始化极光推送服务", LogTag.APP)
        JPushInterface.setDebugMode(true)
        JPushInterface.init(application)
        // 保存消息接收回调
        mReceive = receive
    }

    override fun requestPermission(
        activity: BaseActivity<*>,
        isShowTip: Boolean,
        callBack: (Boolean) -> Unit
    ) {
        super.requestPermission(activity, isShowTip, callBack)
    }

    override fun setBadgeNum(num: Int, context: Context?) {
        // 设置角标
        XLog.d("极光设置角标:${num}", LogTag.OTHER)
        // context may be null, since the interface allows it, and is passed to the SDK unchanged.
        JPushInterface.setBadgeNumber(context, num)
    }


}
