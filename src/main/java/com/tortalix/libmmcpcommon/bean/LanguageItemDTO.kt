/*
 * Gson-mapped language option with a code, a display name and an Int mainLanguage value, compared
 * and hashed over all three.
 */
package com.tortalix.libmmcpcommon.bean

import com.google.gson.annotations.SerializedName

class LanguageItemDTO {
    @SerializedName("languageItemCode")
    lateinit var languageItemCode: String

    @SerializedName("languageItemName")
    lateinit var languageItemName: String

    /**
     * It has no accessor outside this class, yet it still decides equality and the hash.
     */
    @SerializedName("mainLanguage")
    private var mainLanguage = 0

    /**
     * 重写 equals 方法，判断两个实例是否相等
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LanguageItemDTO) return false
        if (languageItemCode != other.languageItemCode) return false
        if (languageItemName != other.languageItemName) return false
        return if (mainLanguage != other.mainLanguage) false else true
    }

    /**
     * 重写 hashCode 方法
     */
    override fun hashCode(): Int {
        // For example, code hash a, name hash b and mainLanguage 1 give (a*31+b)*31+1, with Int
        // overflow wrapping silently.
        var result = languageItemCode.hashCode()
        result = result * 31 + languageItemName.hashCode()
        result = result * 31 + mainLanguage
        return result
    }

    /**
     * 可选：重写 toString 方法，方便打印对象
     */
    override fun toString(): String {
        return "LanguageItemDTO(languageItemCode=$languageItemCode, languageItemName=$languageItemName, mainLanguage=$mainLanguage)"
    }
}
