package com.tortalix.libjsbridge.activity.facedetect

import android.content.Context
import android.graphics.Bitmap

/**
 * 人脸检测器接口
 * 定义人脸检测的基本操作
 */
interface IFaceDetector {
    /**
     * 初始化检测器
     */
    fun initialize(context: Context)

    /**
     * 从Bitmap检测人脸
     * @param bitmap 输入图片
     * @param callback 检测结果回调
     */
    fun detectFromBitmap(
        bitmap: Bitmap,
        callback: FaceDetectCallback
    )

    /**
     * 从Bitmap异步检测人脸（协程版本）
     * @param bitmap 输入图片
     * @return 检测结果
     */
    suspend fun detectFromBitmapSuspend(bitmap: Bitmap): FaceDetectionResult

    /**
     * 检测配置
     */
    var config: FaceDetectorConfig

    /**
     * 释放资源
     */
    fun release()
}
