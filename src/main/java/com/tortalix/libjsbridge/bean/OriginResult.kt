/*
 * Holds a nested recognition record whose result carries word and confidence lists, and @Keep
 * retains it under shrinking.
 */
package com.tortalix.libjsbridge.bean

import androidx.annotation.Keep

@Keep
data class OriginResult(
    val corpus_no: Long,
    val err_no: Int,
    val product_id: Int,
    val product_line: String,
    val raf: Int,
    val result: Result,
    val result_type: String,
    val sn: String
)
