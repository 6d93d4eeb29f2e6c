/*
 * Collects log lines in memory per LogTag and can also append them to a file. Every public d and e
 * overload leads into the synchronized appendRecord. That method timestamps the text and drops it
 * unless debug mode or recording is on. It then stores the text under its tag's list and writes it
 * to the file if initLogFile set one. Recording is switched on through initLog, either from an
 * argument or from a possibly encrypted preference. getList returns a tag's messages newest first,
 * and clearLog empties every list.
 */
package com.tortalix.libbase.base.log

import android.content.Context
import com.tortalix.libbase.base.util.DateRegex
import com.tortalix.libbase.base.util.EncryptUtil
import com.tortalix.libbase.base.util.SharePreferenceUtil
import com.tortalix.libbase.base.util.libBaseIsDebug
import com.tortalix.libbase.base.util.nullTOEmpty
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

/**
 * 全局日志
 */
object XLog {

    /**
     * The formatter is shared, so it is only used inside the synchronized appendRecord.
     */
    private val dateFormat: SimpleDateFormat = SimpleDateFormat(DateRegex.dateRegex3.value, Locale.CHINA)

    /**
     * When null, nothing is written to disk; either initLogFile overload sets it.
     */
    private var file: File? = null

    // 初始化map
    private val logMap = ConcurrentHashMap<String, ArrayList<LogBean>>().apply {
        // One list per tag is created up front, so a lookup by a tag's value always finds a list;
        // the lists are filled only inside appendRecord.
        enumValues<LogTag>().forEach {
            this[it.value] = ArrayList()
        }
    }

    private var isDebug: Boolean = libBaseIsDebug

    // 日志记录
    private var isLogRecord: Boolean = false

    val isLog: Boolean
        get() = isLogRecord

    /**
     * saveOtherToMemory:OTHER 的日志是否保存到 logMap
     */
    private var saveOtherToMemory = false

    fun isSaveOtherToMemory(): Boolean {
        return saveOtherToMemory
    }

    fun setSaveOtherToMemory(save: Boolean) {
        saveOtherToMemory = save
    }

    /**
     * 获取日志文件状态
     */
    fun isLogToFile(): Boolean {
        return file != null
    }


    /**
     *  清除日志
     */
    fun clearLog() {
        // Empties the lists but keeps the keys, so later records still find a list for their tag.
        logMap.keys.forEach {
            logMap[it]?.clear()
        }
    }

    /**
     *   错误日志
     */
    fun e(tag: String, message: String, e: Exception? = null) {
        // A null exception still shows in the text, giving "tag:message:null".
        val msg = "$tag:$message:${e?.message}"
        d(msg, LogTag.OTHER)
    }

    /**
     * 获取日志集合
     */
    fun getList(key: LogTag): List<String> {
        // Lists are appended in time order, so reversing them puts the newest message first.
        return logMap[key.value]?.map { it.message }?.reversed() ?: emptyList()
    }

    /**
     * 初始化记录
     * @param isLog 是否记录
     */
    fun initLog(isLog: Boolean? = null) {
        // 只有在参数为 null 时,才从 SharedPreferences 读取用户设置
        val log = isLog ?: run {
            // Only the exact strings "true" or "false" are accepted; an empty or any other value
            // leaves recording off.
            var enc = SharePreferenceUtil.preferences.getString("IS_LOG", "").nullTOEmpty()
            if (SharePreferenceUtil.randomKey.isNotEmpty()) {
                enc = EncryptUtil.decryptStringAES(enc, SharePreferenceUtil.randomKey).nullTOEmpty()
            }
            if (enc.isEmpty()) false else enc.toBooleanStrictOrNull() ?: false
        }

        isLogRecord = log
        // This line is itself kept only if recording is now on or debug mode is set.
        d("初始化日志记录:$log", LogTag.APP)
    }

    /**
     * 初始化日志文件
     */
    fun initLogFile(mFile: File?) {
        file = mFile
    }

    /**
     *  打印输出日志
     */
    fun d(tag: String, message: String) {
        d("$tag:$message", LogTag.OTHER)
    }

    fun e(message: String, e: Exception?) {
        d("$message:${e?.message}", LogTag.OTHER)
    }

    /**
     * 初始日志文件
     * @param fileName 文件名（带后缀）
     */
    fun initLogFile(context: Context, fileName: String) {
        //先获得外部缓存目录
        val dir = File(context.externalCacheDir, "log")
        if (!dir.exists()) {
            //如果不存在则创建此文件夹
            dir.mkdirs()
        }
        val file = File(dir, fileName)
        // Any existing file is deleted first so each initialisation starts with an empty log; if
        // creation fails, the file reference is cleared and file output stays off.
        if (file.exists()) {
            //如果文件已存在,先删除
            file.delete()
        }

        try {
            file.createNewFile()
            this.file = file
        } catch (e: Exception) {
            this.file = null
        }

    }

    /**
     * 添加记录
     */
    @JvmStatic
    @JvmOverloads
    fun d(message: String, mTag: LogTag, key: String = "") {
        // Every public overload ends here, with the fixed source name "XLog".
        appendRecord(message, mTag.value, "XLog", key)
    }

    fun e(message: String, mTag: LogTag) {
        d(message, mTag)
    }

    @Synchronized
    private fun appendRecord(message: String, mTag: String, string: String, key: String) {
        // The timestamp and truncation are done before the enable check, so a disabled logger
        // still formats each message.
        val time = dateFormat.format(System.currentTimeMillis())
        val tag = if (mTag.isEmpty()) "EmptyTag" else mTag
        // 单条日志最长截取 50000 长度
        val dealText = if (message.length > 50000) {
            message.substring(0..50000)
        } else message
        val logText = "$time ${tag}日志:\n $dealText"
        // 非调试且未开启日志记录时不保存
        if (!isDebug && !isLogRecord) {
            return
        }

        // 储存到内存map
        LogTag.entries.forEach {
            // 未开启 OTHER 保存时跳过 OTHER 日志,防止占用内存
            if (!saveOtherToMemory && it == LogTag.OTHER) {
                return@forEach
            }

            // Only the tag that matches the record's own tag does any work, so each record lands
            // in at most one list.
            if (mTag != it.value) {
                return@forEach
            }

            // Keyed records pair a request with its response. d("req", APP, "k1") adds an entry
            // with key k1. The next d("resp", APP, "k1") appends its text to that entry under a
            // separator and blanks the key. A third k1 record then starts a new entry.
            if (key.isNotEmpty()) {
                // 传了 key 时,查找同 key 的最后一条记录
                val lastEntry = logMap[mTag]?.findLast { it.key == key }
                if (lastEntry != null) {
                    // 清空 key,合并后不再被匹配
                    lastEntry.key = ""
                    lastEntry.message = "${lastEntry.message}\n\n=====数据响应======\n\n${logText}"
                } else {
                    logMap[mTag]?.add(LogBean(key, logText))
                }
            } else {
                logMap[mTag]?.add(LogBean(key, logText))
            }

            val listDebug = logMap[mTag]
            // A list that grows past 30000 entries is emptied as a whole instead of being trimmed.
            if ((listDebug?.size ?: 0) > 30000) {
                logMap[mTag]?.clear()
                LogTag.APP.value
            }
        }

        // The file gets every record that passed the enable check, including OTHER records kept
        // out of memory.
        file?.appendText(logText + "\n")

    }

    // 日志
    data class LogBean(var key: String, var message: String)


}
