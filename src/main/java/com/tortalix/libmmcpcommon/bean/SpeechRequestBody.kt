/*
 * Groups four string identifiers and a SpeechContent into one request body. Equality and hashing
 * cover all five fields and hand the content part to SpeechContent's own methods, so two bodies
 * match only when their message lists also match.
 */
package com.tortalix.libmmcpcommon.bean

class SpeechRequestBody {
    private lateinit var wxApiKey: String
    private lateinit var wxBizCode: String
    private lateinit var wxSceneCode: String
    private lateinit var wxUserId: String
    /**
     * Nothing in this class assigns these private lateinit fields, so every override below throws
     * until they are set.
     */
    private lateinit var content: SpeechContent

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SpeechRequestBody) return false

        if (wxApiKey != other.wxApiKey) return false
        if (wxBizCode != other.wxBizCode) return false
        if (wxSceneCode != other.wxSceneCode) return false
        if (wxUserId != other.wxUserId) return false
        if (content != other.content) return false

        return true
    }

    override fun hashCode(): Int {
        var result = wxApiKey.hashCode()
        result = 31 * result + wxBizCode.hashCode()
        result = 31 * result + wxSceneCode.hashCode()
        result = 31 * result + wxUserId.hashCode()
        result = 31 * result + content.hashCode()
        return result
    }

    override fun toString(): String {
        return "SpeechRequestBody(wxApiKey=$wxApiKey, wxBizCode=$wxBizCode, wxSceneCode=$wxSceneCode, wxUserId=$wxUserId, content=$content)"
    }
}
