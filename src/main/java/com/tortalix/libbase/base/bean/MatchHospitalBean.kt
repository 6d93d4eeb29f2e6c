/*
 * Holds a hospital's base URL and name; @Keep guards against shrinking.
 */
package com.tortalix.libbase.base.bean

import androidx.annotation.Keep

@Keep
data class MatchHospitalBean(val hospBaseUrl: String, val hospName: String)
