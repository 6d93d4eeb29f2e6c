/*
 * Starts a document scanner activity from the fragment through an activity result contract and
 * returns the scanned pages to the web page. initState registers the launcher, which has to happen
 * before handler can launch it. handler stores the callback and launches with the options from the
 * payload. When the result arrives, onScanResult encodes each page as a thumbnail, caches a
 * compressed copy in the fragment's hashMapFile under its path, and replies with a JSON array or
 * an error object.
 */
package com.tortalix.libjsbridge.ability.extension

import android.util.Base64
import androidx.activity.result.ActivityResultLauncher
import com.tortalix.libbase.base.util.getIntOrDefault
import com.tortalix.libbase.base.util.getStringOrDefault
import com.tortalix.libbase.base.util.toJson
import com.tortalix.libbase.base.util.toJsonObject
import com.tortalix.libjsbridge.WebFragment
import com.tortalix.libjsbridge.ability.parent.Ability
import com.tortalix.libjsbridge.activity.documentscan.DocumentScanContract
import com.tortalix.libjsbridge.activity.documentscan.DocumentScanResult
import com.tortalix.libjsbridge.activity.documentscan.ScanOptions
import com.tortalix.libjsbridge.jsbridge.CallBackFunction
import com.tortalix.libjsbridge.util.compressSize
import java.io.File

/**
 * Document Scan Ability
 * 处理文档扫描请求，使用ActivityResultContract在非Activity中启动扫描
 */
internal class DocumentScanAbility(web: WebFragment) : Ability(web) {

    companion object {
        private fun onScanResult(
            ability: DocumentScanAbility,
            result: DocumentScanResult,
        ) {
            if (result.success) {
                val documents = result.filePaths
                val jsonArray = documents.map { path ->
                    val file = File(path).takeIf { it.exists() }
                    // A missing or unreadable file yields an empty thumbnail, but its path is
                    // still reported.
                    val base64 = file?.let { runCatching { Base64.encodeToString(it.readBytes(), Base64.NO_WRAP) }.getOrNull() }.orEmpty()
                    // Keyed by the original path, which systemOpen later looks up as localUri.
                    file?.let { ability.web.hashMapFile[path] = it.compressSize(ability.web.requireContext()) }
                    mapOf(
                        "thumbnail" to base64,
                        "localPath" to path,
                    )
                }
                // After clearState the callback is null and the result is dropped.
                ability.callBackFunction?.onCallBack(jsonArray.toJson())
            } else {
                val errorJson = mapOf(
                    "status" to "error",
                    "message" to (result.errorMessage ?: "未知错误"),
                ).toJson()
                ability.callBackFunction?.onCallBack(errorJson)
            }
        }
    }

    private var launcher: ActivityResultLauncher<ScanOptions>? = null
    private var callBackFunction: CallBackFunction? = null

    override fun clearState() {
        super.clearState()
        callBackFunction = null
    }

    override fun getType(): Any = "winning.documentScanner"

    override fun initState() {
        super.initState()
        // Registration happens here, once per state setup, because launching needs an already
        // registered launcher.
        launcher = web.registerForActivityResult(
            DocumentScanContract()
        ) { result -> onScanResult(this, result) }
    }

    override fun handler(data: String, type: String, function: CallBackFunction) {
        callBackFunction = function
        val jsonObject = data.toJsonObject()
        // sizeType falls back to "original" when absent or empty; maxNum defaults to 5 and is
        // clamped to 1..5, e.g. 8 becomes 5 and 0 becomes 1.
        val scanOptions = ScanOptions(
            sizeType = jsonObject.getStringOrDefault("sizeType")
                .ifEmpty { "original" },
            maxNum = jsonObject.getIntOrDefault("maxNum", 5)
                .coerceIn(1, 5)
        )
        // If initState has not run, launcher is null, no scan starts and the callback is not
        // called.
        launcher?.launch(scanOptions)
    }
}
