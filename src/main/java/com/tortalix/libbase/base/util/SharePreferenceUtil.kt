/*
 * Writes values through toString into a single private preferences file named after the package
 * and opened lazily on first use; TimeUtil reads the same file.
 */
package com.tortalix.libbase.base.util

import android.content.Context
import android.content.SharedPreferences

/**
 * 配置存储: 值一律存为字符串, randomKey 不为空时以它 AES 加密
 */
object SharePreferenceUtil {
    var randomKey: String = ""

    val preferences: SharedPreferences by lazy {
        DeviceUtil.getApplication().getSharedPreferences(DeviceUtil.getPackageName(), Context.MODE_PRIVATE)
    }

    private fun encode(value: Any): String =
        if (randomKey.isNotEmpty()) EncryptUtil.encryptAES(value.toString(), randomKey).nullTOEmpty() else value.toString()

    fun putSync(key: String, value: Any) {
        // commit blocks until written; putAsync's apply returns at once.
        preferences.edit().putString(key, encode(value)).commit()
    }

    fun putAsync(key: String, value: Any) {
        preferences.edit().putString(key, encode(value)).apply()
    }

    fun clear(vararg keys: String) = clear(keys.toList())

    fun clear(keys: Collection<String>) {
        // One edit removes all keys; absent keys are ignored.
        preferences.edit().apply { keys.forEach { remove(it) } }.apply()
    }

    fun isHasKey(key: String): Boolean = preferences.contains(key)
}
