/*
 * Chooses how the video recorder hands back its result: a Uri or a file path.
 */
package com.tortalix.libjsbridge.activity.camera

import androidx.annotation.Keep

@Keep
enum class CameraType {//ActivityResult返回的类型
    FILE, URI
}
