/*
 * Data holder for a meeting's business ids, per-service user ids and tokens, the participant list
 * and a reassignable host id, with equality written out over every property.
 */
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
     * Equality compares every property of the config.
     */
    override fun equals(other: Any?): Boolean = this === other || (other is MeetingConfig &&
            bizId == other.bizId && bizType == other.bizType && agoraAppId == other.agoraAppId &&
            agoraToken == other.agoraToken && agoraUId == other.agoraUId && imUId == other.imUId &&
            meetingEmpIdList == other.meetingEmpIdList && meetingId == other.meetingId &&
            roomUId == other.roomUId && roomToken == other.roomToken &&
            wbAppIdentifier == other.wbAppIdentifier && compereEmpId == other.compereEmpId)

    /**
     * Hashes only agoraAppId, which stays consistent with equals because equal configs share it;
     * configs differing only in meetingId collide, and a null agoraAppId hashes to 0.
     */
    override fun hashCode(): Int {
        return agoraAppId?.hashCode() ?: 0
    }
}
