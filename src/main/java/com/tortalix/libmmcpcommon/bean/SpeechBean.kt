/*
 * Holds a speaker item list and an optional file URL, and compares, hashes and prints instances by
 * both values.
 */
package com.tortalix.libmmcpcommon.bean

class SpeechBean {
    private lateinit var speakerList: List<SpeechBeanItem>
    private var fileUrl: String? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SpeechBean) return false

        if (speakerList != other.speakerList) return false
        if (fileUrl != other.fileUrl) return false

        return true
    }

    override fun hashCode(): Int {
        // Gives 31 times the list hash plus the URL hash, with a null URL counting as 0; reading
        // speakerList before it is set throws.
        return 31 * speakerList.hashCode() + (fileUrl?.hashCode() ?: 0)
    }

    override fun toString(): String {
        return "SpeechBean(speakerList=$speakerList, fileUrl=$fileUrl)"
    }
}
