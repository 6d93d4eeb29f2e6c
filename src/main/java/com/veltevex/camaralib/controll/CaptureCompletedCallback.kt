/*
 * Saves the photo for each completed capture. `onCaptureCompleted` waits for the next image in
 * `imageQueue`, detaches the capture reader's listener and wraps the image with the capture
 * metadata. It then writes the image to `filePath` according to the reader's format. RAW goes
 * through `DngCreator` and JPEG bytes are copied as they are; any other format writes nothing. All
 * three fields must be assigned before a capture completes.
 */
package com.veltevex.camaralib.controll

import android.graphics.ImageFormat
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.CaptureResult
import android.hardware.camera2.DngCreator
import android.hardware.camera2.TotalCaptureResult
import android.media.Image
import com.tortalix.libbase.base.log.XLog
import java.io.IOException
import java.util.concurrent.ArrayBlockingQueue

/**
 * 类功能描述：主要用于处理相机捕获通知
 */
class CaptureCompletedCallback : CameraCaptureSession.CaptureCallback() {

    lateinit var  cameraControl :CameraControl
    lateinit var  imageQueue :  ArrayBlockingQueue<Image>
    lateinit var  filePath  :String
    override fun onCaptureCompleted(
        session: CameraCaptureSession,
        request: CaptureRequest,
        result: TotalCaptureResult
    ) {
        super.onCaptureCompleted(session, request, result)
        // Logs the number of detected faces, or null when the result carries no face statistics.
        XLog.d("CameraControll", "onCaptureCompleted${result.get(CaptureResult.STATISTICS_FACES)?.size}")
        // `take` blocks this callback's thread until an image is in the queue.
        val image = imageQueue.take()
        // Removes the capture reader's listener, so later images on that reader reach no listener
        // until one is set again.
        cameraControl.captureimageReader.setOnImageAvailableListener(null, null)

        // The format comes from the reader, not from the image. `CameraControl` makes that reader
        // JPEG, so the JPEG branch is the one taken there.
        val captureResult = CameraControl.Companion.CombinedCaptureResult(
            image, result, 0, cameraControl.captureimageReader.imageFormat,filePath)

        // Check the type of image and save to disk
        when (captureResult.format) {
            // When the format is RAW we use the DngCreator utility library
            ImageFormat.RAW_SENSOR -> {
                // DNG output needs both the camera's static characteristics and this capture's
                // metadata.
                val dngCreator = DngCreator(
                    cameraControl.cameraManager.getCameraCharacteristics(cameraControl.mCameraId),
                    captureResult.metadata
                )
                try {
                    val  file = CameraControl.createFile(filePath)
                    file.outputStream().use {
                        dngCreator.writeImage(it, captureResult.image)
                    }
                } catch (exc: IOException) {
                    XLog.e("CameraControll", "Unable to write JPEG image to file", exc)
                }
            }
            // When the format is JPEG or DEPTH JPEG we can simply save the bytes as-is
            ImageFormat.JPEG, ImageFormat.DEPTH_JPEG -> {
                // A JPEG image holds its compressed bytes in a single plane. `remaining()` gives
                // their length, and `get` copies them out before writing.
                val buffer = captureResult.image.planes[0].buffer
                val bytes = ByteArray(buffer.remaining()).apply { buffer.get(this) }
                try {
                    //文件保存
                    val  file = CameraControl.createFile(filePath)
                    file.outputStream().use {
                        it.write(bytes)
                    }
                } catch (exc: IOException) {
                    XLog.e("CameraControll", "Unable to write JPEG image to file", exc)
                }
            }
            else -> {
            }
        }
        // Returns the image to its reader; `captureResult` wraps this same image, so one close is
        // enough.
        image.close()
    }
}
