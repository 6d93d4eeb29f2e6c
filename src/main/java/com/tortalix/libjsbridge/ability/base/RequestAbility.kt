/*
 * Bridges web page actions to native networking, file and sharing work. handler parses each
 * action's JSON payload and sends it to one private routine. The HTTP calls run in the fragment's
 * lifecycleScope and give the response body back through the CallBackFunction. SSE events and
 * file-upload progress go to the page through web.sendEvent and web.sendFile. The fragment's cache
 * and external download folders hold the downloaded, unzipped and decoded files, and paths are
 * checked with isInsideDir before they are written.
 */
package com.tortalix.libjsbridge.ability.base

import android.util.Base64
import androidx.annotation.Keep
import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.tortalix.libbase.base.Tuple2
import com.tortalix.libbase.base.log.LogTag
import com.tortalix.libbase.base.log.XLog
import com.tortalix.libbase.base.state.XResult
import com.tortalix.libbase.base.util.getLibBaseIsDebug
import com.tortalix.libbase.base.util.getStringOrDefault
import com.tortalix.libbase.base.util.nullTOEmpty
import com.tortalix.libbase.base.util.toJson
import com.tortalix.libbase.base.util.toJsonObject
import com.tortalix.libbase.base.util.unZip
import com.tortalix.libbase.base.util.DeviceUtil
import com.tortalix.libbase.base.view.ToastManager
import com.tortalix.libjsbridge.R
import com.tortalix.libjsbridge.WebFragment
import com.tortalix.libjsbridge.ability.parent.Ability
import com.tortalix.libjsbridge.jsbridge.CallBackFunction
import com.tortalix.libjsbridge.util.MediaType
import com.tortalix.libjsbridge.util.bigDataHandle
import com.tortalix.libjsbridge.util.getWrapBody
import com.tortalix.libjsbridge.util.saveFileIntoDownLoad
import com.tortalix.libjsbridge.util.shareDownloadFile
import com.tortalix.libjsbridge.util.shareFileUri
import com.tortalix.libmmcpapi.api.bean.XBaseResponse
import com.tortalix.libmmcpapi.api.websocket.SSEClient
import okhttp3.Headers
import java.io.File
import java.io.IOException
import java.net.URLDecoder
import kotlinx.coroutines.launch

class RequestAbility(web: WebFragment) : Ability(web) {

    /**
     * Fallback message from the string resources, used when a failed request's exception has no
     * message of its own.
     */
    private val errorMessage: String = web.getString(R.string.server_error)
    /**
     * Created and initialised on first SSE use, then shared by every later "winning.sse" call, so
     * a disconnect request acts on the same client that connect opened.
     */
    private val sseClient by lazy {
        SSEClient().apply {
            init()
        }
    }

    /**
     * Action names this ability answers; each one matches a branch of handler.
     */
    override fun getType(): Any = arrayOf(
        "winning.newrequest",
        "winning.request",
        "winning.fileupload",
        "winning.authCode",
        "winning.downloadWebResource",
        "winning.sse",
        "winning.systemShare"
    )

    /**
     * Payload the page sends for request and SSE actions; body may be a string, a JsonObject or
     * any other value, and bodyAsString turns it into the text actually sent.
     */
    @Keep
    data class WebRequest(
        val api: String?,
        val method: String,
        val body: Any,
        val headers: Map<String, Any>?,
        val disConnect: Boolean = false
    ) {
        val bodyAsString: String
            get() = when (body) {
                is String -> body
                is JsonObject -> body.toString()
                else -> body.toJson()
            }
    }

