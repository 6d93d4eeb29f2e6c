/*
 * Loads a hospital match for a location and sends spoken text or an audio file to speech
 * recognition through the injected webModel. The hospital lookup marks its UiState as loading and
 * then posts the request's result to that same state. Both speech paths run on Dispatchers.IO and
 * turn the XResult into one callback of (command, recognised text, tip). On failure, the callback
 * gets an empty command and the failure message as its tip.
 */
package com.tortalix.libjsbridge.model

import androidx.lifecycle.viewModelScope
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.tortalix.libbase.base.log.LogTag
import com.tortalix.libbase.base.log.XLog
import com.tortalix.libbase.base.state.ErrorType
import com.tortalix.libbase.base.state.UiState
import com.tortalix.libbase.base.state.XResult
import com.tortalix.libbase.base.util.nullTOEmpty
import com.tortalix.libbase.base.util.toJson
import com.tortalix.libbase.base.util.toJsonObject
import com.tortalix.libbase.base.util.urlDecode
import com.tortalix.libjsbridge.bean.MatchHospitalBean
import com.tortalix.libjsbridge.bean.SpeechCommand
import com.tortalix.libmmcpapi.api.HttpConfig
import com.tortalix.libmmcpapi.api.bean.XBaseResponse
import com.tortalix.libmmcpapi.api.util.isBigData
import com.tortalix.libmmcpapi.api.util.isMemoryOutBigData
import com.tortalix.libmmcpapi.api.util.libMMCPApiIsDebug
import com.tortalix.libmmcpapi.api.util.xbaseGson
import com.tortalix.libmmcpapi.api.viewmodel.IViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.ResponseBody
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream

abstract class ISpeechDialogModel(
    val webModel: IWebModel
) : IViewModel() {


    /**
     * Created on first access; observers see loading from matchHospitalByLocation and then the
     * posted result.
     */
    val matchHospitalByLocationState: UiState<MatchHospitalBean> by lazy {
        UiState()
    }



    fun matchHospitalByLocation(longitude: String, latitude: String) {
        (matchHospitalByLocationState)?.startLoading()
        // The body is JSON with two keys whose values are the given strings, for example
        // {"longitude":"116.4","latitude":"39.9"}.
        requestApi<MatchHospitalBean>({
            webModel.matchHospitalByLocation(mapOf("longitude" to longitude, "latitude" to latitude).toJson())
        }, true, false) { matchHospitalByLocationState.post(it) }
    }


    /**
     * The second callback argument is the input text unchanged; on success the tip is empty.
     */
    fun speechRecognize(text: String, userIdRoles: List<String>, callBack: (SpeechCommand,String,String) -> Unit) {
        XLog.d("获取的角色: ${userIdRoles.size}", LogTag.APP)

        viewModelScope.launch(Dispatchers.IO) {
            blockInvoke<SpeechCommand>({ webModel.speechRecognize(text, userIdRoles) }, { it.toSpeechCallBack(text, callBack) }, true)
        }
    }

    /**
     * Here the recognised text is read from the reply headers carried in extra; an empty tip is
     * replaced with a fixed message.
     */
    fun aiSpeechRecognizeOffline(file: File,userIdRoles: List<String>, callBack: (SpeechCommand,String,String) -> Unit) {

        viewModelScope.launch(Dispatchers.IO) {
            blockInvoke<SpeechCommand>({ webModel.aiSpeechRecognizeOffline(file, userIdRoles) }, { r ->
                r.toSpeechCallBack(r.speechText()) { command, text, tip -> callBack(command, text, tip.ifEmpty { "无识别结果" }) }
            }, true)
        }
    }

    /** The recognised text: the reply's SPEECH-TEXT header, which the network layer hands on in extra. */
    private fun XResult<*>.speechText(): String =
        extra.toJsonObject().getAsJsonArray("namesAndValues")?.let { extractSpeechTextFromHeaders(it.map { h -> h.asString }) } ?: "无识别文字"



    /** Success gives the command and the recognised text; a failure an empty command and its message. */
    private fun XResult<SpeechCommand>.toSpeechCallBack(text: String, callBack: (SpeechCommand, String, String) -> Unit) = when (this) {
        is XResult.SUCCESS -> callBack(data ?: SpeechCommand("", null, null, 0), text, "")
        is XResult.FAIL -> callBack(SpeechCommand("", null, null, 0), text, msg)
    }

    /**
     * The list alternates name and value, so only even indices are names. For
     * ["Content-Type","x","SPEECH-TEXT","a%20b"], index 0 is skipped and index 2 matches, giving
     * "a b". The first match wins, the name match is case-sensitive, and a trailing name with no
     * value is ignored.
     */
    fun extractSpeechTextFromHeaders(namesAndValues: List<String>): String {
        (0..namesAndValues.size - 1 step 2)
            .forEach { idx ->
                if (idx + 1 < namesAndValues.size &&
                    namesAndValues[idx] == "SPEECH-TEXT")
                {
                    return urlDecode(namesAndValues[idx + 1])
                }
            }
        // Reached when no SPEECH-TEXT pair exists. This differs from speechText's fallback, which
        // applies only when the array itself is missing.
        return ""
    }
}
