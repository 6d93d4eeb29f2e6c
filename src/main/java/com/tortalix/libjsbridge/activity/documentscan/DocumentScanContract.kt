/*
 * Builds the Intent that opens DocumentScanActivity with the ScanOptions attached, and turns the
 * returned code and extras into a DocumentScanResult. That activity and the custom scanner read
 * and write the same extra keys defined here.
 */
package com.tortalix.libjsbridge.activity.documentscan

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract

/**
 * 文档扫描契约
 */
class DocumentScanContract : ActivityResultContract<ScanOptions, DocumentScanResult>() {

    override fun createIntent(context: Context, input: ScanOptions): Intent {
        return Intent(context, DocumentScanActivity::class.java).apply {
            putExtra(EXTRA_SCAN_OPTIONS, input)
        }
    }

    override fun parseResult(resultCode: Int, intent: Intent?): DocumentScanResult {
        // Any code other than RESULT_OK is reported as a user cancel; RESULT_OK without a result
        // extra becomes a failure with a no-data message.
        return if (resultCode == Activity.RESULT_OK) {
            intent?.getParcelableExtra<DocumentScanResult>(EXTRA_RESULT) ?: DocumentScanResult(
                false,
                "无返回数据"
            )
        } else {
            DocumentScanResult(false, "用户取消")
        }
    }

    companion object {
        /**
         * These keys must match on both sides of the launch.
         */
        const val EXTRA_SCAN_OPTIONS = "document_scan_options"
        const val EXTRA_RESULT = "document_scan_result"
    }
}