    @Throws(IOException::class)
    override fun handler(data: String, type: String, function: CallBackFunction) {
        // For the three request-style actions, a payload that Gson cannot parse becomes null, and
        // the routine called next returns at once without calling the callback.
        when (type) {
            "winning.newrequest" -> {
                val webRequest = runCatching { Gson().fromJson(data, WebRequest::class.java) }
                    .onFailure {
                        if (getLibBaseIsDebug()) {
                            XLog.d("toObject异常: ${it.message}", LogTag.OTHER)
                        }
                    }
                    .getOrNull()
                newRequest(webRequest, function)
            }

            "winning.request" -> {
                val webRequest = runCatching { Gson().fromJson(data, WebRequest::class.java) }
                    .onFailure {
                        if (getLibBaseIsDebug()) {
                            XLog.d("toObject异常: ${it.message}", LogTag.OTHER)
                        }
                    }
                    .getOrNull()
                request(webRequest, function)
            }

            "winning.sse" -> {
                val webRequest = runCatching { Gson().fromJson(data, WebRequest::class.java) }
                    .onFailure {
                        if (getLibBaseIsDebug()) {
                            XLog.d("toObject异常: ${it.message}", LogTag.OTHER)
                        }
                    }
                    .getOrNull()
                sseConnect(webRequest)
            }

            "winning.fileupload" -> {
                val json = JsonParser.parseString(data).asJsonObject
                uploadJs(json)
            }

            "winning.authCode" -> {
                // Builds the request itself instead of reading it from the page: a POST whose body
                // carries only the account id for the current cloud or local mode.
                val requestBean = WebRequest(
                    "/auth/code/get", "post",
                    mapOf("accountId" to web.webModel.getAccountId(web.isCloudUrl)).toJson(),
                    mapOf()
                )
                request(requestBean, function, errorMessage)
            }

            "winning.downloadWebResource" -> {
                val fileName = data.toJsonObject().getStringOrDefault("name")
                // The zip is named after the page-supplied "name" and placed in the cache dir;
                // isInsideDir rejects names such as "../x" that would resolve outside it.
                val path = web.context?.cacheDir?.absolutePath.toString() + "/$fileName.zip"
                val f = File(path)
                if (!isInsideDir(File(web.context?.cacheDir?.absolutePath.toString()), f)) {
                    web.lifecycleScope.launch {
                        with(ToastManager) {
                            web.showToast("下载资源包失败", ToastManager.ToastType.FAIL)
                        }
                    }
                    return
                }
                web.lifecycleScope.launch {
                    web.showLoadingView("下载前端资源包...")
                }
                // Any zip left from an earlier download with the same name is removed first.
                if (f.exists()) {
                    f.delete()
                }
                web.webModel.downLoadFile(
                    "/appsvc/app/h5_download?appName=$fileName",
                    path
                ) { file ->
                    function.onCallBack("success")
                    // A null file counts as failure, and unzip is skipped; the archive unpacks
                    // into cacheDir/html/.
                    val unTZ = (file != null) && unZip(file, "${web.context?.cacheDir?.absolutePath}/html/")
                    web.lifecycleScope.launch {
                        web.disMissLoadingView()
                        if (unTZ) {
                            with(ToastManager) {
                                web.showToast("下载资源包完成", ToastManager.ToastType.SUCCESS)
                            }
                        } else {
                            with(ToastManager) {
                                web.showToast("下载资源包失败", ToastManager.ToastType.FAIL)
                            }
                        }
                    }
                }
            }

            "winning.systemShare" -> {
                data.apply {
                    val js = this.toJsonObject()
                    if (js.has("url")) {
                        val name = js["url"].asString
                        // Derives the saved name from the URL's last segment: for "a/b/report"
                        // with fileType "pdf" it becomes "report.pdf", while "a/b/report.pdf"
                        // stays "report.pdf" because it already contains a dot.
                        saveDownloadFile(
                            name, if (js.has("fileType") && !name.split("/").last()
                                    .contains(".")
                            ) {
                                "${name.split("/").last()}.${js["fileType"].asString}"
                            } else {
                                name.split("/").last()
                            }, function
                        )
                    } else if (js.has("base64")) {
                        val base64String = js["base64"].asString
                        val f = base64toImage(base64String)
                        // Name defaults to "分享" and extension to "png" when the page omits
                        // fileName or fileType.
                        val fileNameStr =
                            (if (js.has("fileName")) js["fileName"].asString else "分享") + "." + (if (js.has(
                                    "fileType"
                                )
                            ) js["fileType"].asString else "png")
                        // The decoded temp file is shared through a FileProvider URI with the MIME
                        // type DeviceUtil derives from the file; this branch does not call the
                        // page's callback.
                        shareFileUri(
                            web.baseActivity,
                            (FileProvider.getUriForFile(
                                web.requireContext(),
                                "com.tortalix.mmcp.fileProvider",
                                f
                            )),
                            fileNameStr, DeviceUtil.getMIMEType(f)
                        )
                    } else {
                        function.onCallBack(mapOf("status" to "fail").toJson())
                    }
                }
            }
        }
    }

