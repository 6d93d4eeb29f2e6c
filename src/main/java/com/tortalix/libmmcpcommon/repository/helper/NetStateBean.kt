/*
 * One probe result: round-trip millis, formatted start time, error or empty.
 */
package com.tortalix.libmmcpcommon.repository.helper

import androidx.annotation.Keep

@Keep
data class NetStateBean(val time:Long,val date:String,val exception: String = "")
