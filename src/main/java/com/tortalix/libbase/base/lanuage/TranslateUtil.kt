/*
 * Translates UI strings into the language code stored in shared preferences, and checks and stores
 * that code. The stored value is decrypted first when a random key is set. An empty value means
 * the main language zh_CN, for which text is returned unchanged. One translator is cached per
 * language code. The extension functions and their JvmName wrappers let Kotlin and Java callers
 * send String, CharSequence and TextView text through the same path.
 */
package com.tortalix.libbase.base.lanuage

import android.text.Spanned
import android.text.TextUtils
import android.widget.TextView
import com.tortalix.libbase.base.log.LogTag
import com.tortalix.libbase.base.log.XLog
import com.tortalix.libbase.base.util.EncryptUtil
import com.tortalix.libbase.base.util.SharePreferenceUtil
import com.tortalix.libbase.base.util.nullTOEmpty

/**
 * 多语言转换工具类
 */
object TranslateUtil {

    /**
     * Lazily filled cache holding one translator per language code. It is guarded by its own
     * monitor in getTranslateResource, so two threads asking for the same new code at once build
     * only one translator.
     */
    private val helpers = linkedMapOf<String, TranslateHelper>()

    /**
     * Master switch checked on every translation; when false, text passes through untouched. It is
     * volatile so a change made on one thread is seen by threads that are translating.
     */
    @Volatile
    var isLanguageEnabled = false

    /**
     * The explicit JVM names stop these accessors from clashing with the getter and setter
     * generated for the property.
     */
    @JvmName("isLanguageEnabledOf")
    fun isLanguageEnabled() = isLanguageEnabled

    @JvmName("setLanguageEnabledOf")
    fun setLanguageEnabled(enabled: Boolean) {
        isLanguageEnabled = enabled
    }

    /**
     * 数据翻译是否处理
     */
    @Volatile
    var isDataTranslateEnabled = false
        private set

    /**
     * Same JVM-name reasoning as above; the property itself can only be set inside this object.
     */
    @JvmName("isDataTranslateEnabledOf")
    fun isDataTranslateEnabled() = isDataTranslateEnabled

    // 语言码白名单:字母数字下划线短横线,覆盖 zh_CN / en_US / pt_BR / zh-Hant-HK / i-klingon 等常见合法语言码
    private val LANGUAGE_CODE_REGEX = Regex("[A-Za-z0-9_-]+")

    /**
     * 获取当前语言翻译器资源并翻译一句文案。
     */
    private fun getTranslateResource(text: String): String {
        // Translation is skipped entirely while disabled, before any preference is read.
        if (!isLanguageEnabled) {
            return text
        }
        // The preference is read again on every call, so a code written by switchLanguageCode is
        // used from the next translation on.
        var language = SharePreferenceUtil.preferences.getString("language", "").nullTOEmpty()
        // 设置了随机密钥时,存储值为加密内容
        if (SharePreferenceUtil.randomKey.isNotEmpty()) {
            language = EncryptUtil.decryptStringAES(language, SharePreferenceUtil.randomKey).nullTOEmpty()
        }
        // Blank means the main language: switchLanguageCode stores an empty string for zh_CN, so
        // no translator is needed.
        if (language.isBlank()) {
            return text
        }
        val translateHelper = synchronized(helpers) {
            helpers.getOrPut(language) {
                TranslateHelper(language)
            }
        }
        return translateHelper.translate(text)
    }


    /**
     * 获取当前语言码
     */
    fun currentLanguageCode(): String {
        // Same read-and-decrypt steps as getTranslateResource, but the result is trimmed and
        // checked because it is handed back to callers.
        var raw = SharePreferenceUtil.preferences.getString("language", "").nullTOEmpty()
        if (SharePreferenceUtil.randomKey.isNotEmpty()) {
            raw = EncryptUtil.decryptStringAES(raw, SharePreferenceUtil.randomKey).nullTOEmpty()
        }
        val sanitized = raw.trim()
        // Empty maps back to zh_CN, undoing the empty value that switchLanguageCode writes for it;
        // e.g. stored "" gives "zh_CN", and stored " pt_BR " gives "pt_BR".
        if (sanitized.isEmpty()) return "zh_CN"
        // A code with characters outside the whitelist, such as one containing a space, is logged
        // as hex bytes and replaced by zh_CN instead of being returned.
        if (!LANGUAGE_CODE_REGEX.matches(sanitized)) {
            // 非法字符:以原始字节十六进制记录日志
            val hex = sanitized.toByteArray().joinToString(" ") { "%02x".format(it) }
            XLog.e("currentLanguageCode 语言码含非法字符，回退主语言，原始字节=$hex", LogTag.APP)
            return "zh_CN"
        }
        return sanitized
    }


    /**
     * 转换服务器数据
     */
    fun TextView.setServerDataText(text: CharSequence?, isServerData: Boolean) {
        // The server-data flag is applied before the text, so it is already set when the new text
        // reaches the view; other TextViews just get the text.
        if (this is CustomTextView) {
            this.setServerData(isServerData)
        }
        this.text = text
    }

    /**
     * 切换新语言码。
     */
    fun switchLanguageCode(languageCode: String) {
        // An empty code passes the check and is stored as empty, the same as choosing zh_CN; e.g.
        // " en_US " stores "en_US", "zh_CN" stores "", and "en US" is rejected with nothing
        // written.
        val trimmed = languageCode.trim()
        if (trimmed.isNotEmpty() && !LANGUAGE_CODE_REGEX.matches(trimmed)) {
            // 非法语言码:拒绝写入
            val hex = trimmed.toByteArray().joinToString(" ") { "%02x".format(it) }
            XLog.e("switchLanguageCode 拒绝写入非法语言码，原始字节=$hex", LogTag.APP)
            return
        }
        SharePreferenceUtil.putSync("language", if (trimmed == "zh_CN") "" else trimmed)
    }

    // 函数形式的调用
    @JvmName("translateOf")
    fun translate(text: String?): String = text.translate()

    @JvmName("translateTextOf")
    fun translateText(text: CharSequence?): CharSequence = text.translateText()

    @JvmName("setServerDataTextOf")
    fun setServerDataText(view: TextView, text: CharSequence?, isServerData: Boolean) = view.setServerDataText(text, isServerData)

    /**
     * 转化文案
     */
    fun String?.translate(): String {
        // Null becomes "" and an empty string is returned as it is, so only non-empty text reaches
        // the lookup and the !! cannot fail.
        if (TextUtils.isEmpty(this))
            return this ?: ""
        return getTranslateResource(this!!)
    }


    /**
     * 转化文案
     */
    fun CharSequence?.translateText(): CharSequence {
        // Spanned text carrying any span is returned untouched so its styling is kept. Plain text
        // is turned into a String and translated, and null becomes "".
        if (this is Spanned) {
            val spans =
                this.getSpans(0, this.length, Any::class.java)
            if (spans.isNotEmpty()) {
                return this
            }
        }
        return (this?.toString()).translate()

    }


}
