/*
 * Collects top-level helpers for Gson-based JSON, null and URL strings, DateRegex date conversion,
 * View size, visibility and touch area, and copying Uri content or zip entries into files. Several
 * extensions have a plain twin for Java callers, renamed with JvmName because both would compile
 * to the same static method.
 */
package com.tortalix.libbase.base.util

import android.content.Context
import android.graphics.Rect
import android.net.Uri
import android.provider.OpenableColumns
import android.util.Size
import android.view.TouchDelegate
import android.view.View
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import java.io.File
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.zip.ZipFile

// release 构建
val libBaseIsDebug: Boolean = false

@JvmName("libBaseIsDebugOf")
fun getLibBaseIsDebug() = libBaseIsDebug

val utilGson = Gson()

/** null 时为 default */
fun String?.nullTOEmpty(default: String = ""): String = this ?: default

/** null 时为 default; a String receiver on the form above keeps a call inside a class from taking `this` for its value. */
@JvmName("nullTOEmptyOf")
fun nullTOEmpty(value: Any?, default: String = ""): String = value?.toString() ?: default

fun Any?.toJson(): String = utilGson.toJson(this)

@JvmName("toJsonOf")
fun toJson(value: Any?): String = value.toJson()

fun String.parseJson(): JsonElement = JsonParser.parseString(this)

/** 字符串按 json 解析, 其它对象按 Gson 转换; 不是 json 对象时为空对象 */
fun Any?.toJsonObject(): JsonObject = try {
    // The text {"a":1} gives an object; the text [1], a null receiver or malformed text give an
    // empty object.
    val element = if (this is String) parseJson() else utilGson.toJsonTree(this)
    if (element.isJsonObject) element.asJsonObject else JsonObject()
} catch (e: Exception) {
    JsonObject()
}

@JvmName("toJsonObjectOf")
fun toJsonObject(value: Any?): JsonObject = value.toJsonObject()

/**
 * The anonymous TypeToken keeps T's type arguments, so List<User> works; malformed text is not
 * caught here.
 */
inline fun <reified T> String?.toObject(): T? = if (this == null) null else utilGson.fromJson(this, object : TypeToken<T>() {}.type)

private fun JsonObject.primitive(key: String) = get(key)?.takeIf { it.isJsonPrimitive }?.asJsonPrimitive

fun JsonObject?.getStringOrNull(key: String): String? = this?.primitive(key)?.asString

@JvmName("getStringOrNullOf")
fun getStringOrNull(json: JsonObject?, key: String): String? = json.getStringOrNull(key)

fun JsonObject?.getStringOrDefault(key: String, default: String = ""): String = getStringOrNull(key) ?: default

/**
 * Takes a boolean or exactly the text true or false; TRUE or 1 give null.
 */
fun JsonObject?.getBooleanOrNull(key: String): Boolean? = this?.primitive(key)?.let { if (it.isBoolean) it.asBoolean else it.asString.toBooleanStrictOrNull() }

/**
 * Numbers and numeric text work, so "12" gives 12, while "abc" gives default.
 */
fun JsonObject?.getIntOrDefault(key: String, default: Int = 0): Int = this?.primitive(key)?.let { if (it.isNumber) it.asInt else it.asString.toIntOrNull() } ?: default

fun JsonObject?.getDoubleOrNull(key: String): Double? = this?.primitive(key)?.let { if (it.isNumber) it.asDouble else it.asString.toDoubleOrNull() }

fun JsonObject?.getJsonObjectOrNull(key: String): JsonObject? = this?.get(key)?.takeIf { it.isJsonObject }?.asJsonObject

/** 格式化 json 文本 */
fun String.jsonFormat(): String = GsonBuilder().setPrettyPrinting().create().toJson(parseJson())

/**
 * A null value decodes as empty; + becomes a space, and a malformed % sequence throws
 * IllegalArgumentException.
 */
fun String?.urlDecode(): String = URLDecoder.decode(this.nullTOEmpty(), "UTF-8")

@JvmName("urlDecodeOf")
fun urlDecode(value: String?): String = value.urlDecode()

/**
 * Builds a new SimpleDateFormat per call, so threads share no formatter; the default time zone
 * applies.
 */
fun dateToString(time: Long, regex: DateRegex): String = SimpleDateFormat(regex.value, Locale.CHINA).format(time)

@JvmName("longDateToString")
fun Long.dateToString(regex: DateRegex): String = dateToString(this, regex)

fun String.dateToLong(regex: DateRegex): Long = SimpleDateFormat(regex.value, Locale.CHINA).parse(this)?.time ?: 0L

/** 换行后接上文本 */
fun lineBreaks(text: String): String = "\n$text"

/**
 * Exactly 11 digits starting with 1: 12345678901 matches, while a +86 prefix or a space fails.
 */
fun String?.isPhoneNumber(): Boolean = this != null && Regex("^1\\d{10}$").matches(this)

fun isInterfaceImplemented(clazz: Class<*>, interfaceClass: Class<*>): Boolean = interfaceClass.isAssignableFrom(clazz)

fun View.changeSize(size: Size) {
    // Does nothing when the view has no layout params yet; reassigning them requests a new layout.
    layoutParams = layoutParams?.apply {
        width = size.width
        height = size.height
    }
}

fun View.setVisible(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}

@JvmName("setVisibleOf")
fun setVisible(view: View, visible: Boolean) = view.setVisible(visible)

/** 四周扩大点击区域 px */
fun View.expandClickView(px: Int) {
    val parent = parent as? View ?: return
    // Posted so the hit rectangle is read after layout. A 100x40 view at (10,10) with px 20 gets
    // (-10,-10) to (130,70), and a later call on a sibling replaces the parent's delegate.
    parent.post {
        val rect = Rect()
        getHitRect(rect)
        rect.inset(-px, -px)
        parent.touchDelegate = TouchDelegate(rect, this)
    }
}

/** content uri 复制为缓存目录中的文件 */
fun Uri.toFileApiQ(context: Context): File? {
    if (scheme == "file") return path?.let { File(it) }
    val name = context.contentResolver.query(this, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
        if (it.moveToFirst()) it.getString(0) else null
    } ?: "${System.currentTimeMillis()}"
    // File(name).name drops folders in the display name, so a/b.jpg becomes b.jpg; a cached file
    // of that name is overwritten.
    val file = File(context.cacheDir, File(name).name)
    context.contentResolver.openInputStream(this)?.use { input -> file.outputStream().use { input.copyTo(it) } } ?: return null
    return file
}

/** 解压到目录, 成功返回 true */
fun unZip(file: File, dir: String): Boolean = try {
    val target = File(dir).canonicalFile
    ZipFile(file).use { zip ->
        zip.entries().asSequence().forEach { entry ->
            val out = File(target, entry.name).canonicalFile
            // Paths are compared after canonicalising, so an entry such as ../x that resolves
            // outside target is skipped; the separator keeps a sibling such as outX from passing
            // as inside out.
            if (!out.path.startsWith(target.path + File.separator)) return@forEach
            if (entry.isDirectory) out.mkdirs()
            else {
                out.parentFile?.mkdirs()
                zip.getInputStream(entry).use { input -> out.outputStream().use { input.copyTo(it) } }
            }
        }
    }
    true
} catch (e: Exception) {
    // Any exception gives false, leaving files already extracted in place.
    false
}
