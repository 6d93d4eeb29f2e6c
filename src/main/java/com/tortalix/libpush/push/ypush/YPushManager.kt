/*
 * Registers the device with the push SDK and sets icon badges. init configures the SDK and
 * registers. On success it stores the token and signals the receiver with DEVICE_TOKEN_ACTION,
 * after which getDeviceToken returns it. Until then, and after a failed registration, the token
 * stays null.
 */
package com.tortalix.libpush.push.ypush

import android.app.Application
import android.content.Context
import com.tortalix.libbase.base.log.LogTag
import com.tortalix.libbase.base.log.XLog
import com.tortalix.libpush.push.PushInterface
import com.tortalix.libpush.push.util.setHiHonorBadgeNum
import com.tortalix.libpush.push.util.setHuaWeiBadgeNum
import com.tortalix.libpush.push.util.setOPPOBadgeNumber
import com.tortalix.libpush.push.util.setViVOBadgeNumber
import com.umeng.commonsdk.UMConfigure
import com.umeng.message.PushAgent
import com.umeng.message.api.UPushRegisterCallback

/**
 * 友盟推送：注册成功后把 device_token 交给接收者绑定
 */
class YPushManager : PushInterface {
    private var deviceToken: String? = null

    override fun getDeviceToken(): String? = deviceToken

    // 友盟没有极光的注册id
    override fun getRegistrationID(context: Context): String? = null

    override fun init(
        application: Application,
        isFree: Boolean,
        appKey: String,
        secretKey: String,
        websocketUrl: String?,
        receive: (String) -> Unit
    ) {
        XLog.d("初始化友盟推送服务", LogTag.APP)
        UMConfigure.init(application, appKey, "Umeng", UMConfigure.DEVICE_TYPE_PHONE, secretKey)
        PushAgent.getInstance(application).register(object : UPushRegisterCallback {
            override fun onSuccess(deviceToken: String) {
                this@YPushManager.deviceToken = deviceToken
                // The callback passes only the action string, so the receiver must read the token
                // back through getDeviceToken.
                receive(DEVICE_TOKEN_ACTION)
            }

            override fun onFailure(code: String, message: String) {
                // A failure is only logged, and no retry is made here.
                XLog.d("友盟注册失败:$code $message", LogTag.APP)
            }
        })
    }

    override fun setBadgeNum(num: Int, context: Context?) {
        if (context == null) return
        XLog.d("友盟设置角标:$num", LogTag.OTHER)
        // && short-circuits: if the first provider call succeeds, the second is skipped. Only when
        // both fail are the broadcast and the last provider both tried.
        if (!setHuaWeiBadgeNum(context, num) && !setHiHonorBadgeNum(context, num)) {
            setViVOBadgeNumber(context, num)
            setOPPOBadgeNumber(context, num)
        }
    }

    companion object {
        const val DEVICE_TOKEN_ACTION = "com.winnning.mmcp.message.action.DEVICE_TOKEN_ACTION"
    }
}
