/*
 * Names the code formats a scan request can list as accepted.
 */
package com.tortalix.libjsbridge.activity.scan

import androidx.annotation.Keep

@Keep
enum class CodeType {
    QRCODE_SCAN_TYPE,
    DATAMATRIX_SCAN_TYPE,
}
