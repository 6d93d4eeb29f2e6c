/*
 * The outcomes a scan can end in; parseActivityResult picks one per result.
 */
package com.tortalix.libjsbridge.activity.scan

import androidx.annotation.Keep

@Keep
enum class ResultState {
    SUCCESS,
    ERROR,
    CANCEL,
    TIMEOUT,
}
