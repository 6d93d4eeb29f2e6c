/*
 * Connects an activity-result launch to ScanHwActivity. createIntent copies only the request's
 * xBundle into an explicit intent, and the other XScanPosition fields are not added to it here.
 * parseResult maps the returned code and intent to an XScanResult: any non-OK result code gives
 * CANCEL, and otherwise the SCAN_RESULT_CODE extra decides the state.
 */
package com.tortalix.libjsbridge.activity.scan

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.activity.result.contract.ActivityResultContract
import com.huawei.hms.ml.scan.HmsScan

class XScanContract : ActivityResultContract<XScanPosition, XScanResult>() {
    override fun createIntent(context: Context, input: XScanPosition): Intent {
        return input.createIntent(context)
    }

    override fun parseResult(resultCode: Int, intent: Intent?): XScanResult {
        return parseActivityResult(resultCode, intent)
    }
}

fun XScanPosition.createIntent(context: Context): Intent = Intent().apply {
    putExtras(xBundle)
    setClass(context, ScanHwActivity::class.java)
}

@Suppress("DEPRECATION")
fun Intent.getScanResult(): HmsScan? {
    // From Android 13 the typed overload is used, and older versions fall back to the deprecated
    // untyped one.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        getParcelableExtra("SCAN_RESULT", HmsScan::class.java)
    } else {
        getParcelableExtra("SCAN_RESULT")
    }
}

fun parseActivityResult(resultCode: Int, data: Intent?): XScanResult {
    if (resultCode != Activity.RESULT_OK) return XScanResult(resultState = ResultState.CANCEL)
    val hmsScan: HmsScan? = if (data != null) {
        data.getScanResult()
    } else null
    val content = hmsScan?.originalValue?.trim() ?: ""
    // Null data gives -1, which becomes ERROR. A missing extra defaults to 0, which becomes
    // SUCCESS with empty content.
    val errCode = data?.getIntExtra("SCAN_RESULT_CODE", 0) ?: -1
    // 0 means success, 4096 means the scan timed out
    val resultState = when (errCode) {
        0 -> ResultState.SUCCESS
        4096 -> ResultState.TIMEOUT
        else -> ResultState.ERROR
    }
    return XScanResult(
        originValue = content,
        resultState = resultState,
    )
}
