/*
 * Helpers for push messages: message text rendered as HTML, opening the message page in the
 * browser activity, and setting the app icon badge. Two badge setters call launcher content
 * providers and report success. One sends a broadcast, and one calls a provider without a result.
 * Extras that name the launcher activity are taken from the package's launch intent.
 */
package com.tortalix.libpush.push.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.text.Spanned
import com.tortalix.libbase.base.route.buildIntent

/**
 * 消息内容按html显示
 */
fun String.toHtml(): Spanned = Html.fromHtml(this, Html.FROM_HTML_MODE_LEGACY)

/**
 * 打开消息中心
 */
fun Context.jumpAppMessage() {
    // NEW_TASK lets this start from a non-activity context, such as a push receiver. CLEAR_TOP
    // clears the activities above an existing instance of the browser activity.
    startActivity(
        buildIntent(
            "com.tortalix.libjsbridge.BrowserActivity", "/html/components/message.html",
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        )
    )
}

/**
 * Null when the package has no launch intent or the intent names no component.
 */
private fun Context.launcherClassName(): String? =
    packageManager.getLaunchIntentForPackage(packageName)?.component?.className

/**
 * Asks a launcher's badge provider; false when the launcher is not there or refuses.
 */
private fun Context.callBadgeProvider(uri: String, method: String, extras: Bundle): Boolean = try {
    contentResolver.call(Uri.parse(uri), method, null, extras)
    // Success means only that the call did not throw; the Bundle the provider returns is ignored.
    true
} catch (e: Exception) {
    false
}

private fun Context.launcherBadgeExtras(num: Int) = Bundle().apply {
    putString("package", packageName)
    putString("class", launcherClassName())
    putInt("badgenumber", num)
}

fun setHuaWeiBadgeNum(context: Context, num: Int): Boolean =
    context.callBadgeProvider("content://com.huawei.android.launcher.settings/badge/", "change_badge", context.launcherBadgeExtras(num))

fun setHiHonorBadgeNum(context: Context, num: Int): Boolean =
    context.callBadgeProvider("content://com.hihonor.android.launcher.settings/badge/", "change_badge", context.launcherBadgeExtras(num))

/**
 * A broadcast gives no result, so this setter cannot report success.
 */
fun setViVOBadgeNumber(context: Context, num: Int) {
    context.sendBroadcast(Intent("launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM").apply {
        putExtra("packageName", context.packageName)
        putExtra("className", context.launcherClassName())
        putExtra("notificationNum", num)
    })
}

fun setOPPOBadgeNumber(context: Context, num: Int) {
    // Any failure is swallowed and the result is discarded.
    context.callBadgeProvider("content://com.android.badge/badge", "setAppBadgeCount", Bundle().apply { putInt("app_badge_count", num) })
}
