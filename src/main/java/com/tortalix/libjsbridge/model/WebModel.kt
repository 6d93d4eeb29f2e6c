/*
 * Exposes the repository's web, upload, download, CA signing and account calls to a web page
 * bridge, and adds wrappers that hand results back to callers. Each wrapper launches its
 * repository call on Dispatchers.IO in viewModelScope through blockInvoke. The suspending wrappers
 * park the caller with suspendCancellableCoroutine and resume it with the XResult. File uploads
 * instead post a key and address pair to uploadResultState. Downloads and the reachability check
 * report through plain callbacks.
 */
package com.tortalix.libjsbridge.model

import androidx.lifecycle.viewModelScope
import com.google.gson.JsonParser
import com.tortalix.libbase.base.BaseActivity
import com.tortalix.libbase.base.Tuple2
import com.tortalix.libbase.base.state.UiState
import com.tortalix.libbase.base.state.XResult
import com.tortalix.libbase.base.util.getJsonObjectOrNull
import com.tortalix.libbase.base.util.getStringOrDefault
import com.tortalix.libjsbridge.WebFragment
import com.tortalix.libjsbridge.util.isWrapBody
import com.tortalix.libmmcpapi.api.intetcepter.addProcessListener
import com.tortalix.libmmcpapi.api.intetcepter.removeProcessListener
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import okhttp3.MultipartBody
import okhttp3.ResponseBody
import retrofit2.Response

/**
 * IWebModel is delegated to repository, and each member is also overridden to forward to the same
 * repository, so both paths give the same result; repository is passed to ISpeechDialogModel as
 * well.
 */
