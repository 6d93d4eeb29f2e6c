/*
 * Runs a front-camera face capture flow with CameraX. attachToContainer puts a PreviewView
 * (wrapped in a CircleFrameLayout when circle preview is set) and an optional tip label into the
 * caller's container, then binds preview, still-capture and analysis use cases to the lifecycle
 * owner. Each analysis frame goes to MLKitFaceDetector on a coroutine, and the result is judged on
 * the main thread against the callback's face-count bounds; a good result is stored and can
 * trigger capturePhoto. Captured JPEGs are rotated, mirrored and Base64-encoded for the callback,
 * and failed captures go through a shared retry counter. initialize must run before
 * attachToContainer, because binding uses the executor it creates.
 */
package com.tortalix.libjsbridge.activity.facedetect

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.util.Base64
import android.util.Size
import android.view.Gravity
import android.view.Surface
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.TextView

import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.core.resolutionselector.AspectRatioStrategy
import androidx.camera.core.resolutionselector.ResolutionSelector
import androidx.camera.core.resolutionselector.ResolutionStrategy
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner

import com.tortalix.libbase.base.lanuage.CustomTextView
import com.tortalix.libbase.base.log.XLog

import java.io.ByteArrayOutputStream
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 相机人脸检测管理器
 */
class CameraFaceDetectionManager(
    private val context: Context,
    private val lifecycleOwner: LifecycleOwner,
    private val callback: Callback
) {

    /**
     * Status codes are passed to Callback.onFaceStatusChanged, and the mode values are compared
     * with Callback.detectMode; in this class only MODE_DETECT_AND_CAPTURE enables automatic
     * capture.
     */
    companion object {
        private const val TAG = "CameraFaceDetection"

        /** 人脸状态：无人脸 */
        const val FACE_STATUS_NO_FACE = 0

        /** 人脸状态：成功 */
        const val FACE_STATUS_SUCCESS = 1

        /** 人脸状态：人脸数量异常 */
        const val FACE_STATUS_MULTIPLE_FACES = 2

        /** 人脸状态：相机权限被拒绝 */
        const val FACE_STATUS_PERMISSION_DENIED = 3

        /** 模式：仅人脸检测（不拍照） */
        const val MODE_DETECT_ONLY = 0

        /** 模式：人脸检测 + 拍照 */
        const val MODE_DETECT_AND_CAPTURE = 1

        /** 模式：活体检测 */
        const val MODE_LIVENESS = 2

        /**
         * Seeds maxRetryCount only until attachToContainer replaces it with
         * callback.maxRetryCount.
         */
        const val DEFAULT_MAX_RETRY_COUNT = 3
    }

    // 相机与视图
    private var cameraProvider: ProcessCameraProvider? = null
    /**
     * These view references let detachFromContainer and release remove exactly what
     * attachToContainer added.
     */
    private var previewView: PreviewView? = null
    private var circleContainer: CircleFrameLayout? = null
    private var overlayView: FaceOverlayView? = null
    private var tipTextView: TextView? = null
    private var attachedContainer: FrameLayout? = null

    /**
     * Read both when attaching and when detaching to decide which view to remove, so it should not
     * change while a preview is attached.
     */
    private var isCirclePreview = false

    // 可配置属性（默认值）
    private var showTipText: Boolean = true
    private var tipText: String = ""
    /**
     * Passed to FrameLayout.LayoutParams as a height, so it is in pixels, not dp.
     */
    private var tipTextHeight: Int = 50

    // 相机相关
    private var imageCapture: ImageCapture? = null
    private var imageAnalyzer: ImageAnalysis? = null
    /**
     * Created by initialize(); release checks isInitialized because release can run without
     * initialize.
     */
    private lateinit var cameraExecutor: ExecutorService

    // 人脸检测器
    private var faceDetector: MLKitFaceDetector? = null

    // 状态
    private var isRunning: Boolean = false
    /**
     * Gate for both auto capture and frame analysis: while true, processImageProxy drops frames.
     * It is set before a capture starts, cleared by a retry or the reset methods, and forced true
     * by release.
     */
    private var hasCaptured: Boolean = false
    private var currentRetryCount: Int = 0
    /**
     * Holds only a result that passed the face-count check and is cleared by any other outcome, so
     * capturePhoto acts only on a currently valid detection.
     */
    private var lastDetectionResult: FaceDetectionResult? = null

    // 重试配置
    private var maxRetryCount: Int = DEFAULT_MAX_RETRY_COUNT

    /**
     * 在容器中创建预览视图并启动相机
     */
    @SuppressLint("RestrictedApi")
    fun attachToContainer(container: FrameLayout) {
        // 先清理之前添加的视图
        detachFromContainer()

        // 加载重试配置
        maxRetryCount = callback.maxRetryCount

        // Every attach starts a fresh retry budget.
        currentRetryCount = 0

        // 创建 PreviewView
        previewView = PreviewView(context).apply {
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT,
                Gravity.CENTER
            )
            scaleType = PreviewView.ScaleType.FILL_CENTER
        }

        // 根据参数决定是否使用圆形容器
        if (isCirclePreview) {
            circleContainer = CircleFrameLayout(context).apply {
                layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    Gravity.CENTER
                )
            }
            circleContainer?.addView(previewView)
            // Index 0 places the preview behind any children the container already has, such as
            // overlays.
            container.addView(circleContainer, 0)
        } else {
            container.addView(previewView, 0)
        }

        // 提示文字
        if (showTipText) {
            tipTextView = CustomTextView(context).apply {
                text = tipText
                gravity = Gravity.CENTER
                layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    tipTextHeight,
                    Gravity.TOP
                )
            }
            // Added last, so the label draws on top of the preview.
            container.addView(tipTextView)
        }

        // Remembered so detachFromContainer and release can remove the views from the right
        // parent.
        attachedContainer = container

        // 启动相机
        startCamera()
    }

    /**
     * 将 Bitmap 转换为 Base64
     */
    private suspend fun bitmapToBase64(bitmap: Bitmap): String? {
        // Re-encodes at falling JPEG quality until the bytes are at most 51200 (50 * 1024). It
        // tries quality 100, 90 and so on down to 10; if even 10 is too large, quality reaches 0
        // and the loop ends with that last, oversized encoding. On an exception, the encoding from
        // the last completed pass, or null if there was none, is returned.
        return withContext(Dispatchers.IO) {
            var quality = 100
            var stream: ByteArrayOutputStream? = null
            var base64: String? = null

            try {
                // 逐步降低质量，直到不超过 50KB
                do {
                    stream = ByteArrayOutputStream()
                    bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream)
                    val byteArray = stream.toByteArray()
                    base64 = Base64.encodeToString(byteArray, Base64.DEFAULT)
                    quality -= 10
                } while (byteArray.size > 50 * 1024 && quality > 0)
            } catch (e: Exception) {
                XLog.e(TAG, "Base64转换失败", e)
            } finally {
                stream?.close()
            }
            base64
        }
    }

    /**
     * 处理检测结果并触发回调
     */
    private fun handleDetectionResult(result: FaceDetectionResult) {
        // Results that arrive after stopCamera or release are ignored.
        if (!isRunning) return

        val minFaces = callback.minFaceCount
        val maxFaces = callback.maxFaceCount

        when {
            // The branch order matters. A failed or empty result is reported as NO_FACE before the
            // count check runs. With min = max = 1, two faces give MULTIPLE_FACES; with min = 2, a
            // single face also gives MULTIPLE_FACES.
            !result.success || result.faces.isEmpty() -> {
                lastDetectionResult = null
                callback.onFaceStatusChanged(FACE_STATUS_NO_FACE, null)
            }

            result.faces.size < minFaces || result.faces.size > maxFaces -> {
                lastDetectionResult = null
                callback.onFaceStatusChanged(FACE_STATUS_MULTIPLE_FACES, result)
            }

            else -> {
                // 更新检测结果并触发回调
                lastDetectionResult = result
                callback.onFaceStatusChanged(FACE_STATUS_SUCCESS, result)

                // 自动拍照
                if (callback.isAutoCapture && callback.detectMode == MODE_DETECT_AND_CAPTURE && !hasCaptured) {
                    hasCaptured = true
                    capturePhoto()
                }
            }
        }
    }

    /**
     * 通用重试/失败处理逻辑
     * @param errorMessage 失败时的错误提示消息
     */
    private fun handleRetryOrFailed(errorMessage: String) {
        // Example with maxRetryCount 3: failures 1 and 2 report "…(1/3)" and "…(2/3)" and clear
        // hasCaptured, so the next good frame captures again. Failure 3 reports the plain message
        // and onRetryExhausted, and leaves hasCaptured true, so analysis stays paused until a
        // reset method is called.
        currentRetryCount++
        XLog.d(TAG, "拍照失败，当前重试次数: $currentRetryCount/$maxRetryCount")

        if (currentRetryCount < maxRetryCount) {
            hasCaptured = false // 重置状态，允许重新拍照
            callback.onCaptureFailed("${errorMessage}，正在重试 (${currentRetryCount}/${maxRetryCount})")
        } else {
            XLog.d(TAG, "重试次数耗尽: $currentRetryCount")
            callback.onCaptureFailed(errorMessage)
            callback.onRetryExhausted()
        }
    }

    /**
     * 将 ImageProxy 转换为 Bitmap
     */
    private fun imageProxyToBitmap(imageProxy: ImageProxy): Bitmap? {
        // 从 ImageProxy 的 planes 获取 JPEG 数据
        val buffer = imageProxy.planes[0].buffer
        // Plane 0 holds the whole encoded image, because ImageCapture delivers JPEG by default.
        val bytes = ByteArray(buffer.remaining())
        buffer.get(bytes)
        val bitmap = android.graphics.BitmapFactory.decodeByteArray(bytes, 0, bytes.size)

        // 处理旋转
        return if (bitmap != null) {
            // Rotation follows the target rotation set on ImageCapture. For 90 degrees, a 640x480
            // decode becomes 480x640, and the unrotated bitmap is recycled once the copy exists.
            val rotationDegrees = imageProxy.imageInfo.rotationDegrees
            if (rotationDegrees != 0) {
                val matrix = Matrix().apply {
                    postRotate(rotationDegrees.toFloat())
                }
                Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
                    .also { bitmap.recycle() }
            } else {
                bitmap
            }
        } else {
            null
        }
    }

    /**
     * 初始化（在 onCreate 中调用）
     */
    fun initialize() {
        // The detector and executor must exist before attachToContainer; otherwise
        // bindCameraUseCases fails when it uses cameraExecutor.
        initDetector()
        initCameraExecutor()
    }

    /**
     * 创建相机线程池
     */
    private fun initCameraExecutor() {
        cameraExecutor = Executors.newSingleThreadExecutor()
    }

    /**
     * 初始化人脸检测器
     */
    private fun initDetector() {
        // Configured once. handleDetectionResult still applies the callback's own min/max face
        // counts to every result.
        faceDetector = MLKitFaceDetector().apply {
            initialize(context)
            config = (
                FaceDetectorConfig(
                    enableClassification = true,
                    enableTracking = true,
                    maxFaceCount = 1,
                    minFaceSize = 0.15f
                )
            )
        }
    }

    /**
     * 获取当前重试次数
     */
    fun getCurrentRetryCount(): Int {
        return currentRetryCount
    }

    /**
     * 获取最近一次有效的检测结果
     */
    fun getLastDetectionResult(): FaceDetectionResult? {
        return lastDetectionResult
    }

    /**
     * 启动相机
     */
    @SuppressLint("RestrictedApi")
    private fun startCamera() {
        // Without a PreviewView (not attached, or already detached) the camera is not started.
        val container = previewView ?: return

        val cameraProviderFuture = ProcessCameraProvider.getInstance(context)

        // The listener runs on the main executor, so binding and isRunning change on the main
        // thread. bindCameraUseCases catches its own bind errors, so isRunning becomes true unless
        // getting the provider or building the use cases throws.
        cameraProviderFuture.addListener({
            try {
                cameraProvider = cameraProviderFuture.get()
                bindCameraUseCases(container)
                isRunning = true
            } catch (e: SecurityException) {
                XLog.e(TAG, "相机权限被拒绝", e)
                callback.onFaceStatusChanged(FACE_STATUS_PERMISSION_DENIED, null)
            } catch (e: Exception) {
                XLog.e(TAG, "相机初始化失败", e)
                callback.onCaptureFailed("相机初始化失败")
            }
        }, ContextCompat.getMainExecutor(context))
    }

    /**
     * 设置为矩形预览
     */
    fun setRectPreview():  CameraFaceDetectionManager {
        // Returns this for chaining. The shape is used by the next attach and by the next detach.
        this.isCirclePreview = false
        return this
    }

    /**
     * 设置圆形预览
     */
    fun setCirclePreview():  CameraFaceDetectionManager {
        this.isCirclePreview = true
        return this
    }

    /**
     * 设置是否显示提示文字
     */
    fun setShowTipText(show: Boolean): CameraFaceDetectionManager {
        // Takes effect on the next attachToContainer, because the label is only created there.
        return this.apply { showTipText = show }
    }

    /**
     * 设置提示文字
     */
    fun setTipText(text: String): CameraFaceDetectionManager {
        // Stores the text for future attaches and also updates a label that already exists.
        this.tipText = text
        tipTextView?.text = text
        return this
    }

    /**
     * 设置最大重试次数
     */
    fun setMaxRetryCount(count: Int): CameraFaceDetectionManager {
        // attachToContainer overwrites this with callback.maxRetryCount, so the value only holds
        // if it is set after attaching.
        maxRetryCount = count
        return this
    }

    /**
     * 从容器移除视图并停止相机
     */
    fun detachFromContainer() {
        // Stopping first means no further frames are analysed while views are removed.
        stopCamera()

        if (isCirclePreview) {
            circleContainer?.removeView(previewView)
            attachedContainer?.removeView(circleContainer)
            circleContainer = null
        } else {
            attachedContainer?.removeView(previewView)
        }

        // With previewView null, a later startCamera does nothing until the next attach.
        previewView = null
        attachedContainer = null
    }

    /**
     * 释放资源（在 onDestroy 中调用）
     */
    fun release() {
        // Setting hasCaptured true makes any frames still queued close right away in
        // processImageProxy.
        isRunning = false
        hasCaptured = true

        // 安全地解绑相机用例
        try {
            cameraProvider?.unbindAll()
        } catch (e: Exception) {
            XLog.e(TAG, "解绑相机失败", e)
        }

        // 安全地从容器移除自定义视图
        try {
            if (isCirclePreview) {
                circleContainer?.removeView(previewView)
                attachedContainer?.removeView(circleContainer)
                circleContainer = null
            } else {
                attachedContainer?.removeView(previewView)
            }
        } catch (e: Exception) {
            XLog.e(TAG, "移除视图失败", e)
        }

        previewView = null
        attachedContainer = null
        overlayView = null
        tipTextView = null

        if (::cameraExecutor.isInitialized) {
            try {
                // shutdownNow drops pending analysis and capture callbacks. After release,
                // initialize must run again before this manager is reused.
                cameraExecutor.shutdownNow()
            } catch (e: Exception) {
                XLog.e(TAG, "关闭线程池失败", e)
            }
        }

        // 安全地释放检测器
        try {
            faceDetector?.release()
        } catch (e: Exception) {
            XLog.e(TAG, "释放检测器失败", e)
        }
        faceDetector = null

        cameraProvider = null
        imageCapture = null
        imageAnalyzer = null
    }

    /**
     * 重置状态（用于重新开始检测）
     */
    fun resetCaptureState() {
        // Resumes analysis and allows another auto capture, for example after a capture succeeded
        // or retries ran out; the retry count is kept.
        hasCaptured = false
    }

    /**
     * 重置重试计数
     */
    fun resetRetryCount() {
        currentRetryCount = 0
    }

    /**
     * 重置所有状态和计数
     */
    fun resetAllState() {
        // Resets both the capture gate and the retry count, as resetCaptureState plus
        // resetRetryCount.
        hasCaptured = false
        currentRetryCount = 0
    }

    /**
     * 公共方法：停止相机
     */
    fun stopCamera() {
        // isRunning is cleared before unbinding, so detection coroutines already in flight drop
        // their results.
        isRunning = false
        try {
            cameraProvider?.unbindAll()
        } catch (e: Exception) {
            XLog.e(TAG, "停止相机失败", e)
        }
    }

    /**
     * 更新提示文字
     */
    fun updateTipText(text: String) {
        // Unlike setTipText, the stored tipText is unchanged, so the next attach shows the old
        // text again.
        tipTextView?.text = text
    }

    /**
     * 绑定相机用例（内部方法）
     */
    @SuppressLint("RestrictedApi")
    private fun bindCameraUseCases(container: PreviewView) {
        // The local copy shadows the field; if no provider has been obtained, nothing is bound.
        val cameraProvider = cameraProvider ?: return

        // 取消之前的绑定
        cameraProvider.unbindAll()

        // 创建预览
        val preview = Preview.Builder().build().apply {
            setSurfaceProvider(container.surfaceProvider)
        }

        // 获取当前屏幕方向
        val rotation = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            context.display?.rotation ?: Surface.ROTATION_0
        } else {
            @Suppress("DEPRECATION")
            context.getSystemService(WindowManager::class.java)?.defaultDisplay?.rotation
                ?: Surface.ROTATION_0
        }

        // 创建图片捕获用例（拍摄模式与目标旋转角度）
        val imageCaptureBuilder = ImageCapture.Builder()
        imageCaptureBuilder.setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
        // Target rotation decides the rotationDegrees that imageProxyToBitmap later applies to the
        // still.
        imageCaptureBuilder.setTargetRotation(rotation)
        imageCapture = imageCaptureBuilder.build()

        // 创建图片分析用例（分辨率 1280x720）
        val analysisBuilder = ImageAnalysis.Builder()
        // A 4:3 aspect ratio is preferred (with automatic fallback). Within it, the size closest
        // to 1280x720 is chosen, trying higher sizes before lower ones.
        val resolutionStrategy = ResolutionStrategy(Size(1280, 720), ResolutionStrategy.FALLBACK_RULE_CLOSEST_HIGHER_THEN_LOWER)
        val resolutionSelector = ResolutionSelector.Builder().setAspectRatioStrategy(AspectRatioStrategy.RATIO_4_3_FALLBACK_AUTO_STRATEGY)
            .setResolutionStrategy(resolutionStrategy).build()
        analysisBuilder.setResolutionSelector(resolutionSelector)
        // With KEEP_ONLY_LATEST, no new frame is delivered while one is still open. Frames close
        // only after detection finishes, so detection speed limits the analysis rate and stale
        // frames are dropped.
        analysisBuilder.setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
        val img = analysisBuilder.build().apply {
            // The analyzer runs on the single-thread cameraExecutor; the heavy work is then moved
            // to a coroutine.
            setAnalyzer(cameraExecutor) { imageProxy ->
                processImageProxy(imageProxy)
            }
        }
        imageAnalyzer = img

        // 选择摄像头
        val cameraSelector = CameraSelector.DEFAULT_FRONT_CAMERA

        try {
            // 绑定用例到生命周期
            cameraProvider.bindToLifecycle(
                lifecycleOwner,
                cameraSelector,
                preview,
                imageCapture,
                img
            )
        } catch (e: SecurityException) {
            XLog.e(TAG, "相机权限被拒绝", e)
            callback.onFaceStatusChanged(FACE_STATUS_PERMISSION_DENIED, null)
        } catch (e: Exception) {
            XLog.e(TAG, "绑定相机用例失败", e)
            callback.onCaptureFailed("相机启动失败")
        }
    }

    /**
     * 拍照
     */
    fun capturePhoto() {
        // Snapshots are taken so later frames cannot change the face count reported for this
        // capture. A manual call with no valid detection counts as a failed attempt.
        val result = lastDetectionResult
        val capture = imageCapture

        if (result == null) {
            handleRetryOrFailed("未检测到人脸")
            return
        }

        if (capture == null) {
            handleRetryOrFailed("相机未初始化")
            return
        }

        // Capture callbacks run on cameraExecutor, not the main thread.
        capture.takePicture(
            cameraExecutor,
            object : ImageCapture.OnImageCapturedCallback() {
                override fun onCaptureSuccess(image: ImageProxy) {
                    val bitmap = imageProxyToBitmap(image)
                    // The frame is closed as soon as it is decoded, since the bitmap no longer
                    // needs its buffer.
                    image.close()

                    if (bitmap != null) {
                        // processCapturedImage does its own work off-thread and posts its result
                        // to the main thread. Success resets neither hasCaptured nor the retry
                        // count.
                        processCapturedImage(bitmap, result.faces.size)
                    } else {
                        // This runs on cameraExecutor, so the retry handling is posted to the main
                        // thread.
                        ContextCompat.getMainExecutor(context).execute {
                            handleRetryOrFailed("拍照失败")
                        }
                    }
                }

                override fun onError(exception: ImageCaptureException) {
                    XLog.e(TAG, "拍照失败", exception)
                    // Posted to the main thread, so retry state changes on the same thread as
                    // handleDetectionResult.
                    ContextCompat.getMainExecutor(context).execute {
                        handleRetryOrFailed("拍照失败")
                    }
                }
            })
    }

    /**
     * 处理拍摄的图片（水平翻转 + Base64转换）
     */
    private fun processCapturedImage(bitmap: Bitmap, faceCount: Int) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // 水平翻转
                val matrix = Matrix().apply {
                    // Scale -1 on x mirrors the image horizontally, so the photo matches the
                    // mirrored front-camera preview.
                    postScale(-1f, 1f)
                }
                val flippedBitmap = Bitmap.createBitmap(
                    bitmap,
                    0, 0,
                    bitmap.width, bitmap.height,
                    matrix,
                    true
                )
                // The source bitmap is recycled only after the flipped copy is built.
                bitmap.recycle()

                // 转换为Base64
                val base64 = bitmapToBase64(flippedBitmap)
                flippedBitmap.recycle()

                withContext(Dispatchers.Main) {
                    if (base64 != null) {
                        callback.onCaptureSuccess(base64, faceCount)
                    } else {
                        // Encoding and processing failures go straight to onCaptureFailed; they do
                        // not consume a retry or clear hasCaptured.
                        callback.onCaptureFailed("图片处理失败")
                    }
                }
            } catch (e: Exception) {
                XLog.e(TAG, "处理照片失败", e)
                withContext(Dispatchers.Main) {
                    callback.onCaptureFailed("处理照片失败")
                }
            }
        }
    }

    /**
     * 处理图像分析
     */
    private fun processImageProxy(imageProxy: ImageProxy) {
        // Frames are closed immediately when not needed, so CameraX can deliver the next one.
        if (hasCaptured || !isRunning) {
            imageProxy.close()
            return
        }

        val detector = faceDetector
        if (detector == null) {
            imageProxy.close()
            return
        }

        try {
            // 使用 IO 调度器避免阻塞主线程
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    // 检查相机是否仍在运行
                    if (!isRunning) {
                        return@launch
                    }
                    val result = detector.detectFromImageProxy(imageProxy)
                    XLog.d(TAG, "人脸检测结果: success=${result.success}, faceCount=${result.faces.size}")
                    // 切换到主线程更新 UI
                    withContext(Dispatchers.Main) {
                        // A third check on the main thread drops results that arrive after a stop.
                        if (isRunning) {
                            handleDetectionResult(result)
                        }
                    }
                } catch (e: Exception) {
                    XLog.e(TAG, "处理图像失败", e)
                } finally {
                    imageProxy.close()
                }
            }
        } catch (e: Exception) {
            // If the launch itself fails, the finally block never runs, so the frame is closed
            // here.
            XLog.e(TAG, "启动图像处理失败", e)
            imageProxy.close()
        }
    }

    /**
     * 回调接口
     */
    interface Callback {
        /**
         * 人脸检测状态变化
         * @param status 状态码：FACE_STATUS_NO_FACE / FACE_STATUS_SUCCESS / FACE_STATUS_MULTIPLE_FACES
         * @param result 检测结果（状态为 SUCCESS 或 MULTIPLE_FACES 时有值）
         */
        fun onFaceStatusChanged(status: Int, result: FaceDetectionResult?)

        /**
         * 拍照成功
         * @param base64 Base64编码的图片
         * @param faceCount 检测到的人脸数量
         */
        fun onCaptureSuccess(base64: String?, faceCount: Int)

        /**
         * 拍照失败
         */
        fun onCaptureFailed(errorMessage: String)

        /** 允许的最小人脸数量（默认1） */
        val minFaceCount: Int get() = 1

        /** 允许的最大人脸数量（默认1） */
        val maxFaceCount: Int get() = 1

        /** 是否自动拍照（默认true，false则手动调用capturePhoto） */
        val isAutoCapture: Boolean get() = true

        /** 拍照模式（默认MODE_DETECT_AND_CAPTURE） */
        val detectMode: Int get() = MODE_DETECT_AND_CAPTURE

        /** 最大重试次数（默认3） */
        val maxRetryCount: Int get() = 3

        /** 重试次数耗尽时的回调 */
        fun onRetryExhausted() {}
    }
}
