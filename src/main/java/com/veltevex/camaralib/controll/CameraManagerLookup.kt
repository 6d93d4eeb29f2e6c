/*
 * Function object that looks up the camera2 CameraManager from the activity's system services on
 * each call.
 */
package com.veltevex.camaralib.controll

import android.app.Activity
import android.content.Context
import android.hardware.camera2.CameraManager

internal class CameraManagerLookup : () -> CameraManager {
    /**
     * Must be set before invoke, or the lateinit access throws.
     */
    lateinit var activity: Activity

    override fun invoke(): CameraManager {
        return activity.getSystemService(Context.CAMERA_SERVICE) as CameraManager
    }

}
