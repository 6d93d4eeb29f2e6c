/*
 * Launch input that tells the recorder which CameraType to return.
 */
package com.tortalix.libjsbridge.activity.camera

import androidx.annotation.Keep

@Keep
data class XCameraPosition(
    val cameraType: CameraType
)
