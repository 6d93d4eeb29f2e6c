/*
 * Helpers that turn JSON, files and query strings into OkHttp request bodies or URL parameters,
 * and that normalize schemes, slashes, size checks and log text. Most string helpers map a null
 * receiver to an empty result. The @JvmName pairs give Java callers distinct static names where
 * two declarations would otherwise compile to the same JVM signature.
 */
package com.tortalix.libmmcpapi.api.util

import android.os.Build
import com.google.gson.Gson
import com.tortalix.libbase.base.Tuple2
import com.tortalix.libbase.base.util.libBaseIsDebug
import com.tortalix.libbase.base.util.urlDecode
import java.io.File
import java.net.URLEncoder
import java.nio.charset.Charset
import okhttp3.FormBody
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import com.tortalix.libbase.base.util.parseJson

val xbaseGson = Gson()
val libMMCPApiIsDebug=libBaseIsDebug

@JvmName("libMMCPApiIsDebugOf")
fun getLibMMCPApiIsDebug() = libMMCPApiIsDebug

@JvmName("xbaseGsonOf")
fun getXbaseGson() = xbaseGson

/**
 * The media type is JSON with the UTF-8 charset, and toRequestBody encodes the string as UTF-8.
 */
fun jsonToRequestBody(json: String): RequestBody {
    return json.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
}

@JvmName("jsonToRequestBodyOf")
fun String.jsonToRequestBody(): RequestBody = jsonToRequestBody(this)

@JvmName("fileToMultipartBodyOf")
fun Map<String, File>.fileToMultipartBody(params: Map<String, String>? = null): MultipartBody = fileToMultipartBody(this, params)

/**
 * Text params are added before files. Each file part uses the map key as its field name and the
 * file name as its filename, and sets no content type.
 */
fun fileToMultipartBody(files: Map<String, File>, params: Map<String, String>? = null): MultipartBody {
    val multipartBody = MultipartBody.Builder().setType(MultipartBody.FORM)
    params?.let {
        it.forEach {
            multipartBody.addFormDataPart(it.key, it.value)
        }
    }
    files.keys.forEach { key ->
        val file = files[key]
        file?.let {
            multipartBody.addFormDataPart(
                key,
                file.name,
                file.asRequestBody()
            )
        }
    }
    return multipartBody.build()
}

/**
 * Example: {"a":"x","b":2,"c":[1]} becomes a=x&b=2&c=[1]. Strings lose their quotes,
 * non-primitives print as JSON text, and nothing is URL-encoded.
 */
fun String?.jsonToUrlParams(): String {
    return if (this.isNullOrEmpty() || this == "{}")
        ""
    else {
        val jsonElement = try {
            this.urlDecode().parseJson()
        } catch (e: Exception) {
            // Input that fails to decode or parse is returned unchanged.
            return this
        }
        StringBuilder().let {
            val jsonObject = jsonElement.asJsonObject
            jsonObject.keySet().forEach { key ->
                val value = jsonObject.get(key)
                it.append(
                    "&${key}=${
                        when {
                            !value.isJsonPrimitive -> value
                            value.asJsonPrimitive.isString -> value.asString
                            value.asJsonPrimitive.isBoolean -> value.asBoolean
                            value.asJsonPrimitive.isNumber -> value.asNumber
                            else -> value
                        }
                    }"
                )
            }
            // Drops the "&" that was added before the first pair.
            it.toString().substring(1)
        }
    }
}

