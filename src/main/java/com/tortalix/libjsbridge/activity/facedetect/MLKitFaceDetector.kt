/*
 * Runs ML Kit face detection on bitmaps or camera frames and turns each detected face into a
 * FaceData whose centre and size are fractions of the image size. initialize builds the ML Kit
 * client from config, assigning config afterwards rebuilds it, and release closes it. Every detect
 * method first checks that a client exists and reports an uninitialized error if not. Bitmap
 * results go through processFaces, while camera frames are first made upright, then mapped by
 * processFacesFromImageProxy, which also mirrors the horizontal centre.
 */
package com.tortalix.libjsbridge.activity.facedetect

import android.content.Context
import android.graphics.Bitmap
import android.graphics.ImageFormat
import android.graphics.Rect
import android.os.SystemClock
import androidx.annotation.OptIn
import com.tortalix.libbase.base.lanuage.TranslateUtil
import androidx.camera.core.ImageProxy
import com.google.android.gms.tasks.TaskExecutors
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.face.Face
import com.google.mlkit.vision.face.FaceDetection
import com.google.mlkit.vision.face.FaceDetector
import com.google.mlkit.vision.face.FaceDetectorOptions
import com.tortalix.libbase.base.log.XLog
import kotlin.coroutines.resume
import kotlin.math.abs
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * 基于 Google ML Kit 的人脸检测器实现
 **/
class MLKitFaceDetector : IFaceDetector {

    companion object {
        private const val TAG = "MLKitFaceDetector"
    }
    
    /**
     * Null before initialize and after release; the detect methods check it and then dereference
     * it with !! when they start a task.
     */
    private var detector: FaceDetector? = null
    /**
     * Lets initialize run only once, and decides whether assigning config rebuilds the client at
     * once or only stores the value.
     */
    private var isInitialized = false
    
    /**
     * 检测配置（用于运行时调整）
     */
    override var config: FaceDetectorConfig = FaceDetectorConfig()
        set(value) {
            // Before initialize the value is only stored, and initialize later builds the client
            // from it; after initialize, every assignment closes the current client and builds a
            // new one.
            field = value
            // 配置变更后需要重新创建检测器
            if (isInitialized) {
                rebuildDetector()
            }
        }
    
    /**
     * 重新构建检测器（配置变更时调用）
     */
    private fun rebuildDetector() {
        // 关闭旧的检测器
        detector?.close()

        // 构建检测选项
        val landmarkMode = if (config.enableLandmarkDetection) {
            // Each boolean in config maps to the ML Kit ALL constant when true and to NONE when
            // false.
            FaceDetectorOptions.LANDMARK_MODE_ALL
        } else {
            FaceDetectorOptions.LANDMARK_MODE_NONE
        }

        val contourMode = if (config.enableContourDetection) {
            FaceDetectorOptions.CONTOUR_MODE_ALL
        } else {
            FaceDetectorOptions.CONTOUR_MODE_NONE
        }

        val classificationMode = if (config.enableClassification) {
            FaceDetectorOptions.CLASSIFICATION_MODE_ALL
        } else {
            FaceDetectorOptions.CLASSIFICATION_MODE_NONE
        }

        // Only 0 selects FAST; any other value, negative or positive, selects ACCURATE.
        val performanceMode = if (config.performanceMode == 0) {
            FaceDetectorOptions.PERFORMANCE_MODE_FAST
        } else {
            FaceDetectorOptions.PERFORMANCE_MODE_ACCURATE
        }

        val options = FaceDetectorOptions.Builder()
            .setLandmarkMode(landmarkMode)
            .setContourMode(contourMode)
            .setClassificationMode(classificationMode)
            .setPerformanceMode(performanceMode)
            .setMinFaceSize(config.minFaceSize)
            .build()

        // The previous client was closed above before this replacement, so this instance keeps at
        // most one open client.
        detector = FaceDetection.getClient(options)
    }
    
    override fun initialize(context: Context) {
        // Repeated calls do nothing; the context is not used to build the client.
        if (isInitialized) return

        rebuildDetector()

        isInitialized = true
    }

