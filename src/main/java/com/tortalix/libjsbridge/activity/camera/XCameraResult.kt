/*
 * Result of a recording: parseActivityResult sets at most one field, and both stay null if the
 * recording was cancelled.
 */
package com.tortalix.libjsbridge.activity.camera

import android.net.Uri
import androidx.annotation.Keep

@Keep
data class XCameraResult(
    val uri: Uri? = null,
    val filePath: String? = null
)
