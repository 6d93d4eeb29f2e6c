/*
 * Runs a CameraX back-camera session that shows a preview, takes still pictures and checks
 * analysis frames for document edges. attachToContainer adds a PreviewView and gets the process
 * camera provider asynchronously, then binds the preview, capture and analysis use cases.
 * initialize must run first, because the analyzer, FairScan setup and capture callbacks all run on
 * the single cameraExecutor thread. Each admitted frame becomes an upright Bitmap and goes to
 * FairScanDocumentDetector, or to DocumentEdgeDetector when that returns null. The corners are
 * then smoothed and scored, reported through Callback.onLiveEdgeDetected, and cached for
 * getLatestDetection.
 */
package com.tortalix.libjsbridge.activity.documentscan

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.os.Build
import android.view.Gravity
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.camera.view.PreviewView
import androidx.lifecycle.LifecycleOwner
import androidx.core.content.ContextCompat
import androidx.camera.core.ImageCapture
import com.tortalix.libbase.base.log.XLog
import androidx.camera.lifecycle.ProcessCameraProvider
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.sqrt
import org.opencv.android.Utils
import org.opencv.core.Mat
import org.opencv.imgproc.Imgproc
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import org.opencv.core.CvType

/**
 * 相机管理器
 *
 * 使用 CameraX 管理相机预览、拍照和帧分析。
 * 帧分析优先使用 FairScan 检测文档边缘，失败时降级到 OpenCV，并计算多维综合质量评分（包含边缘检测质量、稳定性、边缘接近度、预览尺寸、形状一致性），
 * 通过回调将实时边缘数据和综合质检评分提供给 UI 层。
 */
