/*
 * Serves as the launch target of DocumentScanContract: it starts CustomDocumentScanActivity by
 * class name, forwards any ScanOptions extra, and hands that activity's result code and data back
 * to its own caller before finishing.
 */
package com.tortalix.libjsbridge.activity.documentscan

import android.content.Intent
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import com.tortalix.libbase.base.log.XLog

/**
 * 文档扫描路由器
 * 外部通过本 Activity 启动扫描，内部统一重定向到自定义实现
 */
class DocumentScanActivity: AppCompatActivity() {
    companion object {
        private const val TAG = "DocScanRouter"
    }

    /**
     * 自定义扫描 Activity 的启动器
     */
    private val customScanLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        setResult(result.resultCode, result.data)
        // The result is relayed unchanged, so callers parse it exactly as the custom activity
        // produced it.
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        XLog.d(TAG, "启动自定义文档扫描（TFLite + OpenCV）")

        // The target is named by string, so a renamed or missing class is only detected at
        // runtime.
        val intent = Intent().setClassName(this, "com.tortalix.libjsbridge.activity.documentscan.CustomDocumentScanActivity").apply {
            // 透传可能存在的扫描参数
            intent?.getParcelableExtra<ScanOptions>(DocumentScanContract.EXTRA_SCAN_OPTIONS)?.let {
                putExtra(DocumentScanContract.EXTRA_SCAN_OPTIONS, it)
            }
        }
        // The scan is launched only on first creation; after recreation the registered launcher
        // still delivers the pending result.
        if (savedInstanceState == null) customScanLauncher.launch(intent)
    }
}
