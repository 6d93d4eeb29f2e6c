/*
 * Lets the web page take a face photo: the call is stored, camera permission is checked on the UI
 * thread, and FaceDetectionActivity is started through a launcher that initState registers. When
 * the activity returns OK, the "base64" string from its extras goes back to the stored callback as
 * JSON. The launcher must be registered before any call, or the launch does nothing.
 */
package com.tortalix.libjsbridge.ability.extension

import android.app.Activity
import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.tortalix.libbase.base.util.toJson
import com.tortalix.libjsbridge.WebFragment
import com.tortalix.libjsbridge.ability.parent.Ability
import com.tortalix.libjsbridge.activity.FaceDetectionActivity
import com.tortalix.libjsbridge.jsbridge.CallBackFunction
import com.tortalix.libjsbridge.util.checkCameraPermission

class FaceDetectionAbility(web: WebFragment) : Ability(web) {

    /**
     * Only the latest caller's callback is kept, so a second call before a result arrives takes
     * over the reply.
     */
    private var callBackFunction: CallBackFunction? = null
    private var launcher: ActivityResultLauncher<Intent>? = null

    override fun getType() = "winning.realtimefacedetection"

    override fun initState() {
        super.initState()
        // The launcher stays null until this runs, and launchFaceDetection then silently does
        // nothing.
        launcher = web.registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) {
            handleActivityResult(it)
        }
    }

    override fun handler(data: String, type: String, function: CallBackFunction) {
        callBackFunction = function
        // If the fragment has no activity, nothing runs and the page never gets a reply.
        web.activity?.runOnUiThread {
            requestCameraPermission {
                launchFaceDetection()
            }
        }
    }

    private fun launchFaceDetection() {
        launcher?.launch(
            Intent(web.requireContext(), FaceDetectionActivity::class.java)
        )
    }

    private fun handleActivityResult(result: ActivityResult?) {
        // A cancelled or null result returns with no reply to the page.
        if (result?.resultCode != Activity.RESULT_OK) {
            return
        }

        // A missing "base64" extra also ends without a reply.
        val base64 = result.data?.extras?.getString("base64") ?: return
        callBackFunction?.onCallBack(mapOf("base64" to base64).toJson())
    }

    private fun requestCameraPermission(function: () -> Unit) {
        // On denial the action never runs and no reply is sent.
        web.baseActivity.checkCameraPermission { granted ->
            if (granted) {
                function()
            }
        }
    }
}
