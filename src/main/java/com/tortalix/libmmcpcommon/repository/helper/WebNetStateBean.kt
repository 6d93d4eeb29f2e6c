/*
 * netRecord's JSON form of NetStateBean, with start time as millis.
 */
package com.tortalix.libmmcpcommon.repository.helper

import androidx.annotation.Keep

@Keep
data class WebNetStateBean(val rt:Long,val dt:Long,val info:String)
