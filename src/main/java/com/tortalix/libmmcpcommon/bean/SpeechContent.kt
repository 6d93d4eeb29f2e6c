/*
 * Wraps a list of speech messages, and takes equality, hash and text form from that list alone.
 */
package com.tortalix.libmmcpcommon.bean

class SpeechContent {
    private lateinit var messages: List<SpeechMessage>

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SpeechContent) return false

        if (messages != other.messages) return false

        return true
    }

    override fun hashCode(): Int {
        // Throws if messages was never assigned.
        return messages.hashCode()
    }

    override fun toString(): String {
        return "SpeechContent(messages=$messages)"
    }
}