class WebModel(private val repository: IWebModel) : ISpeechDialogModel(
    repository
), IWebModel by repository {

    /**
     * 文件上传返回数据[uploadResultState]
     * 请直接收听这里 就可以接受到上传文件的存储地址
     */
    val uploadResultState = UiState<Tuple2<String, String?>>()

    override fun paramsInterceptor(webFragment: WebFragment) {
        repository.paramsInterceptor(webFragment)
    }

    override suspend fun webOldRequest(
        url: String, json: String, header: Map<String, Any?>, isPost: Boolean
    ): String {
        return repository.webOldRequest(url, json, header, isPost)
    }

    override suspend fun webRequest(
        url: String, json: String, header: Map<String, Any?>, isPost: Boolean
    ): String {
        return repository.webRequest(url, json, header, isPost)
    }

    override suspend fun uploadFile(
        fileS: Map<String, File>, url: String, listener: ((Long, String) -> Unit)?
    ): String {
        return repository.uploadFile(fileS, url, listener)
    }

    override suspend fun postMultipartForm(
        body: MultipartBody?,
        url: String,
        headers: Map<String, Any?>,
        listener: ((Long, String) -> Unit)?
    ): String {
        return repository.postMultipartForm(body, url, headers, listener)
    }

    override suspend fun downloadFile(url: String): Response<ResponseBody> {
        return repository.downloadFile(url)
    }

    override suspend fun aiSpeechRecognizeOffline(
        file: File, appIds: List<String>
    ): String {
        return repository.aiSpeechRecognizeOffline(file, appIds)
    }

    override suspend fun getCaChannel(): String {
        return repository.getCaChannel()
    }

    override suspend fun speechRecognize(text: String, appIds: List<String>): String {
        return repository.speechRecognize(text,appIds)
    }

    /**
     * Like the other overridden properties, this getter reads repository on every access, so a
     * changed repository value is seen at once.
     */
    override val winTalkStatus: String
        get() = repository.winTalkStatus

    override fun isWinTalkRecordSource(isCloudApp: Boolean): Boolean {
        return repository.isWinTalkRecordSource(isCloudApp)
    }

    override suspend fun caPatientSign(json: String): String {
        return repository.caPatientSign(json)
    }

    override val userAgent: String
        get() = repository.userAgent

    override val isInitHttp: Boolean
        get() = repository.isInitHttp

    override val languageCode: String
        get() = repository.languageCode

    override fun hideTabLayout(isShow: Boolean, activity: BaseActivity<*>) {
        repository.hideTabLayout(isShow,activity)
    }

    override fun getNetRecord(): String {
        return repository.getNetRecord()
    }

    override suspend fun matchHospitalByLocation(json: String): String {
        return repository.matchHospitalByLocation(json)
    }

    override fun initBaseUrl(url: String): Boolean {
        return repository.initBaseUrl(url)
    }

    override val baseUrl: String
        get() = repository.baseUrl

    override val cloudUrl: String
        get() = repository.cloudUrl

    override fun formatUrl(url: String?, isCloud: Boolean): String {
        return repository.formatUrl(url,isCloud)
    }

    override fun isCloudBaseUrl(url: String?): Boolean {
        return repository.isCloudBaseUrl(url)
    }

    override fun switchCampus(activity: BaseActivity<*>) {
        repository.switchCampus(activity)
    }

    override fun getAccount(): String {
        return repository.getAccount()
    }

    override fun getAccountId(isCloud: Boolean): String {
        return repository.getAccountId(isCloud)
    }

    override fun getWorkInfo(isCloud: Boolean): String {
        return repository.getWorkInfo(isCloud)
    }

    override val groupOrgId: String
        get() = repository.groupOrgId

    /*--------------------------回调方法-----------------------------*/
    suspend fun webRequest(
        url: String,
        method: String,
        json: String,
        header: Map<String, Any?>,
        isOld: Boolean = false
    ): XResult<String> = suspendCancellableCoroutine { it ->
        viewModelScope.launch(Dispatchers.IO) {
            // blockInvoke runs the block and passes its XResult to the second lambda, which
            // resumes the suspended caller with that result; false is passed as the third argument
            // here.
            blockInvoke<String>({
                // The comparison ignores case, so "POST" or "Post" send a post, while "get", "put"
                // or any other text goes as a non-post request.
                val isPost = method.lowercase() == "post"
                if (isOld) repository.webOldRequest(url.removeSuffix("/"), json, header, isPost)
                else repository.webRequest(url.removeSuffix("/"), json, header, isPost)
            }, { r -> it.resume(r) }, false)
        }
    }

    suspend fun postMultipartFormModel(
        body: MultipartBody?,
        url: String,
        headers: Map<String, Any?>
    ): XResult<String> =
        suspendCancellableCoroutine { it ->
            viewModelScope.launch(Dispatchers.IO) {
                // The listener is passed as null, so this wrapper reports no upload progress.
                blockInvoke<String>({
                    repository.postMultipartForm(body, url.removeSuffix("/"), headers, null)
                }, { r -> it.resume(r) }, false)
            }
        }


    /**
     * Is an overload rather than an override: it returns nothing, and its result arrives on
     * uploadResultState tagged with key, so several uploads can be told apart.
     */
    fun uploadFile(
        key: String,
        fileS: Map<String, File>,
        url: String = "",
        listener: (Long, String) -> Unit
    ) {
        // An empty map posts (key, null) at once and makes no request, so observers still get an
        // entry for this key.
        if (fileS.isEmpty()) {
            uploadResultState.postSuccess(Tuple2(key, null))
            return
        }
        viewModelScope.launch(Dispatchers.IO) {
            // A result that is not XResult.SUCCESS fails the cast inside runCatching, and so does
            // an unreadable reply. Either way the posted address is null, just as for an empty
            // map.
            blockInvoke<String>({ repository.uploadFile(fileS, url.removeSuffix("/"), listener) },
                { r -> uploadResultState.postSuccess(Tuple2(key, runCatching { (r as XResult.SUCCESS).fileUrl() }.getOrNull())) }, false)
        }
    }

    /** The uploaded file's address: data.url of a wrapped reply, else its url. */
    private fun XResult.SUCCESS<String>.fileUrl(): String {
        // Throws if data is not a JSON object, which the caller's runCatching turns into a null
        // address.
        val json = JsonParser.parseString(data).asJsonObject
        // With {"data":{"url":"a"},"url":"b"}, the result is "a" when isWrapBody() is true and "b"
        // when it is false; a data object without "url" also falls back to the top level.
        return (json.getJsonObjectOrNull("data")?.takeIf { isWrapBody() && it.has("url") } ?: json).getStringOrDefault("url")
    }


    /** CA签名服务 */
    suspend fun caChannel(): XResult<String> = suspendCancellableCoroutine { it ->
        viewModelScope.launch(Dispatchers.IO) {
            // Unlike the request and upload wrappers, both CA calls pass true as blockInvoke's
            // third argument.
            blockInvoke<String>({ repository.getCaChannel() }, { r -> it.resume(r) }, true)
        }
    }

    /**
     * CA-患者签名
     */
    suspend fun caSignHandle(json: String): XResult<String> = suspendCancellableCoroutine { it ->
        viewModelScope.launch(Dispatchers.IO) {
            blockInvoke<String>({ repository.caPatientSign(json) }, { r -> it.resume(r) }, true)
        }
    }

    fun downLoadFile(
        url: String?,
        filePath: String,
        callBack: (File?) -> Unit
    ) {
        // An empty or null url returns null before any process listener is registered, so there is
        // nothing to remove.
        if (url.isNullOrEmpty()) {
            callBack.invoke(null)
            return
        }
        // 添加进程监听
        addProcessListener(url)
        // The File for filePath is handed to blockInvoke as its fourth argument, and the callback
        // returns that same object on success and null on any other result.
        File(filePath).let {
            viewModelScope.launch(Dispatchers.IO) {
                // The listener is added and removed with the url as given, while the download uses
                // the slash-stripped url, so registration and removal always use the same key.
                blockInvoke<File>({ repository.downloadFile(url.removeSuffix("/")) },
                    { r -> removeProcessListener(url); callBack(if (r is XResult.SUCCESS) it else null) }, false, it)
            }
        }
    }

    /**
     * 检测网络
     * @param urlString 检测的网络地址
     * @param callBack 回调  true 可用，否则不可用
     */
    fun requestUrl(
        urlString: String?,
        callBack: (Boolean) -> Unit
    ) {
        // A null or empty address counts as unreachable without opening a connection.
        if (urlString.isNullOrEmpty()) {
            callBack.invoke(false)
            return
        }

        // Runs on the calling thread and can block for up to 15 s to connect plus 15 s to read.
        // Any exception, such as a malformed URL, an I/O error or a timeout, is reported as false.
        try {
            // 创建URL对象
            val url = URL(urlString)
            // 打开连接
            val connection = url.openConnection() as HttpURLConnection
            // 设置请求方法为GET
            connection.requestMethod = "GET"
            // 设置连接超时时间（毫秒）
            connection.connectTimeout = 15000
            // 设置读取超时时间（毫秒）
            connection.readTimeout = 15000
            // 获取HTTP响应代码
            when (connection.responseCode) {
                // Only status 200 counts as available; a 204, a 301 or a 404, for example, all
                // report false.
                HttpURLConnection.HTTP_OK -> {
                    callBack.invoke(true)
                    return
                }
                else -> {
                    callBack.invoke(false)
                    return
                }
            }
        } catch (e: Exception) {
            callBack.invoke(false)
            e.printStackTrace()
            return
        }
    }

}
