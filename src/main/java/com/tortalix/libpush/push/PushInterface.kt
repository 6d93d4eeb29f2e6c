/*
 * Contract every push back end implements: device token and registration ID lookup, setup with a
 * string message callback, and badge counts. Its only default method, requestPermission, reports
 * through callBack whether notifications are allowed. Below Android 13 it only reads the current
 * notification setting. On 13 and later it builds an explanation dialog with showPermissionTip and
 * shows it only when checkPermission returns false.
 */
package com.tortalix.libpush.push

import android.Manifest
import android.app.Application
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationManagerCompat
import com.tortalix.libbase.base.BaseActivity
import com.tortalix.libbase.base.view.ToastManager

interface PushInterface {

    fun getDeviceToken(): String?

    fun init(application: Application,
             isFree: Boolean = true,
             appKey: String = "",
             secretKey: String = "",
             websocketUrl: String?,
             receive: (String) -> Unit)


    fun getRegistrationID(context: Context): String?

    fun setBadgeNum(num: Int, context: Context?)

    /**
     * 检查通知权限
     */
    fun requestPermission(
        activity: BaseActivity<*>,
        isShowTip: Boolean = true,
        callBack: (Boolean) -> Unit,
    ) {
        // POST_NOTIFICATIONS is a runtime permission only from TIRAMISU on, so earlier versions
        // need no request and the manager's enabled flag is the whole answer.
        when {
            // 检查通知权限
            Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU -> {
                val manager = NotificationManagerCompat.from(activity)
                if (!manager.areNotificationsEnabled()) {
                    callBack(false)
                } else {
                    callBack(true)
                }
            }
            else -> {
                // 显示提醒框后再申请权限
                with(ToastManager) { activity.showPermissionTip(
                    "通知权限说明",
                    "主要用于开会置于后台，和接收通知消息等功能需要使用") { val dialog = this
                    val msg = "请授予通知权限，否则推送以及会议部分功能无法使用"
                    // dialog is the tip built by showPermissionTip, and the caller's callBack is
                    // reached only from inside that builder lambda. The lambda handed to
                    // checkPermission gets a map of permission to granted flag.
                    when {
                        // 检查通知权限 Manifest.permission.POST_NOTIFICATIONS
                        !activity.checkPermission(arrayOf(Manifest.permission.POST_NOTIFICATIONS)) {
                            dialog.dismiss()
                            // Any single false entry counts as a refusal, even if other entries
                            // are true.
                            if (it.values.contains(false)) {
                                // 用户未同意授权
                                callBack(false)
                                // callBack(false) has already run, so the caller learns of the
                                // refusal whether or not the warning toast is shown.
                                if (isShowTip) {
                                    ToastManager.showToast(activity,
                                        msg,
                                        ToastManager.ToastType.WARN,
                                        false) {
                                        dialog.dismiss()
                                    }
                                } else {
                                    dialog.dismiss()
                                }
                            } else {
                                dialog.dismiss()
                                callBack(true)
                            }
                        } -> {
                            // 需要申请权限，如果同意则在回调中执行关闭弹框
                            dialog.show()
                        }
                        else -> {
                            // Reached when checkPermission returns true, so the dialog is built
                            // but never shown.
                            callBack(true)
                        }
                    }
                } }
            }
        }
    }


}