class CameraDocumentScanManager(
    private val context: Context,
    private val lifecycleOwner: LifecycleOwner,
    private val callback: Callback
) {
    /**
     * DETECTION_THROTTLE_MS of 200 lets at most about five frames per second reach detection.
     * SMOOTH_FACTOR moves each smoothed corner 35% of the way toward the newest raw position on
     * every detection.
     */
    companion object {
        private const val TAG = "CameraDocScan"

        // ==================== 帧分析限流参数 ====================

        /**
         * 帧检测最小间隔 (毫秒)
         */
        private const val DETECTION_THROTTLE_MS = 200L

        // ==================== 平滑参数 ====================

        /**
         * 坐标平滑因子 (0~1)
         * 值越小越平滑但跟踪越慢，值越大跟踪越快但抖动越大。
         */
        private const val SMOOTH_FACTOR = 0.35f
    }

    // 帧分析限流：两帧连续检测时间不能小于 200ms（在分析线程中写入）
    private var lastDetectionTime = 0L

    // 相机执行器
    private lateinit var cameraExecutor: ExecutorService

    // 相机提供者
    private var cameraProvider: ProcessCameraProvider? = null

    // 图像捕获用例
    private var imageCapture: ImageCapture? = null

    // 图像分析用例
    private var imageAnalysis: ImageAnalysis? = null

    // 预览视图
    private var previewView: PreviewView? = null

    // 父容器
    private var attachedContainer: FrameLayout? = null

    // 闪光灯状态
    private var isTorchOn = false

    // 是否启用帧分析
    private val analysisEnabled = AtomicBoolean(true)

    // 是否正在进行帧检测（防止并发检测）
    private val isDetecting = AtomicBoolean(false)

    // 相机是否已启动
    private var isRunning = false

    // ==================== 平滑状态 ====================

    /** 上一次平滑后的四角坐标（用于 lerp 插值） */
    private var smoothedCorners: DocumentCorners? = null

    /** 上一次检测到的原始坐标（用于计算一致性评分） */
    private var prevRawCorners: DocumentCorners? = null

    /** 连续稳定帧计数（连续检测到边缘的帧数） */
    private var stableCount = 0

    /** 连续边缘丢失帧计数（用于短暂丢失时继续显示） */
    private var missCount = 0

    /**
     * 有效帧分辨率（从第一帧确定）。
     */
    private var effectiveFrameW = 0
    /**
     * Written only while effectiveFrameW is still 0, so they keep the size of the first converted
     * frame; neither stopCamera nor release resets them.
     */
    private var effectiveFrameH = 0

    // 缓存的最新平滑角点（供 getLatestDetection 使用）
    @Volatile private var latestSmoothedCorners: DocumentCorners? = null

    // 缓存的最新角点对应的有效宽度/高度
    @Volatile private var latestFrameW = 0
    /**
     * These are volatile because the analyzer thread writes them and getLatestDetection reads them
     * from the caller's thread. They change only when corners are non-null, so they keep the last
     * size at which a document was found.
     */
    @Volatile private var latestFrameH = 0

    /**
     * 相机管理回调接口
     */
    interface Callback {
        /**
         * 实时边缘检测回调
         * @param corners 检测到的角点，null 表示未检测到
         * @param confidence 检测置信度 0~1
         * @param frameWidth 原始帧宽度（像素）
         * @param frameHeight 原始帧高度（像素）
         */
        fun onLiveEdgeDetected(corners: DocumentCorners?, confidence: Float, frameWidth: Int, frameHeight: Int)

        /**
         * 拍照完成回调
         */
        fun onCaptureComplete(bitmap: Bitmap)

        /**
         * 错误回调
         */
        fun onError(message: String)
    }

    /**
     * 帧分析 lambda
     *
     * 节流机制：200ms 内只处理一帧（≈5fps 检测频率），其余帧直接跳过；上一帧仍在检测时也跳过。
     */
    private val frameAnalyzer = ImageAnalysis.Analyzer { imageProxy ->
        try {
            // Frames that arrive before startCameraProvider sets isRunning, after stopCamera, or
            // while analysis is disabled are closed at once. CameraX delivers no further analysis
            // frames until each ImageProxy is closed.
            if (!isRunning || !analysisEnabled.get()) {
                imageProxy.close()
                return@Analyzer
            }

            // Example: after a detection at t=850, a frame at t=1000 is dropped (150 < 200) and a
            // frame at t=1060 goes on.
            val now = System.currentTimeMillis()
            if (now - lastDetectionTime < DETECTION_THROTTLE_MS) {
                imageProxy.close()
                return@Analyzer
            }

            // Claims the single detection slot; a frame that arrives while another detection still
            // holds it is dropped.
            if (!isDetecting.compareAndSet(false, true)) {
                imageProxy.close()
                return@Analyzer
            }

            // The timestamp is recorded only after the slot is claimed, so dropped frames never
            // delay the next allowed detection.
            lastDetectionTime = now

            try {
                // The proxy is closed right after conversion, since its pixels are now copied. If
                // the camera stopped in the meantime, the result is discarded and no callback is
                // made.
                val bitmap = imageProxyToBitmap(imageProxy)
                imageProxy.close()
                if (bitmap == null || !isRunning) return@Analyzer

                // 确定有效帧分辨率（从第一帧）
                if (effectiveFrameW == 0) {
                    effectiveFrameW = bitmap.width
                    effectiveFrameH = bitmap.height
                    XLog.d(TAG, "检测帧尺寸: ${bitmap.width}x${bitmap.height}")
                }

                // 优先使用 FairScan 分割器获取边缘，降级到 OpenCV
                var fairCorners = FairScanDocumentDetector.detectEdges(bitmap)
                // fairCorners is reused to hold the OpenCV result, so corners is null only when
                // both detectors return null.
                val corners = if (fairCorners != null) {
                    XLog.d(TAG, "帧检测来源: FairScan 分割")
                    fairCorners
                } else {
                    // FairScan 未检测到，降级到 OpenCV 边缘检测
                    fairCorners = DocumentEdgeDetector.detectEdges(bitmap)
                    if (fairCorners != null) {
                        XLog.d(TAG, "帧检测来源: OpenCV (FairScan 降级)")
                    }
                    fairCorners
                }

                // Edge quality is a fixed 0.8 whenever either detector found corners, and 0
                // otherwise. The width and height are taken after rotation, so corners and frame
                // size share one coordinate space.
                processDetectionResult(corners, if (corners != null) 0.8f else 0f, bitmap.width, bitmap.height)
                bitmap.recycle()
            } catch (e: Exception) {
                XLog.e(TAG, "帧检测异常: ${e.message}")
            } finally {
                // Runs on every path, including the early return and any exception, so a failed
                // frame never blocks later detections.
                isDetecting.set(false)
            }
        } catch (e: Exception) {
            // Handles failures that happen before the inner try claims the slot or converts the
            // frame.
            imageProxy.close()
            isDetecting.set(false)
        }
    }

    // ==================== 预览管理 ====================

    /**
     * 将相机预览区域附加到指定容器
     */
    fun attachToContainer(container: FrameLayout) {
        // Detaching first stops the camera and removes any earlier PreviewView, so repeated attach
        // calls leave a single preview.
        detachFromContainer()

        val preview = PreviewView(context).apply {
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT,
                Gravity.CENTER
            )
            // FIT_CENTER shows the whole camera frame inside the container instead of cropping it.
            setScaleType(PreviewView.ScaleType.FIT_CENTER)
        }

        previewView = preview
        // Index 0 places the preview beneath the container's other children, so views already
        // added stay on top of it.
        container.addView(preview, 0)
        attachedContainer = container

        // startCamera returns before binding finishes on the main thread, so imageCapture and
        // isRunning are not ready when attach returns.
        startCamera()
    }

    /**
     * 从容器移除相机预览区域
     * 只停止相机预览，不释放 executor。解绑后下次 attach 可重新 bind。
     */
    fun detachFromContainer() {
        // Only the use cases are unbound; the executor and the smoothing state stay as they are.
        stopCamera()
        attachedContainer?.removeView(previewView)
        previewView = null
        attachedContainer = null
    }

    /**
     * 获取最新一次检测到的平滑角点及其对应的帧宽高。
     *
     * 没有角点或帧尺寸无效时返回 null。
     */
    fun getLatestDetection(): Triple<DocumentCorners, Int, Int>? {
        // Returns null until a frame with corners has been processed, and again after
        // smoothCorners drops the corners, because processDetectionResult then stores null.
        val corners = latestSmoothedCorners ?: return null
        val w = latestFrameW
        val h = latestFrameH
        if (w <= 0 || h <= 0) return null
        return Triple(corners, w, h)
    }

    /**
     * 创建相机执行器，并在后台线程初始化 FairScan 检测器
     */
    fun initialize() {
        // This must be called before attach: cameraExecutor is lateinit, and reading it before
        // this throws, which startCameraProvider reports as "相机初始化失败".
        cameraExecutor = Executors.newSingleThreadExecutor()
        // The single-thread executor runs tasks in order, so FairScan setup finishes before any
        // analysis frame is processed on that thread.
        cameraExecutor.execute {
            FairScanDocumentDetector.init(context)
        }
    }

    /**
     * 释放所有资源（完整销毁相机时调用）
     */
    fun release() {
        // The flags are cleared first so an in-flight analysis drops its result. After shutdownNow
        // the executor rejects new tasks, so initialize must run again before the manager is
        // reused.
        isRunning = false
        analysisEnabled.set(false)
        isTorchOn = false
        try { cameraProvider?.unbindAll() } catch (_: Exception) {}
        previewView = null
        attachedContainer = null
        if (::cameraExecutor.isInitialized) {
            try { cameraExecutor.shutdownNow() } catch (_: Exception) {}
        }
        cameraProvider = null
        imageCapture = null
        imageAnalysis = null
    }

    /**
     * 设置是否启用帧分析
     */
    fun setAnalysisEnabled(enabled: Boolean) {
        // When disabled, frames are closed without detection, but the smoothing state is kept, so
        // re-enabling continues from the old corners.
        analysisEnabled.set(enabled)
    }

    // ==================== 拍照 ====================

    /**
     * 执行拍照
     */
    fun captureDocument() {
        // imageCapture stays null until bindUseCases has run at least once.
        val capture = imageCapture ?: run {
            callback.onError("相机未就绪")
            return
        }

        // The callback runs on cameraExecutor, so onCaptureComplete and onError arrive on that
        // background thread, queued behind any analysis work. The callback takes ownership of the
        // delivered bitmap.
        capture.takePicture(cameraExecutor, object : ImageCapture.OnImageCapturedCallback() {
            override fun onCaptureSuccess(image: ImageProxy) {
                // The capture goes through the same conversion, so the delivered bitmap is already
                // rotated upright by rotationDegrees.
                val bitmap = imageProxyToBitmap(image)
                image.close()
                if (bitmap != null) {
                    callback.onCaptureComplete(bitmap)
                } else {
                    callback.onError("拍照解码失败")
                }
            }

            override fun onError(exception: ImageCaptureException) {
                XLog.e(TAG, "拍照失败: ${exception.message}")
                callback.onError("拍照失败")
            }
        })
    }

    // ==================== 内部方法 ====================

    /**
     * 将 ImageProxy 转换为 Bitmap
     */
    private fun imageProxyToBitmap(image: ImageProxy): Bitmap? {
        // YUV_420_888 frames are converted through OpenCV. Any other format is treated as
        // compressed data in the first plane.
        return when (image.format) {
            ImageFormat.YUV_420_888 -> {
                val yBuffer = image.planes[0].buffer
                val uBuffer = image.planes[1].buffer
                val vBuffer = image.planes[2].buffer

                val height = image.height
                val width = image.width

                val ySize = yBuffer.remaining()
                val uSize = uBuffer.remaining()
                val vSize = vBuffer.remaining()

                // 按 Y、V、U 的顺序拼接三个平面的数据
                val nv21 = ByteArray(ySize + uSize + vSize)
                // The buffer is laid out as all Y bytes, then V, then U. Example: for a 640x480
                // frame, Y is 307200 bytes, and the Mat below has 480*3/2 = 720 rows of 640 bytes,
                // 460800 bytes in all.
                yBuffer.get(nv21, 0, ySize)

                val uBytes = ByteArray(uSize)
                val vBytes = ByteArray(vSize)
                uBuffer.get(uBytes)
                vBuffer.get(vBytes)

                System.arraycopy(vBytes, 0, nv21, ySize, vSize)
                System.arraycopy(uBytes, 0, nv21, ySize + vSize, uSize)

                try {
                    // The conversion needs OpenCV Mats, so when DocumentEdgeDetector.init()
                    // reports false the frame yields null and is skipped.
                    if (!DocumentEdgeDetector.init()) return null

                    val yuvMat = Mat((height * 3) / 2, width, CvType.CV_8UC1)
                    yuvMat.put(0, 0, nv21)
                    val rgbMat = Mat()
                    // NV21 becomes three-channel RGB, which matToBitmap writes into a width x
                    // height ARGB_8888 bitmap.
                    Imgproc.cvtColor(yuvMat, rgbMat, Imgproc.COLOR_YUV2RGB_NV21)
                    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                    Utils.matToBitmap(rgbMat, bitmap)
                    yuvMat.release()
                    rgbMat.release()

                    // rotationDegrees is the clockwise rotation CameraX reports for making the
                    // image upright. At 90, a 640x480 frame becomes a 480x640 bitmap.
                    val rotation = image.imageInfo.rotationDegrees
                    if (rotation != 0) {
                        val matrix = Matrix().apply { postRotate(rotation.toFloat()) }
                        val rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
                        // createBitmap may return the same instance when no transform is needed,
                        // so only a distinct source is recycled.
                        if (rotated !== bitmap) bitmap.recycle()
                        rotated
                    } else {
                        bitmap
                    }
                } catch (e: Exception) {
                    XLog.e(TAG, "YUV转换异常: ${e.message}")
                    null
                }
            }
            else -> {
                // JPEG 格式，直接解码
                val buffer = image.planes[0].buffer
                val data = ByteArray(buffer.remaining())
                buffer.get(data)
                // A decode failure returns null, which captureDocument reports as "拍照解码失败".
                val bitmap = BitmapFactory.decodeByteArray(data, 0, data.size) ?: return null

                val rotation = image.imageInfo.rotationDegrees
                if (rotation != 0) {
                    val matrix = Matrix().apply { postRotate(rotation.toFloat()) }
                    val rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
                    if (rotated !== bitmap) bitmap.recycle()
                    rotated
                } else {
                    bitmap
                }
            }
        }
    }

    // ==================== 帧分析处理 ====================

    /**
     * 处理帧分析结果：平滑角点、计算综合评分并回调。
     */
    private fun processDetectionResult(
        rawCorners: DocumentCorners?,
        edgeQuality: Float,
        bitmapW: Int,
        bitmapH: Int
    ) {
        val corners = smoothCorners(rawCorners)

        if (corners != null) {
            // stableCount also grows on frames where smoothCorners returns held corners for a
            // missing detection, so up to three misses keep it rising.
            stableCount++
        } else {
            stableCount = 0
        }

        // The weights sum to 1. Example: on the first detection, stability is 1/3, so the score is
        // 0.15+0.12+0.15+0.15+0.10 = 0.67. From the third frame on, stability is 1 and the same
        // inputs give 0.97.
        val score = if (corners != null) {
            val sizeScore = calculatePreviewSizeScore(corners, bitmapW, bitmapH)
            val stabilityScore = (stableCount / 3f).coerceAtMost(1f)
            val edgeProximityScore = calculateEdgeProximityScore(corners, bitmapW, bitmapH)

            // When raw is null but held corners are returned, the smoothed corners stand in for
            // raw here and become the next prevRawCorners.
            val consistencyScore = calculateConsistencyScore(rawCorners ?: corners)
            prevRawCorners = rawCorners ?: corners

            (0.45f * stabilityScore +
             0.15f * edgeQuality +
             0.15f * edgeProximityScore +
             0.15f * sizeScore +
             0.10f * consistencyScore).coerceIn(0f, 1f)
        } else {
            // Clearing it on a full loss makes the first frame after the document is found again
            // score consistency 1.0.
            prevRawCorners = null
            0f
        }

        // 传递平滑后的坐标和综合评分
        callback.onLiveEdgeDetected(corners, score, bitmapW, bitmapH)

        // 缓存最新平滑角点，供 getLatestDetection 使用
        latestSmoothedCorners = corners
        // The size is updated only together with corners, so getLatestDetection pairs corners with
        // the frame they came from.
        if (corners != null) {
            latestFrameW = bitmapW
            latestFrameH = bitmapH
        }
    }

    /**
     * 坐标平滑：对检测到的角点做 lerp 插值，减少逐帧抖动。
     *
     * 当边缘在短时间为 null 时（连续 ≤3 帧），保持上一次角点不变。超过 3 帧丢失则清除。
     */
    private fun smoothCorners(raw: DocumentCorners?): DocumentCorners? {
        // For four null results in a row, this returns held, held, held, then null, with missCount
        // going 1, 2, 3 and then back to 0. If nothing was held, the held value is null too.
        if (raw == null) {
            if (missCount < 3) {
                missCount++
                return smoothedCorners
            }
            smoothedCorners = null
            missCount = 0
            return null
        }
        missCount = 0

        val prev = smoothedCorners
        // The first detection after a clear is taken as is, rather than interpolated from a stale
        // position.
        if (prev == null) {
            smoothedCorners = raw
            return raw
        }
        val result = DocumentCorners(
            lerp(prev.topLeft, raw.topLeft, SMOOTH_FACTOR),
            lerp(prev.topRight, raw.topRight, SMOOTH_FACTOR),
            lerp(prev.bottomRight, raw.bottomRight, SMOOTH_FACTOR),
            lerp(prev.bottomLeft, raw.bottomLeft, SMOOTH_FACTOR)
        )
        smoothedCorners = result
        return result
    }

    /** 线性插值 */
    private fun lerp(a: DocumentCorner, b: DocumentCorner, t: Float): DocumentCorner {
        // Example: a.x=100, b.x=200, t=0.35 gives 135. Another detection at 200 gives 135+65*0.35
        // = 157.75, since the gap shrinks by a factor of 0.65 each time.
        return DocumentCorner(
            a.x + (b.x - a.x) * t,
            a.y + (b.y - a.y) * t
        )
    }

    // ==================== 质量评分 ====================

    /**
     * 计算预览尺寸评分
     */
    private fun calculatePreviewSizeScore(corners: DocumentCorners, frameW: Int, frameH: Int): Float {
        val xs = listOf(corners.topLeft.x, corners.topRight.x, corners.bottomRight.x, corners.bottomLeft.x)
        val ys = listOf(corners.topLeft.y, corners.topRight.y, corners.bottomRight.y, corners.bottomLeft.y)

        // The minimums are clamped at 0 but the maximums are not clamped to the frame. The elvis
        // fallbacks apply only to empty lists, and these lists always hold four values.
        val minX = xs.minOrNull()?.coerceAtLeast(0f) ?: 0f
        val maxX = xs.maxOrNull() ?: frameW.toFloat()
        val minY = ys.minOrNull()?.coerceAtLeast(0f) ?: 0f
        val maxY = ys.maxOrNull() ?: frameH.toFloat()

        // Area is the bounding-box fraction of the frame. Example: a 0.5x0.5 box gives 0.25,
        // scoring 1.0; 0.10 scores 0.667; 0.85 scores 0.15/0.30 = 0.5.
        val normW = (maxX - minX) / frameW
        val normH = (maxY - minY) / frameH
        val area = normW * normH
        return when {
            area in 0.15f..0.70f -> 1.0f
            area < 0.15f -> (area / 0.15f).coerceAtLeast(0f)
            else -> ((1.0f - area) / 0.30f).coerceAtLeast(0f)
        }
    }

    /**
     * 计算形状一致性评分。
     * 相邻两次检测角点平均偏移（相对文档尺寸）< 5% -> 1.0；> 20% -> 0.0。
     */
    private fun calculateConsistencyScore(current: DocumentCorners): Float {
        // With no earlier detection, consistency is full.
        val prev = prevRawCorners ?: return 1.0f
        val pairs = listOf(
            current.topLeft to prev.topLeft,
            current.topRight to prev.topRight,
            current.bottomRight to prev.bottomRight,
            current.bottomLeft to prev.bottomLeft
        )
        var totalDist = 0f
        for ((c, p) in pairs) {
            val dx = c.x - p.x
            val dy = c.y - p.y
            totalDist += sqrt(dx * dx + dy * dy)
        }
        val avgDist = totalDist / 4f
        // Scale is the larger of the previous top-edge width and left-edge height, at least 1 px.
        // Example: a 400x500 shape with an average shift of 50 gives relDist 0.1 and a score of
        // 1-0.05/0.15 = 0.667.
        val scale = max(
            abs(prev.topRight.x - prev.topLeft.x),
            abs(prev.bottomLeft.y - prev.topLeft.y)
        ).coerceAtLeast(1f)
        val relDist = avgDist / scale
        return when {
            relDist < 0.05f -> 1.0f
            relDist > 0.20f -> 0f
            else -> 1.0f - ((relDist - 0.05f) / 0.15f)
        }
    }

    /**
     * 计算边缘接近度评分：按落在帧边缘 5% 范围内的角点数量评分。
     *
     * 0~1 个为 1，2 个为 0.6，3 个为 0.3，4 个为 0。
     */
    private fun calculateEdgeProximityScore(corners: DocumentCorners, frameW: Int, frameH: Int): Float {
        val fw = frameW.toFloat()
        val fh = frameH.toFloat()
        val minDist = 0.05f
        // The band is 5% of each dimension, for example 54 px on a 1080-wide frame. A corner near
        // two sides still counts once.
        val bx = fw * minDist
        val by = fh * minDist
        var singleSideCount = 0
        for (c in listOf(corners.topLeft, corners.topRight, corners.bottomRight, corners.bottomLeft)) {
            val hitLeft = c.x < bx
            val hitRight = c.x > fw - bx
            val hitTop = c.y < by
            val hitBottom = c.y > fh - by
            if (hitLeft || hitRight || hitTop || hitBottom) {
                singleSideCount++
            }
        }
        return when {
            singleSideCount >= 4 -> 0.0f
            singleSideCount == 3 -> 0.30f
            singleSideCount == 2 -> 0.60f
            else -> 1.0f
        }
    }

    // ==================== 闪光灯 ====================

    /**
     * 切换闪光灯状态
     * @return 切换成功返回 true
     */
    fun toggleTorch(): Boolean {
        // It binds the back camera to lifecycleOwner with no use cases, just to get a Camera
        // handle. It then blocks for up to 500 ms on the enableTorch future. isTorchOn flips only
        // after that succeeds, so a timeout leaves it unchanged. It returns false before the
        // provider exists.
        return try {
            val provider = cameraProvider
            if (provider != null) {
                // 查找后置摄像头（lensFacing 为 1）
                val backCamera = provider.availableCameraInfos.firstOrNull { it.lensFacing == CameraSelector.LENS_FACING_BACK }
                val boundCamera = backCamera?.let { provider.bindToLifecycle(lifecycleOwner, it.cameraSelector) }
                    ?: return false
                if (!boundCamera.cameraInfo.hasFlashUnit()) {
                    return false
                }
                val enable = !isTorchOn
                boundCamera.cameraControl.enableTorch(enable).get(500, TimeUnit.MILLISECONDS)
                isTorchOn = enable
                XLog.d(TAG, "闪光灯: ${if (enable) "开" else "关"}")
                return true
            }
            false
        } catch (e: TimeoutException) {
            XLog.e(TAG, "切换闪光灯超时: ${e.message}")
            false
        } catch (e: Exception) {
            XLog.e(TAG, "切换闪光灯失败: ${e.message}")
            false
        }
    }

    // ==================== 启停 ====================

    /**
     * 启动相机（容器 attach 后调用）。
     */
    private fun startCamera() {
        // The listener runs on the main executor, because CameraX binds use cases on the main
        // thread.
        val preview = previewView ?: return
        val future = ProcessCameraProvider.getInstance(context)
        future.addListener(Runnable {
            startCameraProvider(preview)
        }, ContextCompat.getMainExecutor(context))
    }

    /**
     * 停止相机并解绑所有用例。
     */
    fun stopCamera() {
        // isRunning is cleared first so the analyzer drops frames at once. Unbind failures are
        // only logged, not reported to the callback.
        isRunning = false
        try {
            cameraProvider?.unbindAll()
        } catch (e: Exception) {
            XLog.e(TAG, "停止相机失败")
        }
    }

    /**
     * 获取相机提供者并绑定用例
     */
    private fun startCameraProvider(preview: PreviewView) {
        try {
            // The future has already completed when this listener runs, so get() returns without
            // waiting. isRunning becomes true once bindUseCases returns, which includes the case
            // where it caught a binding error.
            cameraProvider = ProcessCameraProvider.getInstance(context).get()
            bindUseCases(preview)
            isRunning = true
        } catch (e: SecurityException) {
            XLog.e(TAG, "相机权限被拒绝")
            callback.onError("相机权限被拒绝")
        } catch (e: Exception) {
            XLog.e(TAG, "相机初始化失败: ${e.message}")
            callback.onError("相机初始化失败")
        }
    }

    /**
     * 绑定预览、拍照和分析用例
     */
    private fun bindUseCases(preview: PreviewView) {
        val provider = cameraProvider ?: return
        provider.unbindAll()

        // The display rotation becomes the target rotation for capture and analysis, and so
        // decides the rotationDegrees that imageProxyToBitmap applies. Context.getDisplay throws
        // for a context with no display, and startCameraProvider's catch would report that.
        val rotation = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            context.getDisplay()?.rotation ?: 0
        } else {
            @Suppress("DEPRECATION")
            context.getSystemService(WindowManager::class.java)?.defaultDisplay?.rotation ?: 0
        }

        val previewUseCase = Preview.Builder().build().apply {
            setSurfaceProvider(preview.surfaceProvider)
        }

        // 拍照用例：写入配置项及目标旋转角度后构建
        val captureBuilder = ImageCapture.Builder()
        captureBuilder.setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
        captureBuilder.setTargetRotation(rotation)
        imageCapture = captureBuilder.build()

        // 分析用例：写入配置项及目标旋转角度，校验配置后构建并设置分析器
        val analysisBuilder = ImageAnalysis.Builder()
        // With keep-only-latest, frames that arrive while the analyzer is busy are replaced by the
        // newest one. This works alongside the 200 ms throttle.
        analysisBuilder.setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
        analysisBuilder.setTargetRotation(rotation)
        val analysis = analysisBuilder.build()
        // The analyzer shares cameraExecutor with FairScan setup and capture callbacks, so all of
        // them run one at a time.
        analysis.setAnalyzer(cameraExecutor, frameAnalyzer)
        imageAnalysis = analysis

        try {
            // A bind failure is reported through the callback and not rethrown.
            provider.bindToLifecycle(
                lifecycleOwner,
                CameraSelector.DEFAULT_BACK_CAMERA,
                previewUseCase,
                imageCapture,
                analysis
            )
        } catch (e: Exception) {
            XLog.e(TAG, "绑定相机用例失败: ${e.message}")
            callback.onError("相机启动失败")
        }
    }
}
