/*
 * Runs a camera2 preview and keeps a JPEG capture output ready. Once `textureView` is set and the
 * camera is opened with `stateCallback`, `onOpened` builds two image readers and creates a session
 * over three surfaces. `sessionCallBack` then starts a repeating preview request. That request
 * feeds the view and the YUV reader, whose frames reach the listeners on a separate thread. The
 * JPEG reader is part of the session but gets images only from capture requests issued elsewhere,
 * such as those completed by `CaptureCompletedCallback`.
 */
package com.veltevex.camaralib.controll

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.ImageFormat
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.CaptureResult
import android.media.Image
import android.media.ImageReader
import android.os.Handler
import android.os.HandlerThread
import com.veltevex.camaralib.util.nv21toBitmap
import com.veltevex.camaralib.view.AutoFitSurfaceView
import com.tortalix.libbase.base.log.XLog
import java.io.Closeable
import java.io.File
import java.io.IOException

/**
 *
 *照相机控制器
 *
 */
@Deprecated(message = "请使用Cameraxcontroll")
class CameraControl : ICameraControl() {

    /**
     * Lazy and built from the view's context, so the first access needs `textureView` to be
     * assigned already.
     */
    internal val cameraManager: CameraManager by lazy {
        mContext.applicationContext.getSystemService(Context.CAMERA_SERVICE) as CameraManager
    }
    internal lateinit var textureView: AutoFitSurfaceView
    /**
     * Reading this before `textureView` is assigned throws `UninitializedPropertyAccessException`.
     */
    private val mContext: Context get() = textureView.context

    /**
     * Overwritten with the first listed camera id when the preview surface is created; `onOpened`
     * and the RAW save path both read it.
     */
    internal var mCameraId = "0" //打开的相机流

    /**
     * Internal so `CaptureCompletedCallback` can read its format and clear its listener; it only
     * exists after `onOpened`.
     */
    internal lateinit var captureimageReader: ImageReader
    private lateinit var previewimageReader: ImageReader

    /**
     * Assigned in `onOpened`, before any session exists; `closeCamera` checks it is set before
     * closing.
     */
    private lateinit var camera: CameraDevice

    private lateinit var session: CameraCaptureSession

    /**
     * 预览帧回调：将 YUV 帧转换为位图并分发给监听器
     */
    private val previewListener =
        ImageReader.OnImageAvailableListener { reader ->
            run {
                // With a reader capacity of 1, the next frame cannot be acquired until this one is
                // closed. Both listeners get the same image, which is closed after they return, so
                // `mImageListener` must not keep it.
                val acquireNextImage = reader.acquireNextImage()
                mBmpListener?.invoke(acquireNextImage.nv21toBitmap())
                mImageListener?.invoke(acquireNextImage)
                acquireNextImage.close()
            }
        }

    /**
     * Device and session callbacks run on this thread, while preview frames run on
     * `previewThread`. As a result, the bitmap conversion never delays camera callbacks.
     */
    private val cameraThread = HandlerThread("CameraThread").apply { start() }

    internal val cameraHandler = Handler(cameraThread.looper)
    private val previewThread = HandlerThread("imageReaderThread").apply { start() }
    private val previewHandler = Handler(previewThread.looper)

    internal val stateCallback = object : CameraDevice.StateCallback() {
        override fun onDisconnected(camera: CameraDevice) {
            XLog.e("CameraControll", "onDisconnected")
        }

        override fun onError(camera: CameraDevice, error: Int) {
            XLog.e("CameraControll", "${error}fail")
        }

        @SuppressLint("NewApi")
        override fun onOpened(mCamera: CameraDevice) {
            XLog.d("CameraControll", "CameraDevice onOpened:$mCameraId") //打开相机流
            // Stored before the session is created, because `sessionCallBack` builds its request
            // from this device.
            camera = mCamera
            val characteristics = cameraManager.getCameraCharacteristics(mCameraId)
                .get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
            //获取输出数据尺寸
            val previewSize =
                characteristics?.getOutputSizes(ImageFormat.JPEG)?.maxByOrNull { it.height * it.width }!!
            // Both readers are sized from the largest JPEG output by area. The !! above
            // throws if the map is missing or that format has no sizes. The preview reader gets
            // half of each side, e.g. 4000x3000 gives 2000x1500.
            captureimageReader =
                ImageReader.newInstance(previewSize.width, previewSize.height, ImageFormat.JPEG, 1)
            previewimageReader = ImageReader.newInstance(
                previewSize.width / 2,
                previewSize.height / 2,
                ImageFormat.YUV_420_888,
                1
            )
            // Frames are delivered on `previewHandler`, not on the camera thread.
            previewimageReader.setOnImageAvailableListener(previewListener, previewHandler)
            // 预览显示、YUV 预览帧与拍照输出的目标 Surface
            val targets = listOf(
                textureView.holder.surface,
                previewimageReader.surface,
                captureimageReader.surface
            )
            // The configured or failed session is reported to `sessionCallBack` on
            // `cameraHandler`.
            camera.createCaptureSession(targets, sessionCallBack, cameraHandler)
        }

    }

    /**
     * Closes the opened camera, which also closes its session. The threads stay for the next open.
     */
    internal fun closeCamera() {
        if (::camera.isInitialized) camera.close()
    }

    private val sessionCallBack = object : CameraCaptureSession.StateCallback() {
        override fun onConfigureFailed(session: CameraCaptureSession) {
            XLog.e("CameraControll", "onConfigureFailed")
        }

        override fun onConfigured(mSession: CameraCaptureSession) {
            XLog.e("CameraControll", "CameraCaptureSession")
            session = mSession
            // The preview request targets only the view and the YUV reader, so the JPEG reader
            // receives nothing from it.
            val builder = camera.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW)
            // 将预览 Surface 和 YUV 读取器添加到请求的目标
            builder.addTarget(textureView.holder.surface)
            builder.addTarget(previewimageReader.surface)
            // 设置连续自动对焦
            builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE)
            // 启动预览屏幕-取景器
            session.setRepeatingRequest(builder.build(), null, cameraHandler)
        }
    }

    companion object {
        @Throws(IOException::class)
        fun createFile(filePath: String): File {
            val file = File(filePath)
            if (!file.exists()) {
                file.createNewFile()
            }
            return file
        }

        /**
         * Pairs a captured image with its result metadata. `close` releases only the image.
         */
        data class CombinedCaptureResult(
            val image: Image,
            val metadata: CaptureResult,
            private val orientation: Int,
            val format: Int,
            private val filePath: String
        ) : Closeable {
            override fun close() = image.close()
        }
    }
}
