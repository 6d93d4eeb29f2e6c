/*
 * Reads the offset through SharePreferenceUtil's file and key.
 */
package com.tortalix.libbase.base.util

/**
 * 服务器时间: 本机时间加上登录时记下的服务器时间差(SERVICE_TIME_DIFFER, 毫秒)
 */
object TimeUtil {
    fun getServiceTimeMillis(): Long {
        var differ = SharePreferenceUtil.preferences.getString("SERVICE_TIME_DIFFER", "").nullTOEmpty()
        if (SharePreferenceUtil.randomKey.isNotEmpty()) {
            differ = EncryptUtil.decryptStringAES(differ, SharePreferenceUtil.randomKey).nullTOEmpty()
        }
        // A missing or non-numeric offset counts as 0; -1500 puts the result 1.5 seconds behind
        // the local clock.
        return System.currentTimeMillis() + (differ.toLongOrNull() ?: 0L)
    }

    @get:JvmName("serviceTimeMillis")
    val serviceTimeMillis: Long get() = getServiceTimeMillis()
}