    /**
     * 公共人脸结果处理：坐标归一化 + FaceData 构建
     * @param faces ML Kit 原始检测结果
     * @param bitmap 原始图片（用于计算归一化坐标）
     * @return FaceDetectionResult
     */
    private fun processFaces(faces: List<Face>, bitmap: Bitmap): FaceDetectionResult {
        // No faces is a successful result with an empty list, not a failure.
        if (faces.isEmpty()) {
            return FaceDetectionResult(success = true, faces = emptyList())
        }

        val imgW = bitmap.width
        val imgH = bitmap.height

        val faceDataList = faces.map { face ->
            val boundingBox = face.boundingBox
            val minEyeOpenProbability = face.smilingProbability ?: -1f

            // 归一化指标
            val centerX = (boundingBox.left + boundingBox.width() / 2.0f) / imgW
            val centerY = (boundingBox.top + boundingBox.height() / 2.0f) / imgH
            val w = boundingBox.width().toFloat() / imgW
            val h = boundingBox.height().toFloat() / imgH

            val minAvailable = (minEyeOpenProbability >= 0f && minEyeOpenProbability <= 1f)
            FaceData(
                boundingBox = Rect(boundingBox),
                centerX = centerX,
                centerY = centerY,
                width = w,
                height = h,
                leftEyeOpenProbability = if (minAvailable) face.leftEyeOpenProbability else null,
                rightEyeOpenProbability = face.rightEyeOpenProbability?.takeIf { it >= 0f && it <= 1f },
                smilingProbability = if (minAvailable) minEyeOpenProbability else null,
                headEulerAngleX = face.headEulerAngleX,
                headEulerAngleY = face.headEulerAngleY,
                headEulerAngleZ = face.headEulerAngleZ
            )
        }

        return FaceDetectionResult(success = true, faces = faceDataList)
    }

    /**
     * 从 ImageProxy 专用的人脸结果处理：由于 ImageProxy 坐标系是旋转后的，需要手动处理旋转和镜像
     * @param faces ML Kit 原始检测结果
     * @param imageWidth ImageProxy 宽度
     * @param imageHeight ImageProxy 高度
     * @param rotationDegrees 旋转角度
     * @return FaceDetectionResult
     */
    internal fun processFacesFromImageProxy(
        faces: List<Face>, 
        imageWidth: Int, 
        imageHeight: Int, 
        rotationDegrees: Int
    ): FaceDetectionResult {
        if (faces.isEmpty()) {
            return FaceDetectionResult(success = true, faces = emptyList())
        }

        // 计算旋转后的图片尺寸
        val (rotatedImgW, rotatedImgH) = if (rotationDegrees == 90 || rotationDegrees == 270) {
            // ML Kit boxes for camera frames are in the upright frame, so a 640x480 frame at
            // rotation 90 is normalized against 480 wide and 640 high.
            imageHeight to imageWidth  // 90度或270度旋转时，宽高互换
        } else {
            imageWidth to imageHeight  // 0度或180度旋转时，宽高不变
        }

        XLog.d(TAG, "processFacesFromImageProxy: rotatedWidth=$rotatedImgW, rotatedHeight=$rotatedImgH")

        val faceDataList = faces.map { face ->
            val boundingBox = face.boundingBox
            val minEyeOpenProbability = face.smilingProbability ?: -1f

            XLog.d(TAG, "原始 boundingBox: $boundingBox")

            // 直接计算归一化坐标，X 坐标做水平翻转
            val rawNormalizedX = (boundingBox.left + boundingBox.width() / 2.0f) / rotatedImgW
            // Mirrors the centre horizontally: with width 480, a box at left 100 and width 200
            // gives raw 200 / 480 ≈ 0.417 and a stored centerX ≈ 0.583. Width and height are not
            // mirrored.
            val normalizedX = (1.0f - rawNormalizedX)
            
            val normalizedY = (boundingBox.top + boundingBox.height() / 2.0f) / rotatedImgH

            // 计算宽高的归一化值
            val normalizedWidth = boundingBox.width().toFloat() / rotatedImgW
            val normalizedHeight = boundingBox.height().toFloat() / rotatedImgH

            val minAvailable = (minEyeOpenProbability >= 0f && minEyeOpenProbability <= 1f)
            FaceData(
                boundingBox = Rect(boundingBox),
                centerX = normalizedX,
                centerY = normalizedY,
                width = normalizedWidth,
                height = normalizedHeight,
                leftEyeOpenProbability = if (minAvailable) face.leftEyeOpenProbability else null,
                rightEyeOpenProbability = face.rightEyeOpenProbability?.takeIf { it >= 0f && it <= 1f },
                smilingProbability = if (minAvailable) minEyeOpenProbability else null,
                headEulerAngleX = face.headEulerAngleX,
                headEulerAngleY = face.headEulerAngleY,
                headEulerAngleZ = face.headEulerAngleZ
            )
        }

        return FaceDetectionResult(success = true, faces = faceDataList)
    }