    /**
     * Sends the request, then turns the response's extra string (a JSON object) into OkHttp
     * headers, one per entry, and hands body plus headers to bigDataHandle before calling back.
     */
    private fun newRequest(
        webRequest: WebRequest?,
        function: CallBackFunction,
        defaultMessage: String = errorMessage
    ) {
        webRequest ?: return
        web.lifecycleScope.launch {
            val tuple = sendHttp(webRequest, defaultMessage)
            val headers = Headers.Builder()
            tuple.second.toJsonObject().entrySet().forEach {
                headers.add(it.key, it.value.toString())
            }
            // A null body is replaced with an empty string before bigDataHandle.
            function.onCallBack((tuple.first ?: "").bigDataHandle(headers.build()))
        }
    }


    /**
     * Older request path: passes isOld = true and returns only the response body, without headers.
     */
    private fun request(
        webRequest: WebRequest?,
        function: CallBackFunction,
        defaultMessage: String = errorMessage
    ) {
        webRequest ?: return
        web.lifecycleScope.launch {
            val tuple = sendHttp(webRequest, defaultMessage, true)
            function.onCallBack(tuple.first)
        }
    }

    /**
     * Returns the response body as first and the model's extra data as second; failures never
     * throw out of here but become an XBaseResponse JSON with success false.
     */
    private suspend fun sendHttp(
        webRequest: WebRequest,
        defaultMessage: String = errorMessage,
        isOld: Boolean = false,
    ): Tuple2<String, String?> {
        // Declared outside try so that extra data captured before an exception is still returned
        // with the error body.
        var data: String? = null
        return try {
            // The api path arrives URL-encoded from the page and is decoded before use.
            val api = URLDecoder.decode(webRequest.api)
            // Trial mode applies only when the header X-MY-TRIAL-APP is exactly "1"; then the path
            // is prefixed with /cloud-api/.
            val isTrial =
                webRequest.headers?.takeIf {
                    it.containsKey("X-MY-TRIAL-APP") &&
                            it["X-MY-TRIAL-APP"] == "1"
                } != null
            val result = web.webModel.webRequest(
                url = if (isTrial) "/cloud-api/$api" else api,
                method = webRequest.method,
                json = webRequest.bodyAsString,
                header = ((webRequest.headers?.filter {
                    it.value != null
                } ?: mapOf()).let {
                    if (web.isCloudUrl) {
                        it + Pair("CHANGE_BASE_URL", web.webModel.cloudUrl)
                    } else {
                        it
                    }
                }), isOld = isOld
            ).also { data = it.extra }

            val body = when (result) {
                is XResult.SUCCESS<String> -> result.getWrapBody()
                is XResult.FAIL<String> -> {
                    XBaseResponse(
                        message = result.msg, code = result.code,
                        result.exception.message, success = false
                    ).toJson()
                }
            }
            Tuple2(body, data)
        } catch (e: Exception) {
            // Unexpected exceptions map to code -101, with defaultMessage used when the exception
            // has no message.
            Tuple2(
                XBaseResponse(
                    success = false,
                    code = -101,
                    message = e.message ?: defaultMessage
                ).toJson(), data
            )
        }
    }

    private fun sseConnect(webRequest: WebRequest?) {
        webRequest ?: return
        // A disconnect request closes the shared client and skips everything else, so its other
        // fields are ignored.
        if (webRequest.disConnect) {
            sseClient.disconnect()
            return
        }
        if(webRequest.api.isNullOrEmpty()){
            with(ToastManager) {
                web.showToast("入参错误")
            }
        }
        val config = SSEClient.SSEConfig()
        // A non-empty body switches the stream to POST with that body.
        webRequest.bodyAsString.takeIf { it.isNotEmpty() }?.let {
            config.body = it
            config.method = "POST"
        }
        if (webRequest.headers != null) {
            config.headers = webRequest.headers
        }
        // Stream events go to the page as "sse" events; open, close and error go as "sseStatus"
        // with connect 1, connect 0 or the error message.
        sseClient.connect(webRequest.api.nullTOEmpty(),
            config, object : SSEClient.SSEListener {
                override fun event(data: String) {
                    web.sendEvent(data, "sse", true)
                }

                override fun close() {
                    web.sendEvent(mapOf("connect" to 0), "sseStatus", true)
                }

                override fun error(code: Int, message: String) {
                    web.sendEvent(mapOf("error" to message), "sseStatus", true)
                }

                override fun open() {
                    web.sendEvent(mapOf("connect" to 1), "sseStatus", true)
                }
            })
    }


