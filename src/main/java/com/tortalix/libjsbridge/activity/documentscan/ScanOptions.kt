package com.tortalix.libjsbridge.activity.documentscan

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * 扫描选项数据类
 *
 * 用于配置文档扫描的参数
 *
 * @property sizeType 图像尺寸类型, 默认 "original"
 * @property maxNum 最大扫描图片数量
 */
@Parcelize
data class ScanOptions(
    val sizeType: String = "original",
    val maxNum: Int = 5
) : Parcelable
