/*
 * Holds one message's content, prompt and role, and compares, hashes and prints it by those three
 * strings in that order.
 */
package com.tortalix.libmmcpcommon.bean

class SpeechMessage {
    private lateinit var content: String
    private lateinit var prompt: String
    private lateinit var role: String

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SpeechMessage) return false

        if (content != other.content) return false
        if (prompt != other.prompt) return false
        if (role != other.role) return false

        return true
    }

    override fun hashCode(): Int {
        // Starts from the content hash, then for each further field multiplies by 31 and adds its
        // hash; any unassigned field throws here.
        var result = content.hashCode()
        result = 31 * result + prompt.hashCode()
        result = 31 * result + role.hashCode()
        return result
    }

    override fun toString(): String {
        return "SpeechMessage(content=$content, prompt=$prompt, role=$role)"
    }
}
