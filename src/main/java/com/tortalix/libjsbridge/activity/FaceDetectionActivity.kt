/*
 * Opens the camera with id "1" through Camera2, shows its preview on a TextureView with face
 * detection on, and draws detected face boxes on an overlay view. Control runs from the surface
 * texture becoming available to openCamera, then to the device's onOpened, to a session holding
 * the preview and still-capture surfaces, and to a repeating preview request whose callback drives
 * detection. The first frame with exactly one face while the image view is visible triggers one
 * still JPEG capture into an ImageReader. That image is rotated, mirrored, shrunk to about 50 KB,
 * Base64-encoded, returned as the "base64" result extra, and the activity finishes. Camera
 * callbacks run on a dedicated handler thread, and onDestroy releases the session, device, reader
 * and thread.
 */
package com.tortalix.libjsbridge.activity

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.CaptureResult
import android.hardware.camera2.TotalCaptureResult
import android.media.ImageReader
import android.os.Handler
import android.os.HandlerThread
import android.util.Base64
import android.util.Size
import android.util.SparseIntArray
import android.view.Surface
import android.view.TextureView
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.tortalix.libbase.base.BaseActivity
import com.tortalix.libbase.base.log.LogTag
import com.tortalix.libbase.base.log.XLog
import com.tortalix.libjsbridge.databinding.ActivityFaceDetectionBinding
import com.tortalix.libjsbridge.util.checkCameraPermission
import java.io.ByteArrayOutputStream
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FaceDetectionActivity : BaseActivity<ActivityFaceDetectionBinding>() {
    /**
     * Wraps cView's SurfaceTexture, so it must not be read before that texture exists; the first
     * read happens when the session is created after onSurfaceTextureAvailable.
     */
    private val previewSurface by lazy {
        Surface(vBinding.cView.surfaceTexture)
    }

    /**
     * Created on first use; its listener is bound to cHandler, so that first use also starts the
     * camera thread.
     */
    private val cImageReader by lazy {
        createImageReader()
    }

    private val captureSurface by lazy {
        cImageReader.surface
    }

    /**
     * Re-encodes at falling JPEG quality until the bytes fit in 51200 or quality runs out. For
     * example, 120 KB at 100, 80 KB at 90 and 45 KB at 80 stops at 80. Quality drops after each
     * encode, so there are at most ten passes, the last at quality 10. Base64.DEFAULT inserts line
     * breaks into the string.
     */
    private suspend fun bitmapToBase64(bitmap: Bitmap): String? {
        var outputStream: ByteArrayOutputStream? = null
        var base64: String? = null
        try {
            var quality = 100
            do {
                // A fresh stream each pass, so the bytes hold only this pass's JPEG.
                outputStream = ByteArrayOutputStream()
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream)

                val bytes = outputStream.toByteArray()
                base64 = Base64.encodeToString(bytes, Base64.DEFAULT)
                quality -= 10
                XLog.d("base64大小："+bytes.size, LogTag.APP)
            } while (bytes.size > 1024*50 && quality > 0)
        } catch (e: IOException) {
            e.printStackTrace()
        }finally {
            try {
                outputStream?.apply {
                    withContext(Dispatchers.IO){
                        flush()
                        close()
                    }

                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return base64
    }

    /**
     * Closes the session before the device, then the reader, and drops the still builder so a new
     * session would rebuild it.
     */
    private fun closeCamera() {
        cSession?.apply {
            close()
            cSession = null
        }

        cDevice?.apply {
            close()
            cDevice = null
        }

        cImageReader.close()

        captureRequestBuilder = null

        // quitSafely lets messages already due run, then join blocks the calling thread until the
        // camera thread ends.
        cHandlerThread.quitSafely()
        try {
            cHandlerThread.join()
        } catch (ex: InterruptedException) {
            //ignore
        }
    }

    /**
     * 执行拍照操作
     */
    private fun executeCapture() {
        // Needs cSession, which is set only in onConfigured; this is only reached from the preview
        // callback, which exists only after that. The capture result is also passed to
        // onCameraImagePreviewed, because captureCallback is built by createCaptureCallback.
        try {
            cSession!!.capture(getCaptureRequest(), captureCallback, cHandler)
        }catch (ex: CameraAccessException){

        }
    }

    /**
     * Cached so every openCamera call passes the same callback instance.
     */
    private var cDeviceOpenCallback : CameraDevice.StateCallback?=null
    /**
     * 相机设备状态的回调
     */
    private fun getCDeviceOpenCallback(): CameraDevice.StateCallback {
        if(cDeviceOpenCallback == null) {
            cDeviceOpenCallback = object : CameraDevice.StateCallback() {
                override fun onDisconnected(camera: CameraDevice) {
                    camera.close()
                }

                override fun onError(camera: CameraDevice, error: Int) {
                    camera.close()
                }

                // Both surfaces must be in the session's output list because the preview and still
                // requests each target one of them.
                override fun onOpened(camera: CameraDevice) {
                    cDevice = camera
                    try {
                        val stateCallback = object : CameraCaptureSession.StateCallback() {
                            override fun onConfigured(session: CameraCaptureSession) {
                                cSession = session

                                try {
                                    session.setRepeatingRequest(
                                        getPreviewRequest(),
                                        previewCallback,
                                        cHandler
                                    )
                                } catch (ex: CameraAccessException) {
                                    //ignore
                                }
                            }

                            // The session is closed without retrying, so no preview or detection
                            // starts.
                            override fun onConfigureFailed(session: CameraCaptureSession) {
                                session.close()
                            }
                        }

                        camera.createCaptureSession(
                            listOf(previewSurface, captureSurface),
                            stateCallback,
                            cHandler
                        )
                    } catch (ex: CameraAccessException) {
                        //ignore
                    }
                }
            }
        }
        return cDeviceOpenCallback!!
    }

    private var captureRequest: CaptureRequest? = null

    /**
     * A new request is built from the cached builder on each call.
     */
    private fun getCaptureRequest(): CaptureRequest {
        captureRequest = getCaptureRequestBuilder()!!.build()
        return captureRequest!!
    }

    private var captureRequestBuilder : CaptureRequest.Builder? = null

    /**
     * Built once. It targets only the reader surface, so still frames go to onCaptureFinished and
     * not to the preview. It stays null if createCaptureRequest throws.
     */
    private fun getCaptureRequestBuilder(): CaptureRequest.Builder? {
        if (captureRequestBuilder == null) {
            try {
                captureRequestBuilder = cSession!!.device.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE).apply {
                    set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_AUTO)
                    addTarget(captureSurface)
                }
            } catch (ex: CameraAccessException) {

            }
        }

        return captureRequestBuilder
    }

    private val captureCallback by lazy { createCaptureCallback() }

    /**
     * Uses whatever mode the camera lists last, or FULL when the characteristics gave no list.
     */
    private fun getFaceDetectMode() : Int{
        return faceDetectModes?.last() ?: CaptureResult.STATISTICS_FACE_DETECT_MODE_FULL
    }
    private var previewRequest: CaptureRequest? = null

    private var previewRequestBuilder : CaptureRequest.Builder? =null
    /**
     * 用于预览的CaptureRequest
     */
    fun getPreviewRequest(): CaptureRequest {
        previewRequest = getPreviewRequestBuilder()!!.build()
        return previewRequest!!
    }

    /**
     * Copies the JPEG bytes of plane 0, then decodes them. The image is rotated by getOrientation
     * and then flipped horizontally, because preRotate followed by postScale applies the rotation
     * first. The source bitmap is recycled before showImage takes the result.
     */
    private fun onCaptureFinished(reader: ImageReader){
        val image = reader.acquireLatestImage()
        if (image.planes.isEmpty()) return

        val buffer = image.planes[0].buffer
        val dat = ByteArray(buffer.remaining())
        buffer[dat]
        // 一定要记得，否则只能打开一次
        image.close()
        buffer.clear()
        val bitmap = BitmapFactory.decodeByteArray(dat, 0, dat.size) ?: return
        val matrix = Matrix()
        matrix.preRotate(getOrientation(windowManager.defaultDisplay.rotation).toFloat()) //根据屏幕方向和传感器方向旋转
        matrix.postScale(-1f, 1f) // 镜像水平翻转
        val rotated = Bitmap.createBitmap(
            bitmap,
            0,
            0,
            bitmap.width,
            bitmap.height,
            matrix,
            false
        )
        bitmap.recycle()
        showImage(rotated)
        Runtime.getRuntime().gc()
    }

    private val paint by lazy {
        Paint().apply {
            color = Color.BLUE
            strokeWidth = 4f
            style = Paint.Style.STROKE
        }
    }
    /**
     * One-shot flag, set before capturing so later single-face frames trigger no further captures.
     */
    private var hasTakePicture = false
    /**
     * 预览请求的Builder
     */
    private fun getPreviewRequestBuilder(): CaptureRequest.Builder? {
        if (previewRequestBuilder == null) {
            try {
                previewRequestBuilder = cSession!!.device.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW).apply {
                    addTarget(previewSurface)
                    set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_AUTO)
                }
            } catch (ex: CameraAccessException) {

            }
        }

        previewRequestBuilder!!.set(CaptureRequest.STATISTICS_FACE_DETECT_MODE, getFaceDetectMode())
        return previewRequestBuilder
    }


    /**
     * Filled in openCamera and stays null if the camera reports no face detect modes.
     */
    private var faceDetectModes: IntArray? = null

    private val previewCallback by lazy { createCaptureCallback() }
    /**
     * Runs on the camera thread for every completed frame. When no canvas is available the frame
     * is skipped.
     */
    private fun onCameraImagePreviewed(result: CaptureResult){
        val faces = result.get(CaptureResult.STATISTICS_FACES)!!
        val canvas = vBinding.rView.lockCanvas()?: return
        // Clears the previous frame's boxes so only the current faces are drawn.
        canvas.drawColor(0, PorterDuff.Mode.CLEAR)
        if (faces.isNotEmpty()) {
            for (i in faces.indices) {
                val r = faces[i].bounds
                val builder = StringBuilder()
                builder.append("[R").append(i).append("]:[left:").append(r.left).append(",top:")
                    .append(r.top).append(",right:").append(r.right).append(",bottom:")
                    .append(r.bottom).append("]")
                XLog.d("FaceDetectionActivity", builder.toString())

                // Width factor is canvas height over sensor width, and height factor is canvas
                // width over sensor height, because the axes are swapped when drawing. With a
                // 4000x3000 sensor and a 1080-wide, 1440-high canvas, both factors are 0.36, so a
                // face left of 1000 maps to 360.
                val factorW = (canvas.height) * (1.0f) / cPixelSize!!.width
                val factorH = (canvas.width) * (1.0f) / cPixelSize!!.height

                val left = (r.left * factorW).toInt()
                val top = (r.top * factorH).toInt()
                val right = (r.right * factorW).toInt()
                val bottom = (r.bottom * factorH).toInt()

                val builderTransform = StringBuilder()
                builderTransform.append("[T").append(i).append("]:[left:").append(left)
                    .append(",top:").append(top).append(",right:").append(right).append(",bottom:")
                    .append(bottom).append("]")
                XLog.d("FaceDetectionActivity", builderTransform.toString())

                // 传感器坐标旋转并镜像后映射到画布
                canvas.drawRect(
                    (canvas.width - bottom).toFloat(),
                    (canvas.height - right).toFloat(),
                    (canvas.width - top).toFloat(),
                    (canvas.height - left).toFloat(),
                    paint
                )

            }
            // Requires exactly one face and a visible image view.
            if(faces.size ==1 && !hasTakePicture && vBinding.imageView.visibility == View.VISIBLE){
                hasTakePicture = true
                executeCapture()
            }
        }
        // Posted on every locked frame, with or without faces, so the canvas is always released.
        vBinding.rView.unlockCanvasAndPost(canvas)
    }

    /**
     * Adds the display rotation's degrees, the sensor orientation and 270, modulo 360. Display
     * rotation 0 gives 90, and with a sensor orientation of 270 that is (90+270+270)%360 = 270.
     */
    private fun getOrientation(rotation: Int): Int {
        return (ORIENTATIONS[rotation] + cOrientation + 270) % 360
    }


    /**
     * Started on first access; cHandler needs its looper, so both exist once any camera call
     * touches cHandler.
     */
    private val cHandlerThread by lazy { HandlerThread("cHandlerThread").apply { start() } }
    private val cHandler by lazy { Handler(cHandlerThread.looper) }


    private var cDevice : CameraDevice? = null
    private var cSession : CameraCaptureSession? = null
    private var cOrientation = 0
    private var cPixelSize: Size? = null

    /**
     * Sensor orientation, pixel array size and face modes are read before the permission check.
     * The device is opened only when permission is granted, with its callbacks on cHandler.
     */
    private fun openCamera() {
        val cameraManager =
            getSystemService(Context.CAMERA_SERVICE) as CameraManager


        try {
            val cameraId = "1"
            val cameraCharacteristics =
                cameraManager.getCameraCharacteristics(cameraId)

            cOrientation = cameraCharacteristics.get(CameraCharacteristics.SENSOR_ORIENTATION)!!
            cPixelSize =
                cameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_PIXEL_ARRAY_SIZE)

            faceDetectModes =
                cameraCharacteristics.get(CameraCharacteristics.STATISTICS_INFO_AVAILABLE_FACE_DETECT_MODES)


            checkCameraPermission {
                if (it) {
                    cameraManager.openCamera(cameraId, getCDeviceOpenCallback(), cHandler)
                }
            }
        } catch (ex: CameraAccessException) {
        }
    }

    /**
     * Shrinks the overlay to 1x1. Once the texture exists, its buffer is set to 1000x1000 to match
     * the ImageReader and the camera is opened. The preview height is then set to its width, and
     * the image view gets the same layout params.
     */
    override fun bindView() {
        vBinding.rView.alpha = 0.9f
        val layoutParams = vBinding.rView.layoutParams
        layoutParams.height = 1
        layoutParams.width = 1
        vBinding.rView.layoutParams = layoutParams
        vBinding.cView.apply {
            surfaceTextureListener = object : TextureView.SurfaceTextureListener {
                override fun onSurfaceTextureAvailable(

                    surface: SurfaceTexture,
                    width: Int,
                    height: Int
                ) {
                    lifecycleScope.launch{
                        vBinding.cView.surfaceTexture!!.setDefaultBufferSize(1000, 1000)
                        openCamera()
                        val layoutParams = vBinding.cView.layoutParams
                        layoutParams.height = vBinding.cView.width
                        vBinding.cView.layoutParams = layoutParams
                        vBinding.imageView.layoutParams = layoutParams
                    }
                }

                override fun onSurfaceTextureSizeChanged(
                    surface: SurfaceTexture,
                    width: Int,
                    height: Int
                ) {

                }

                override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
                    return false
                }

                override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {

                }
            }

        }
       vBinding.ivClose.setOnClickListener {
           finish()
       }

    }


    /**
     * Holds 1000x1000 JPEG images with room for only one, so each image must be closed before
     * another is delivered. Its listener runs on the camera thread.
     */
    private fun createImageReader() :ImageReader {
        return ImageReader.newInstance(1000, 1000, ImageFormat.JPEG, 1).apply {
            setOnImageAvailableListener({ reader ->
                onCaptureFinished(reader)
            }, cHandler)
        }
    }
    /**
     * Each call returns a new instance, so preview and still capture have separate callbacks with
     * the same behaviour.
     */
    private fun createCaptureCallback() : CameraCaptureSession.CaptureCallback{
        return object : CameraCaptureSession.CaptureCallback() {
            override fun onCaptureCompleted(
                session: CameraCaptureSession,
                request: CaptureRequest,
                result: TotalCaptureResult
            ) {
                onCameraImagePreviewed(result)
            }
        }
    }


    /**
     * Runs in lifecycleScope, so compression runs on the main dispatcher except the stream close.
     * The Base64 string is put in the result under "base64", and the activity finishes.
     */
    private fun showImage(image: Bitmap) {
        lifecycleScope.launch {
            val base64 = bitmapToBase64(image)
            image.recycle()
            setResult(RESULT_OK, Intent().apply {
                putExtra("base64", base64)
            })
            finish()
        }
    }

    /**
     * Camera resources are released after the activity's own teardown.
     */
    override fun onDestroy() {
        super.onDestroy()
        closeCamera()
    }

    companion object {
        /**
         * Maps a display rotation constant to the degrees that getOrientation adds before applying
         * the sensor orientation.
         */
        private val ORIENTATIONS = SparseIntArray().apply {
            append(Surface.ROTATION_0, 90)
            append(Surface.ROTATION_90, 0)
            append(Surface.ROTATION_180, 270)
            append(Surface.ROTATION_270, 180)
        }
    }
}
