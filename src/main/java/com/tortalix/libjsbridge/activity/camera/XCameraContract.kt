/*
 * Adapts the camera activity to the Activity Result API: the launch input becomes an intent, and
 * the returned intent becomes an XCameraResult.
 */
package com.tortalix.libjsbridge.activity.camera

import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract

class XCameraContract : ActivityResultContract<XCameraPosition, XCameraResult>() {
    override fun createIntent(context: Context, input: XCameraPosition): Intent {
        return input.createIntent(context)
    }

    override fun parseResult(resultCode: Int, intent: Intent?): XCameraResult {
        return parseActivityResult(resultCode, intent)
    }
}
