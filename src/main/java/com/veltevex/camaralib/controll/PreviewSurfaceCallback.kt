/*
 * Ties the camera's lifetime to the preview surface. When the surface appears, it selects the
 * first camera, sets the view's aspect ratio from a chosen preview size and posts the camera open
 * to the view's thread. When the surface goes away, it closes the camera. `cameraControl` and
 * `activity` must be assigned before the holder calls back.
 */
package com.veltevex.camaralib.controll

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.view.SurfaceHolder
import androidx.core.content.ContextCompat
import com.veltevex.camaralib.util.getPreviewOutputSize
import com.tortalix.libbase.base.log.XLog

class PreviewSurfaceCallback : SurfaceHolder.Callback {
   lateinit var cameraControl: CameraControl
   lateinit var  activity: Activity
    override fun surfaceCreated(holder: SurfaceHolder) {
        // Selects appropriate preview size and configures view finder
        cameraControl. mCameraId = cameraControl.cameraManager.cameraIdList[0]
        val previewSize = getPreviewOutputSize(
            cameraControl.textureView.display,
            cameraControl.cameraManager.getCameraCharacteristics(cameraControl. mCameraId),
            SurfaceHolder::class.java
        )
        XLog.d("CameraControll", "View finder size: ${cameraControl.textureView.width} x ${cameraControl.textureView.height}")
        XLog.d("CameraControll", "Selected preview size: "+previewSize)

        cameraControl.textureView.setAspectRatio(previewSize.width, previewSize.height)
        // Opens the camera on the view's thread
        cameraControl.textureView.post { openCameraIfPermitted(activity, cameraControl) }


    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        XLog.d("CameraControll", "surfaceChanged: ")
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        XLog.d("CameraControll", "surfaceDestroyed: ")
        // Closing the device also ends its session; the next `surfaceCreated` opens it again.
        cameraControl.closeCamera()
    }


    companion object {
        private fun openCameraIfPermitted(activity: Activity, cameraControl: CameraControl) {
            // Without the CAMERA permission this returns silently and requests nothing, so no
            // preview starts until the surface is created again.
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)            == PackageManager.PERMISSION_GRANTED            ) {
                // The opened device is delivered to `stateCallback.onOpened` on `cameraHandler`,
                // where the readers and session are set up.
                cameraControl.cameraManager.openCamera(
                    cameraControl.mCameraId,
                    cameraControl.stateCallback,
                    cameraControl.cameraHandler
                )
            } }
    }

}