    /**
     * Uploads with the id as the key, and each progress step is pushed to the page as a REQUEST
     * "loading" message carrying that id. A null file does nothing; the returned string is always
     * empty.
     */
    private fun uploadFile(f: File?, id: String, api: String = ""): String {
        f?.let {
            web.webModel.uploadFile(
                id,
                mapOf("file" to f),
                api
            ) { progress, _ ->
                web.sendFile(
                    MediaType.REQUEST,
                    id,
                    "loading",
                    progress.toString()
                )
            }
        }
        return ""
    }

    @Throws(IOException::class)
    private fun uploadJs(map: JsonObject) {
        // Paths in "files" are keys into web.hashMapFile. Without "api", each path is posted to
        // uploadResultState instead of being uploaded.
        if (map.has("files")) {
            val filePaths: MutableList<String> = ArrayList()
            for (element in map["files"].asJsonArray)
                filePaths.add(element.asString)
            filePaths.forEach {
                if (!map.has("api")) {
                    web.webModel.uploadResultState.postSuccess(
                        Tuple2(first = it, null)
                    )
                    return@forEach
                }
                val f = web.hashMapFile[it]
                uploadFile(f, it, map["api"].asString)
            }
        } else if (map.has("imageBase64")) {
            if (!map.has("api")) {
                web.webModel.uploadResultState.postSuccess(
                    Tuple2(first = map["uri"].asString, null)
                )
                return
            }
            val base = map["imageBase64"].asJsonObject
            val f = this@RequestAbility.base64toImage(base.getStringOrDefault("data"))
            val name = base.getStringOrDefault("uri")
            uploadFile(f, name, map["api"].asString)
        }
    }

    /**
     * Downloads into the app's external "downloads" folder. On success it copies the file into the
     * system downloads, reports success on the UI thread and opens the share flow. On failure it
     * reports "fail".
     */
    private fun saveDownloadFile(url: String, fileName: String, function: CallBackFunction? = null) {
        val fileFolderPath = "${web.baseActivity.getExternalFilesDir("downloads")}/$fileName"
        if (!isInsideDir(File("${web.baseActivity.getExternalFilesDir("downloads")}"), File(fileFolderPath))) {
            function?.onCallBack(mapOf("status" to "fail").toJson())
            return
        }
        web.showLoadingView()
        web.webModel.downLoadFile(url, fileFolderPath) { file ->
            if (file?.exists() == true) {
                saveFileIntoDownLoad(web.baseActivity, (file))
                web.baseActivity.runOnUiThread {
                    function?.onCallBack(mapOf("status" to "success").toJson())
                    web.disMissLoadingView()
                }
                XLog.d(
                    "分享文件:$fileName",
                    LogTag.OTHER
                )
                web.baseActivity.shareDownloadFile(fileName)
            } else {
                function?.onCallBack(mapOf("status" to "fail").toJson())
                web.baseActivity.runOnUiThread {
                    web.disMissLoadingView()
                }
            }
        }
    }

    /**
     * Compares canonical paths, so "cache/../x" resolves before the check. The added separator
     * stops "cache2/x" from matching base "cache". Any IO error while resolving gives false.
     */
    private fun isInsideDir(base: File, target: File): Boolean = runCatching {
        target.canonicalPath.startsWith(base.canonicalPath + File.separator)
    }.getOrDefault(false)

    @Throws(IOException::class)
    private fun base64toImage(base64String: String): File {
        // Every call writes the same cacheDir/temp.png, so a later decode replaces the earlier
        // file.
        val f = File("${web.context?.cacheDir}/temp.png")
        // For a data-URL style string such as "header,payload", only the part after the first
        // comma is decoded; a string with no comma is decoded whole.
        val list = base64String.split(",")
        val imageBytes =
            Base64.decode(if (list.size > 1) list[1] else base64String, Base64.NO_WRAP)
        f.writeBytes(imageBytes)
        return f
    }
}