fun String?.urlToFormBody(): Tuple2<String, FormBody> {
    var baseStr = this ?: return Tuple2("", FormBody.Builder().build())
    // Only the text between the first and second "?" is read as the query; anything after a second
    // "?" is dropped.
    val paramStr = baseStr.split("?")
    val params = HashMap<String, String>()
    paramStr.getOrNull(1)?.run {
        split("&").forEach {
            val param = it.split("=")
            // "a=b=c" yields a -> b, a bare "a" yields a -> "", and a repeated key keeps its last
            // value.
            params[param[0]] = if (1 < param.size) param[1] else ""
        }
    }
    baseStr = paramStr.first()
    val formBody = FormBody.Builder()
    // Keys are added in sorted order, so "h/p?b=2&a=1" gives ("h/p", a=1 then b=2).
    params.keys.sorted().forEach {
        formBody.add(it, params[it] ?: "")
    }
    return Tuple2(baseStr, formBody.build())
}

fun String?.urlEncode(): String {
    return if (this == null) {
        ""
    } else {
        // The Charset overload exists only from API 33; older versions use the single-argument
        // form, which uses the platform default encoding.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            URLEncoder.encode(this, Charset.defaultCharset())
        } else {
            URLEncoder.encode(this)
        }
    }
}

fun String?.normalizeWebSocketUrl(): String {
    // Replaces every occurrence in the string, not just a leading scheme.
    return this?.replace("ws://", "http://")?.replace("wss://", "https://") ?: ""
}

fun String?.toWebSocketUrl(): String {
    return this?.replace("http://", "ws://")?.replace("https://", "wss://") ?: ""
}

/**
 * 大数据传输限制相关的常量配置
 */
// 最大传输大小：60MB
const val MAX_TRANSMISSION_SIZE = 60_000_000

// 大数据警告阈值：50MB
const val BIG_DATA_THRESHOLD = 50_000_000

/**
 * 检测大数据扩展函数
 *
 * @return 是否为大数据（内容长度超过50MB）
 */
@JvmName("isBigDataOf")
fun isBigData(s: String?): Boolean = s.isBigData()

@JvmName("isMemoryOutBigDataOf")
fun isMemoryOutBigData(s: String?): Boolean = s.isMemoryOutBigData()

/**
 * Compares the character count, not bytes, against 50,000,000.
 */
fun String?.isBigData(): Boolean {
    return this != null && this.length > BIG_DATA_THRESHOLD
}

/**
 * 内存溢出风险大数据扩展函数
 *
 * 检测内容是否过大，可能导致内存溢出
 * @return 是否过大（大于60MB）
 */
fun String?.isMemoryOutBigData(): Boolean {
    return this != null && this.length > MAX_TRANSMISSION_SIZE
}

/**
 * 截断日志内容
 *
 * @param maxLength 最大保留长度（字符数），默认8192
 * @param label 标签，用于截断后描述内容，默认"内容"
 * @return 截断后的字符串，或空字符串（如果原内容为null）
 */
fun String?.truncateLogContent(maxLength: Int = 8192, label: String = "内容"): String {
    if (this == null) return ""
    return if (this.length > maxLength) {
        // Example: 10000 characters with the default limit keep the first 8192 and append a note
        // giving 10000 / 1024 = 9 KB.
        this.take(maxLength) + "...($label 过大，已截断，总大小:${this.length / 1024}KB)"
    } else {
        this
    }
}

/**
 * @desc 末尾保留一个"/" eg:http://127.0.0.1:8000/xbase/ （末尾有则无操作，无则增加）
 */
fun String?.keepEndSlash(): String {
    return this?.let { if (it.endsWith("/")) it else "$it/" } ?: ""
}

/**
 * @desc 末尾不带"/" eg:http://127.0.0.1:8000/xbase （末尾有则去掉，无则无操作）
 */
fun String?.removeEndSlash(): String {
    // Removes only one trailing slash, so "a//" becomes "a/".
    return this?.let { if (it.endsWith("/")) it.substring(0, it.length - 1) else it } ?: ""
}

/**
 * @desc 前缀必须带"/" eg: /url （无则加上，有则无操作）
 */
fun String?.keepPrefixSlash(): String {
    // An empty string becomes "/".
    return this?.let { if (it.startsWith("/")) it else "/$it" } ?: ""
}
