/*
 * Singleton facade that passes each call unchanged to one shared CameraXControl. It holds no state
 * of its own, so setup, pause, resume, camera switching and recording all act on that single
 * controller.
 */
package com.veltevex.camaralib

import android.Manifest
import android.app.Activity
import android.view.View
import androidx.annotation.RequiresPermission
import com.veltevex.camaralib.controll.CameraXControl

object PCameraManager : CameraInterface {

    /**
     * Built once, when the object is first accessed, and shared by every caller.
     */
    private val delegateX = CameraXControl()

    @RequiresPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    fun initCamera(activity: Activity, v: View) {
        delegateX.initCamera(activity, v)
    }

    fun isRecording(): Boolean = delegateX.isRecording()

    fun onPause() {
        delegateX.onPause()
    }

    fun onResume() {
        delegateX.onResume()
    }

    fun release() {
        delegateX.release()
    }

    fun switchCamera() {
        delegateX.switchCamera()
    }

    @RequiresPermission(allOf = [Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO])
    fun startVideo(filePath: String?, completeCallBack: (Any) -> Unit) {
        delegateX.startVideo(filePath, completeCallBack)
    }

    fun stopVideo() {
        delegateX.stopVideo()
    }

}
