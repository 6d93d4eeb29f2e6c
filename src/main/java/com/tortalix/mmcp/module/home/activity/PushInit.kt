/*
 * Sets up push with the application, the push-free flag, two fixed key strings and the work-info
 * websocket URL, then hands each pushed string to onPushMessage.
 */
package com.tortalix.mmcp.module.home.activity

import com.tortalix.libbase.base.log.LogTag
import com.tortalix.libbase.base.log.XLog
import com.tortalix.libpush.push.PushManager

internal fun MainScreenActivity<*>.initPush() {
    // The URL is null if any link of the workInfo chain is null.
    PushManager.init(application, commonViewModel.isPushFree(), "UMENG_APP_KEY_PLACEHOLDER", "UMENG_MESSAGE_SECRET_PLACEHOLDER", commonViewModel.repository.workInfo?.data?.properties?.websocketUrl) {
        onPushMessage(it)
    }
}

private fun MainScreenActivity<*>.onPushMessage(data: String) {
    // The device-token action binds both push IDs, and any other data reloads unread messages.
    when (data) {
        "com.winnning.mmcp.message.action.DEVICE_TOKEN_ACTION" -> {
            val registrationID = PushManager.getRegistrationID(this)
            // Each ID is bound on its own, and only when it is non-null.
            registrationID?.let {
                mainViewModel.bindJGRegistrationId(it)
            }
            val deviceToken = PushManager.getDeviceToken()
            deviceToken?.let {
                XLog.d("友盟初始化设备token成功", LogTag.APP)
                mainViewModel.bindYMDeviceToken(it)
            }
        }
        else -> {
            mainViewModel.getUnReadMessageList()
        }
    }

}
