/*
 * Lets a web page build a multipart form over several bridge calls and then post it. formSubmit
 * creates a form with a fresh UUID and returns that id to the page. Later calls pass the id to add
 * text fields, paths of files the web fragment already holds, or base64 chunks of a file. formSend
 * turns all of these into one MultipartBody, posts it in a coroutine, and returns the response.
 * Forms live in a list shared across calls, so formSubmit must come before any call that uses its
 * id.
 */
package com.tortalix.libjsbridge.ability.extension

import android.util.Base64
import androidx.annotation.Keep
import androidx.lifecycle.lifecycleScope
import com.tortalix.libbase.base.Tuple2
import com.tortalix.libbase.base.state.ErrorType
import com.tortalix.libbase.base.state.XResult
import com.tortalix.libbase.base.util.getIntOrDefault
import com.tortalix.libbase.base.util.getJsonObjectOrNull
import com.tortalix.libbase.base.util.getStringOrDefault
import com.tortalix.libbase.base.util.getStringOrNull
import com.tortalix.libbase.base.util.toJsonObject
import com.tortalix.libjsbridge.WebFragment
import com.tortalix.libjsbridge.ability.parent.Ability
import com.tortalix.libjsbridge.jsbridge.CallBackFunction
import com.tortalix.libjsbridge.util.bigDataHandle
import com.tortalix.libjsbridge.util.getWrapBody
import com.tortalix.libjsbridge.util.libJsBridgeIsDebug
import com.tortalix.libjsbridge.util.toHeaders
import com.tortalix.libjsbridge.util.toMap
import com.tortalix.libmmcpapi.api.util.fileToMultipartBody
import kotlinx.coroutines.launch
import okhttp3.Headers
import okhttp3.MultipartBody
import java.io.File
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

class MultipartFormAbility(web: WebFragment) : Ability(web) {

    /**
     * Holds every form created by formSubmit; the other calls find their form here by uuid.
     */
    private val formBodyS = CopyOnWriteArrayList<MultipartForm>()

    override fun getType() = arrayOf(
        "winning.formSubmit",
        "winning.formAppend",
        "winning.formAppendFile",
        "winning.formAppendFilePart",
        "winning.formSend"
    )

