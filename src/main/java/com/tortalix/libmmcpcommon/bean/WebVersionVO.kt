/*
 * Holds a version string, language code and change flag, each bound to its JSON key through Gson's
 * SerializedName; equality, hashing and text form are written by hand over all three fields.
 */
package com.tortalix.libmmcpcommon.bean

import com.google.gson.annotations.SerializedName

class WebVersionVO(@SerializedName("version")
                   val version: String? = null,
                   @SerializedName("languageCode")
                   private val languageCode: String? = null,
                   @SerializedName("changed")
                   val changed: Boolean = false) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is WebVersionVO) return false

        if (version != other.version) return false
        if (languageCode != other.languageCode) return false
        if (changed != other.changed) return false

        return true
    }

    /**
     * Seeds with the version hash and folds in each later field with multiplier 31, so a null
     * counts as 0 and objects equal under equals hash alike.
     */
    override fun hashCode(): Int {
        var result = version?.hashCode() ?: 0
        result = 31 * result + (languageCode?.hashCode() ?: 0)
        result = 31 * result + changed.hashCode()
        return result
    }

    override fun toString(): String {
        return "WebVersionVO(version=$version, languageCode=$languageCode, changed=$changed)"
    }
}
