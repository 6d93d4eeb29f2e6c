package com.tortalix.libjsbridge.activity.facedetect

import android.graphics.Rect

/**
 * One detected face: the box in image pixels, centre and size as fractions of the image, and the
 * classification values when the detector gives them.
 */
data class FaceData(
    val boundingBox: Rect,
    val centerX: Float,
    val centerY: Float,
    val width: Float,
    val height: Float,
    val leftEyeOpenProbability: Float? = null,
    val rightEyeOpenProbability: Float? = null,
    val smilingProbability: Float? = null,
    val headEulerAngleX: Float = 0f,
    val headEulerAngleY: Float = 0f,
    val headEulerAngleZ: Float = 0f,
)

data class FaceDetectionResult(
    val success: Boolean,
    val faces: List<FaceData> = emptyList(),
    val errorMessage: String? = null,
)

/** performanceMode 0 is fast, any other value accurate; minFaceSize is a fraction of the image width. */
data class FaceDetectorConfig(
    val enableLandmarkDetection: Boolean = false,
    val enableContourDetection: Boolean = false,
    val enableClassification: Boolean = false,
    val enableTracking: Boolean = false,
    val performanceMode: Int = 0,
    val minFaceSize: Float = 0.15f,
    val maxFaceCount: Int = 1,
)

interface FaceDetectCallback {
    fun onDetected(result: FaceDetectionResult)
    fun onFailed(message: String)
}
