/*
 * Handles audio recording requests from the page in two modes. In file mode, the finished
 * recording is stored in web.hashMapFile and sent through web.sendFile. In streaming mode, each
 * captured PCM chunk goes to the page as an "audioStream" event. isSendPcm selects the mode and is
 * set before each start, so the single RecordUtil callback and the data listener route their
 * output accordingly.
 */
package com.tortalix.libjsbridge.ability.extension

import android.util.Base64
import com.google.gson.JsonObject
import com.tortalix.libbase.base.util.toJsonObject
import com.tortalix.libjsbridge.WebFragment
import com.tortalix.libjsbridge.ability.parent.Ability
import com.tortalix.libjsbridge.jsbridge.CallBackFunction
import com.tortalix.libjsbridge.util.RecordUtil
import com.tortalix.libjsbridge.util.convertMediaType

class RecordAbility(web: WebFragment) : Ability(web) {
    /**
     * Created on the first start and reused afterwards. Its callback reads isSendPcm at call time,
     * not when the callback was created.
     */
    private var recordUtil: RecordUtil? = null
    private val start = "winning.startAudioRecord"
    private val stop = "winning.stopAudioRecord"
    private var isSendPcm = false

    private fun startRecord(): Boolean {
        if (recordUtil == null) {
            recordUtil = RecordUtil(web.baseActivity) { d, file ->
                if (isSendPcm) return@RecordUtil
                file?.let {
                    web.hashMapFile[file.absolutePath] = file
                    // The duration is formatted with no decimals, so 3.6 becomes "4".
                    web.sendFile(file.name.convertMediaType(), file.absolutePath, duration = "%.0f".format(d))
                }
            }
        }
        return recordUtil?.startRecord(recordDataListener = recordDataListener) == true
    }

    private fun stopRecord() {
        recordUtil?.stopRecord()
    }

    /**
     * Chunks are encoded with Base64.DEFAULT, which inserts line breaks, unlike the NO_WRAP
     * encoding used in PictureAbility.
     */
    private val recordDataListener = { data: ByteArray ->
        if (isSendPcm) {
            web.sendEvent(JsonObject().apply {
                addProperty("audioStream", Base64.encodeToString(data, Base64.DEFAULT))
            }, "audioStream")
        }
    }

    override fun handler(data: String, type: String, function: CallBackFunction) {
        if (type == start) {
            isSendPcm = false
            function.onCallBack(startRecord().toString())
        } else if (type == stop) {
            stopRecord()
        } else if (type == "winning.recordingStream") {
            val json = data.toJsonObject()
            // A missing or false status stops the recording and always reports "true".
            if (json.keySet().contains("status") && json.get("status").asBoolean) {
                isSendPcm = true
                function.onCallBack(startRecord().toString())
            } else {
                stopRecord()
                function.onCallBack("true")
            }
        }
    }

    override fun getType(): Any = arrayOf(start, stop, "winning.recordingStream")

    override fun clearState() {
        super.clearState()
        recordUtil?.clear()
    }
}
