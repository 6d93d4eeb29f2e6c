package com.tortalix.libpush.push.util

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException

object GsonUtil {
    private val gson = Gson()

    /**
     * Null for null input or text that is not JSON of that shape.
     */
    fun <T> stringToObject(json: String?, clazz: Class<T>): T? = try {
        gson.fromJson(json, clazz)
    } catch (e: JsonSyntaxException) {
        null
    }
}
