/*
 * Holds a recognition result with best text, an error code, candidate texts and the nested origin
 * record.
 */
package com.tortalix.libjsbridge.bean

import androidx.annotation.Keep

@Keep
data class SpeechResult(
    val best_result: String,
    val error: Int,
    val origin_result: OriginResult,
    val result_type: String,
    val results_recognition: List<String>
)
