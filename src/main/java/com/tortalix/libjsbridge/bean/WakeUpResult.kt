/*
 * Holds a wake-up word with an error code and description, and @Keep retains it.
 */
package com.tortalix.libjsbridge.bean

import androidx.annotation.Keep

@Keep
data class WakeUpResult(
    val errorCode: Int,
    val errorDesc: String,
    val word: String
)
