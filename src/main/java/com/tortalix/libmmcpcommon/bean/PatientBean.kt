/*
 * Holds one patient's age, gender, name, ward and encounter id as non-null strings.
 */
package com.tortalix.libmmcpcommon.bean

import androidx.annotation.Keep

@Keep
data class PatientBean(
    val age: String,
    val encounterId: String,
    val gender: String,
    val name: String,
    val wardName: String
)
