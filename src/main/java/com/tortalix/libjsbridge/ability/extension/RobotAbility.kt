/*
 * Shows a floating microphone button on the activity; the button opens a speech dialog, and
 * recognised text and recordings are reported back to the page. Each "winning.speechPlugin"
 * request updates the dialog's text option and completion callback, creates the FloatWindow the
 * first time, and shows it. Results arrive as "speechBack" events rather than through the
 * request's callback.
 */
package com.tortalix.libjsbridge.ability.extension

import android.annotation.SuppressLint
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import com.google.gson.JsonObject
import com.tortalix.libbase.base.util.dpToPx
import com.tortalix.libbase.base.util.toJsonObject
import com.tortalix.libjsbridge.R
import com.tortalix.libjsbridge.WebFragment
import com.tortalix.libjsbridge.ability.parent.Ability
import com.tortalix.libjsbridge.jsbridge.CallBackFunction
import com.tortalix.libjsbridge.view.SpeechComponentsDialog
import com.tortalix.libjsbridge.view.initSpeechView
import floatwindow.FloatWindow
import java.io.File

@SuppressLint("ClickableViewAccessibility")
class RobotAbility(web: WebFragment) : Ability(web) {
    private var mFunction: CallBackFunction? = null

    /**
     * Each path in this list is deleted from disk in clearState if the file still exists.
     */
    private val fileS = ArrayList<String>()
    /**
     * Built on first use, so the dialog is only created once a request arrives.
     */
    private val speechComponentsDialog: SpeechComponentsDialog by lazy { SpeechComponentsDialog(web.webModel) }


    override fun clearState() {
        super.clearState()
        fileS.forEach {
            val file = File(it)
            if (file.exists()) {
                file.delete()
            }
        }
        mFunction = null
    }

    private var robotWindow: FloatWindow? = null


    override fun initState() {
        super.initState()
    }

    override fun getType(): Any {
        return "winning.speechPlugin"
    }

    @SuppressLint("MissingPermission")
    override fun handler(data: String, type: String, function: CallBackFunction) {
        val json = data.toJsonObject()
        if (json.keySet().contains("isShowText")) {
            speechComponentsDialog.setShowText(json.get("isShowText").asBoolean)
        }
        // The callback is replaced on every request, so only the latest registration receives
        // results.
        speechComponentsDialog.setCompleteCallback { text, file ->
            val json = JsonObject()
            // Without a file, "state" is "success". With a file, "state" carries the text, and the
            // file is registered in hashMapFile under its absolute path and reported alongside it.
            json.addProperty("state", if (file == null) "success" else text)
            if (file != null) {
                web.hashMapFile[file.absolutePath] = file
                json.addProperty("text", text)
                json.addProperty("recordFile", file.absolutePath)
            }
            web.sendEvent(json, "speechBack")
        }
        // The window is built only once; later requests just show it again.
        if (robotWindow == null) {
            web.baseActivity.let { activity ->
                robotWindow = FloatWindow(activity)
                robotWindow?.let {
                    it.layoutParams.verticalMargin = 30f
                    it.build()
                    // This 80 dp square image, wired to the dialog by initSpeechView, becomes the
                    // window's only view and serves as the touch target.
                    val imageView = ImageView(activity).apply {
                        val dp80 = activity.dpToPx(80)
                        layoutParams = ViewGroup.LayoutParams(dp80, dp80)
                        scaleType = ImageView.ScaleType.FIT_XY
                        setBackgroundResource(R.drawable.mic_float)
                    }
                    web.baseActivity.initSpeechView(
                        imageView,
                        speechComponentsDialog
                    )
                    it.setView(imageView)
                    it.setGravity(Gravity.NO_GRAVITY)
                }
            }
        }
        robotWindow?.show()
    }


}
