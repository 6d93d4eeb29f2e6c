/*
 * Pairs a hospital's base URL with its name as one value.
 */
package com.tortalix.libjsbridge.bean

import androidx.annotation.Keep

@Keep
data class MatchHospitalBean(val hospBaseUrl: String, val hospName: String)
