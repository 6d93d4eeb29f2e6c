package com.tortalix.libjsbridge.activity.documentscan

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * 文档扫描结果数据类
 */
@Parcelize
data class DocumentScanResult(
    val success: Boolean,
    val errorMessage: String? = null,
    val filePaths: List<String> = emptyList()
) : Parcelable