    /**
     * 从 Bitmap 异步检测人脸（回调模式）
     * @param bitmap 待检测的图片
     * @param callback 检测结果回调
     */
    override fun detectFromBitmap(bitmap: Bitmap, callback: FaceDetectCallback) {
        // The failure is reported through the callback on the calling thread before any task
        // starts; nothing is thrown.
        if (!isInitialized || detector == null) {
            callback.onFailed("检测器未初始化")
            return
        }
        
        val startTime = SystemClock.elapsedRealtime()
        
        // 创建输入图像
        val visionFrame = InputImage.fromBitmap(bitmap, 0)
        
        // 异步检测
        val task = detector!!.process(visionFrame)
        // Success is handled on the main thread executor. processFaces reads the bitmap's size
        // there, so the bitmap must stay usable until the callback runs.
        task.addOnSuccessListener(TaskExecutors.MAIN_THREAD) { faces ->
            val result = processFaces(faces, bitmap)
            callback.onDetected(result)
        }
        // The message joins a translated prefix with the exception's message.
        task.addOnFailureListener { e ->
            XLog.e(TAG, "人脸检测失败", e)
            callback.onFailed(TranslateUtil.translate("人脸检测失败: ") + e.message)
        }
    }
    
    /**
     * 从 Bitmap 异步检测人脸（挂起函数模式）
     * @param bitmap 待检测的图片
     * @return FaceDetectionResult 检测结果
     */
    override suspend fun detectFromBitmapSuspend(bitmap: Bitmap): FaceDetectionResult = 
        suspendCancellableCoroutine { continuation ->
            if (!isInitialized || detector == null) {
                // Errors come back as a result with success false and are never thrown, so callers
                // must check success rather than catch.
                continuation.resume(
                    FaceDetectionResult(
                        success = false,
                        errorMessage = "检测器未初始化"
                    )
                )
                return@suspendCancellableCoroutine
            }
            
            val startTime = SystemClock.elapsedRealtime()
            
            // 创建输入图像
            val visionFrame = InputImage.fromBitmap(bitmap, 0)
            
            // 异步检测
            val task = detector!!.process(visionFrame)
            // Each path resumes the continuation exactly once: the uninitialized check, success,
            // or failure.
            task.addOnSuccessListener(TaskExecutors.MAIN_THREAD) { faces ->
                val result = processFaces(faces, bitmap)
                continuation.resume(result)
            }
            task.addOnFailureListener { e ->
                XLog.e(TAG, "人脸检测失败", e)
                continuation.resume(
                    FaceDetectionResult(
                        success = false,
                        errorMessage = TranslateUtil.translate("人脸检测失败: ") + e.message
                    )
                )
            }
        }

        
    /**
     * Only yaw and pitch are checked, and roll (Z) is ignored. Both must be strictly below the
     * threshold. With the default 15, yaw -10 and pitch 20 give false.
     */
    fun isFrontalFace(faceData: FaceData, threshold: Float = 15f): Boolean {
        val yaw = abs(faceData.headEulerAngleY)   // 水平方向角度
        val pitch = abs(faceData.headEulerAngleX) // 垂直方向角度
        
        return yaw < threshold && pitch < threshold
    }
    
    /**
     * 检查活体检测
     * @param faceData 人脸特征数据
     * @return LivenessResult 活体检测结果
     */
    fun checkLiveness(faceData: FaceData): LivenessResult {
        // A missing probability becomes 0.5, which is below the 0.7 threshold, so a face without
        // eye data never passes. Eyes at 0.8 and 0.6 also fail.
        val leftEyeOpen = faceData.leftEyeOpenProbability ?: 0.5f
        val rightEyeOpen = faceData.rightEyeOpenProbability ?: 0.5f
        
        // 双眼都睁开才算通过
        val threshold = 0.7f
        val isLive = leftEyeOpen > threshold && rightEyeOpen > threshold
        
        return LivenessResult(
            passed = isLive,
            actionType = LivenessActionType.BLINK,
            message = if (isLive) "活体检测通过" else "请睁开双眼"
        )
    }

