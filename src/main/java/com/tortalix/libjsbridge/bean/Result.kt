/*
 * Holds lists of recognised words and integer confidences, and @Keep retains it.
 */
package com.tortalix.libjsbridge.bean

import androidx.annotation.Keep

@Keep
data class Result(
    val confident: List<Int>,
    val word: List<String>
)
