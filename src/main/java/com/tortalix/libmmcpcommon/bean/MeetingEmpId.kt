/*
 * One participant's ids and name, plus mutable admin, audio, video, in-meeting and hold flags that
 * all default to false.
 */
package com.tortalix.libmmcpcommon.bean

import androidx.annotation.Keep

@Keep
data class MeetingEmpId(
    val agoraUId: Int,
    val empId: String,
    val imUId: String,
    val empName: String,
    var isAdmin: Boolean = false,
    var isAudio: Boolean = false,
    var isVideo: Boolean = false,
    var isMeeting: Boolean = false,
    var isHold: Boolean = false,
)
