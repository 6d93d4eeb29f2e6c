package com.tortalix.libmmcpcommon.bean

import androidx.annotation.Keep

@Keep
data class MeetingConfig(
    val bizId: String,
    val bizType: String,
    val agoraAppId: String?,
    val agoraToken: String,
    val agoraUId: Int,//声网id
    val imUId: String,//IM用户id
    val meetingEmpIdList: List<MeetingEmpId>,
    val meetingId: String,
    val roomUId: String,
    val roomToken: String,
    val wbAppIdentifier: String,
    var compereEmpId: String,//会议主持人
) {
    /**
     * Equality compares only hash codes, so configs whose agoraAppId hashes match are equal.
     */
    override fun equals(other: Any?): Boolean = other != null && other.hashCode() == this.hashCode()

    override fun hashCode(): Int {
        // A null agoraAppId hashes to 0.
        return agoraAppId?.hashCode() ?: 0
    }
}
