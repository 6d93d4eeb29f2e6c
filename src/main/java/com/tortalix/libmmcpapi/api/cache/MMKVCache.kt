/*
 * Stores strings in the default MMKV instance, with network entries keyed by an MD5 digest of URL
 * plus body. The init block calls MMKV.initialize before the lazy instance is first used, as MMKV
 * requires.
 */
package com.tortalix.libmmcpapi.api.cache

import com.tencent.mmkv.MMKV
import com.tortalix.libbase.base.util.DeviceUtil
import com.tortalix.libbase.base.util.EncryptUtil
import com.tortalix.libbase.base.util.nullTOEmpty

object MMKVCache {
    init {
        MMKV.initialize(DeviceUtil.getApplication())
    }

    private val mmkv by lazy {
        getDefaultInstance()
    }

    private fun getDefaultInstance(): MMKV {
        return MMKV.defaultMMKV()
    }


    fun cacheKey(url: String, body: String): String {
        // URL and body are joined with no separator before hashing.
        return EncryptUtil.md5Str((url + body))
    }

    fun getNetCache(url: String, body: String): String {
        return getStringValue(cacheKey(url, body))
    }


    fun getStringValue(key: String): String {
        // An absent key returns the string "404", not an empty string.
        return mmkv.getString(key, "404").nullTOEmpty()
    }


    fun putString(key: String, value: String,expireSecond:Int? = null) {
        if (expireSecond != null) {
             mmkv.putString(key, value, expireSecond)

        }else{
             mmkv.putString(key, value)
        }

    }


}
