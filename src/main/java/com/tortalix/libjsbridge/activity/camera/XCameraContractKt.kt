/*
 * Builds the launch intent for CameraVideoActivity and reads its result extras back.
 */
package com.tortalix.libjsbridge.activity.camera

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build

fun XCameraPosition.createIntent(context: Context) = Intent().apply {
    this.putExtra(CameraVideoActivity.RESULT_TYPE, this@createIntent.cameraType)
    this.setClass(context, CameraVideoActivity::class.java)
}

fun Intent.getCameraResultType() : CameraType? {
    // From API 33 the typed overload is used and older versions cast the value; both give null
    // when the extra is missing.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        getSerializableExtra(CameraVideoActivity.RESULT_TYPE, CameraType::class.java)
    } else {
        getSerializableExtra(CameraVideoActivity.RESULT_TYPE) as CameraType?
    }
}

fun Intent.getCameraResultUri(): Uri? {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        // "output" is the value of MediaStore.EXTRA_OUTPUT, the key the activity writes.
        getParcelableExtra("output", Uri::class.java)
    } else {
        getParcelableExtra("output")
    }
}

fun parseActivityResult(
    resultCode: Int,
    data: Intent?
) : XCameraResult {
    return if (resultCode == Activity.RESULT_OK) {
        //根据录制的类型返回结果
        if (data?.getCameraResultType() == CameraType.URI) {
            XCameraResult(uri = data.getCameraResultUri())
        } else {
            XCameraResult(filePath = data?.getStringExtra("output"))
        }
    } else {
        XCameraResult()
    }
}
