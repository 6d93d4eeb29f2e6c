/*
 * Bundles a meeting's business and meeting ids, participant id strings, board pictures and a
 * mutable host id, with nullable bottom-bar and board-support settings.
 */
package com.tortalix.libmmcpcommon.bean

import androidx.annotation.Keep

@Keep
data class MeetingParams(
    val bizId: String,
    val bizType: String,
    val bottomConfig: BottomConfig?,
    val bottomMoreConfig: List<BottomMoreConfig>?,
    val isSupportBoard: Boolean?,
    val meetEmpldList: List<String>,
    val boardPictures: List<String>,
    var compereEmpId: String,//会议主持人

    val meetingId: String,
)