    @Suppress("DEPRECATION")
    override fun handler(data: String, type: String, function: CallBackFunction) {
        val json = data.toJsonObject()
        val uuID = json.getStringOrNull("uuid")
        // Takes the most recent form with a matching uuid. If the uuid is missing or unknown, form
        // is null, and the append calls still reply "success" without storing anything.
        val form = formBodyS.lastOrNull {
            it.uuID == uuID
        }
        when (type) {
            "winning.formSubmit" -> {
                // Shadows the outer uuID, so any uuid the page sent with formSubmit is ignored and
                // a new id is generated.
                val uuID = UUID.randomUUID().toString()
                val formBody = MultipartForm(
                    uuID = uuID,
                    url = json.getStringOrDefault("url"),
                )
                formBodyS.add(formBody)
                function.onCallBack(uuID)
            }

            "winning.formAppend" -> {
                form?.apply {
                    val localData = dataS ?: emptyMap()
                    val formData = json.getJsonObjectOrNull("data")?.asMap()?.mapValues { it.value.asString }
                    // Map addition lets later values win on a key clash: appending {a:1} and then
                    // {a:2} leaves a=2.
                    dataS = localData + (formData ?: emptyMap())
                }
                function.onCallBack("success")
            }

            "winning.formAppendFile" -> {
                form?.apply {
                    val localFileS = fileS ?: arrayListOf()
                    localFileS.add(
                        Tuple2(
                            first = json.getStringOrDefault("localPath"),
                            second = json.getStringOrDefault("name")
                        )
                    )
                    // Each pair is (localPath, form key). At send time the path is looked up in
                    // web.hashMapFile.
                    fileS = localFileS
                }
                function.onCallBack("success")
            }

            "winning.formAppendFilePart" -> {
                form?.apply {
                    if (byteDataS == null) byteDataS = arrayListOf()
                    // Chunks can arrive in any order; index orders them again when they are joined
                    // at send time.
                    val byteFilePart = ByteFilePart(
                        index = json.getIntOrDefault("index"),
                        formKey = json.getStringOrDefault("name"),
                        fileName = json.getStringOrDefault("fileName"),
                        data = json.getStringOrDefault("byteBase64")
                    )
                    byteDataS?.add(byteFilePart)
                }
                function.onCallBack("success")
            }

            "winning.formSend" -> {
                form?.apply {
                    val headers = json.getJsonObjectOrNull("headers")
                        ?.toMap() ?: emptyMap()
                    var multipartBody: MultipartBody? = null

                    val fileS = hashMapOf<String, File>()

                    // Chunks are grouped by form key and sorted by index before their base64 text
                    // is joined and decoded. For example, chunks for "photo" with indices 1 and 0
                    // are used in the order 0, 1. The file name comes from the first chunk
                    // received for that key, not from the lowest index.
                    this.byteDataS?.apply {
                        // 没有归组数据 需要按表单key分组
                        this.groupBy { it.formKey }
                            .toMap()
                            .forEach { (formKey, parts) ->
                                val bytesStr = parts
                                    .sortedBy { part -> part.index }
                                    .joinToString(transform = ByteFilePart::data)
                                // only the last path segment is used so the file stays inside the cache dir
                                val file = File(
                                    web.context?.cacheDir,
                                    File(parts.first().fileName).name
                                )
                                // writeBytes replaces any existing cache file with the same name.
                                file.writeBytes(Base64.decode(bytesStr, Base64.NO_WRAP))
                                fileS[formKey] = file
                            }
                        // Clearing the chunk list after writing means a second formSend on the
                        // same uuid no longer includes these files.
                        this.clear()
                    }

                    // Paths not found in hashMapFile are skipped. A file here with the same key as
                    // a chunk-built file replaces it in the map.
                    this.fileS?.forEach {
                        val uri = web.hashMapFile[it.first]
                        if (uri != null) {
                            fileS[it.second] = uri
                        }
                    }

                    // If there are no files and no text fields, multipartBody stays null and null
                    // is passed to postMultipartFormModel.
                    if (fileS.isEmpty()) {
                        // 这个是没有文件的表单提交
                        if (!this.dataS.isNullOrEmpty()) {
                            multipartBody = fileToMultipartBody(
                                fileS, this.dataS
                            )
                        }
                    } else {
                        multipartBody = fileToMultipartBody(
                            fileS, this.dataS
                        )
                    }

                    // Runs in the fragment's lifecycleScope, so the request is cancelled if that
                    // lifecycle is destroyed, and no callback follows.
                    web.lifecycleScope.launch {
                        val resultBody = try {
                            // The page's headers are merged with the uploadFile and web flags,
                            // plus CHANGE_BASE_URL for cloud URLs. The added entries win on a key
                            // clash, so the page cannot override them.
                            web.webModel.postMultipartFormModel(
                                multipartBody,
                                this@apply.url,
                                headers + mapOf("uploadFile" to true, "web" to true)
                                    .plus(if (web.isCloudUrl) mapOf(
                                        "CHANGE_BASE_URL" to web.webModel.cloudUrl
                                    ) else mapOf())
                            )
                        } catch (e: Exception) {
                            // Any exception is turned into a FAIL result, so the page still
                            // receives a reply.
                            if (libJsBridgeIsDebug) e.printStackTrace()
                            ErrorType.HttpError().buildResult<String>(
                                exception = e
                            ) as XResult.FAIL<String>
                        }

                        var requestHeaders: Headers? = null
                        val wrapBody = when (resultBody) {
                            is XResult.SUCCESS<String> -> {
                                // On success, the response extras become headers and the wrapped
                                // body goes to bigDataHandle. On failure, the raw data is passed
                                // with null headers.
                                requestHeaders = resultBody.extra.toHeaders()
                                getWrapBody(resultBody)
                            }

                            is XResult.FAIL<String> -> {
                                resultBody.rawData
                            }
                        }
                        function.onCallBack(
                            wrapBody.bigDataHandle(requestHeaders)
                        )
                    }
                }
            }

        }
    }

    /**
     * Per-form state. The fields are var so the append calls can update the stored instance in
     * place.
     */
    @Keep
    data class MultipartForm(
        val uuID: String,
        val url: String,
        val headers: String? = null,
        var dataS: Map<String, String>? = null,
        var fileS: ArrayList<Tuple2<String, String>>? = null,
        var byteDataS: ArrayList<ByteFilePart>? = null
    )

    /**
     * One base64 chunk of a file. Chunks that share formKey are joined in index order to form one
     * file.
     */
    @Keep
    data class ByteFilePart(
        val index: Int,
        val formKey: String,
        val fileName: String,
        val data: String // base64
    )
}
