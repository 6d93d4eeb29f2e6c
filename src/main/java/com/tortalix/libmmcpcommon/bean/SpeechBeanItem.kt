/*
 * Holds one speaker id and its text, and bases equality, hashing and printing on both strings.
 */
package com.tortalix.libmmcpcommon.bean

class SpeechBeanItem {
    private lateinit var speakerId: String
    private lateinit var text: String

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SpeechBeanItem) return false

        if (speakerId != other.speakerId) return false
        if (text != other.text) return false

        return true
    }

    override fun hashCode(): Int {
        // Gives 31 times the speakerId hash plus the text hash; either field left unset throws
        // when read.
        var result = speakerId.hashCode()
        result = 31 * result + text.hashCode()
        return result
    }

    override fun toString(): String {
        return "SpeechBeanItem(speakerId=$speakerId, text=$text)"
    }
}