    @OptIn
    suspend fun detectFromImageProxy(imageProxy: ImageProxy): FaceDetectionResult = suspendCancellableCoroutine { continuation ->
        if (!isInitialized || detector == null) {
            XLog.e(TAG, "检测器未初始化")
            // Without a detector, the coroutine resumes with a failed result instead of throwing.
            continuation.resume(FaceDetectionResult(false, errorMessage = "检测器未初始化"))
            return@suspendCancellableCoroutine
        }
        
        val mediaImage = imageProxy.image
        // A proxy without a backing image resumes with a failed result and never reaches ML Kit.
        if (mediaImage == null) {
            XLog.e(TAG, "ImageProxy 中没有有效的图像数据")
            continuation.resume(FaceDetectionResult(false, errorMessage = "ImageProxy 中没有有效的图像数据"))
            return@suspendCancellableCoroutine
        }
        
        val rotationDegrees = imageProxy.imageInfo.rotationDegrees
        val startTime = SystemClock.elapsedRealtime()
        
        val rotation = rotationDegrees  // 复用参数为旋转角度
        // Unlike the checks above, these require calls throw IllegalArgumentException out of the
        // suspending call instead of returning a failed result.
        require(rotation == 0 || rotation == 90 || rotation == 180 || rotation == 270) { "Invalid rotation. Only 0, 90, 180, 270 are supported currently." }

        val imageFormat = mediaImage.format
        require(imageFormat == ImageFormat.JPEG || imageFormat == ImageFormat.YUV_420_888) {
            "Only JPEG and YUV_420_888 are supported now"
        }

        val visionFrame: InputImage
        var imageSize = 0
        
        if (mediaImage.format == ImageFormat.JPEG) {
            imageSize = mediaImage.planes[0].buffer.limit()  // JPEG 只占用第一个 plane 的空间
            require(mediaImage.format == ImageFormat.JPEG) { "Only JPEG is supported now" }
            val planes = mediaImage.planes
            if (planes == null || planes.size != 1) {
                throw IllegalArgumentException("Unexpected image format, JPEG should have exactly 1 image plane")
            }
            val buffer = planes[0].buffer
            // Rewinding makes the copy start at byte 0, so the whole JPEG is decoded even if the
            // buffer was read before.
            buffer.rewind()
            val originalJpegBytes = ByteArray(buffer.remaining())
            buffer.get(originalJpegBytes)

            // 1. 解码 Bitmap
            val originalBitmap = android.graphics.BitmapFactory.decodeByteArray(originalJpegBytes, 0, originalJpegBytes.size)
            val width = originalBitmap.width
            val height = originalBitmap.height

            val finalBitmap: android.graphics.Bitmap
            // At rotation 0 the decoded size is kept. Otherwise the bitmap is rotated by the
            // frame's rotation, with filtering, so the detector sees an upright image and is told
            // rotation 0.
            if (rotationDegrees == 0) {
                finalBitmap = android.graphics.Bitmap.createBitmap(originalBitmap, 0, 0, width, height)
            } else {
                // 2. 创建旋转矩阵
                val matrix = android.graphics.Matrix()
                matrix.postRotate(rotationDegrees.toFloat())
                // 3. 执行旋转
                finalBitmap = android.graphics.Bitmap.createBitmap(originalBitmap, 0, 0, width, height, matrix, true)
            }

            // 4. 使用旋转后的 Bitmap 构造输入图像
            visionFrame = InputImage.fromBitmap(finalBitmap, 0)
        } else {
            // Each plane buffer is reset to its start before ML Kit reads the frame.
            for (plane in mediaImage.planes) {
                if (plane.buffer != null) {
                    plane.buffer.rewind()
                }
            }
            
            val width = mediaImage.width
            val height = mediaImage.height
            
            // ML Kit reads this media image asynchronously, and the success listener also reads
            // its size. This method never closes imageProxy, so the caller must keep it open until
            // this call returns.
            visionFrame = InputImage.fromMediaImage(mediaImage, rotationDegrees)
            
            // 计算 YUV 大小
            imageSize = mediaImage.planes[0].buffer.limit() * 3 / 2
        }
        
        XLog.d(TAG, "开始人脸检测: imageWidth=${mediaImage.width}, imageHeight=${mediaImage.height}, rotation=$rotationDegrees")
        
        // 执行检测
        val task = detector!!.process(visionFrame)
        task.addOnSuccessListener(TaskExecutors.MAIN_THREAD) { faces ->
            XLog.d(TAG, "ML Kit 检测到 ${faces.size} 张人脸")
            // 使用专用的 ImageProxy 处理方法
            val result = processFacesFromImageProxy(faces, mediaImage.width, mediaImage.height, rotationDegrees)
            continuation.resume(result)
        }
        task.addOnFailureListener { e ->
            XLog.e(TAG, "人脸检测失败", e)
            continuation.resume(FaceDetectionResult(false, errorMessage = TranslateUtil.translate("人脸检测失败: ") + e.message))
        }
    }
    
    /**
     * After release, every detect method reports the uninitialized error until initialize is
     * called again, which rebuilds from the current config.
     */
    override fun release() {
        detector?.close()
        detector = null
        isInitialized = false
    }
}
