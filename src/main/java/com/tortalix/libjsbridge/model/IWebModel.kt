/*
 * Declares what the web container gets from the host app: server addresses and user, language and
 * watermark values, plus actions on the host screen and suspend network calls used by bridge
 * handlers. Default argument values declared here are the only ones callers see, since Kotlin does
 * not let overriding functions declare their own.
 */
package com.tortalix.libjsbridge.model

import com.tortalix.libbase.base.BaseActivity
import com.tortalix.libjsbridge.WebFragment
import java.io.File
import okhttp3.MultipartBody
import okhttp3.ResponseBody
import retrofit2.Response

/**
 * What the web container needs from the app: server addresses, the signed-in user, and the
 * requests the bridge handlers make (the app's repository implements it).
 */
interface IWebModel {
    val baseUrl: String
    val isInitHttp: Boolean
    val cloudUrl: String
    val winTalkStatus: String
    val languageCode: String
    val userAgent: String
    val waterMark: String
    val groupOrgId: String
    val regionOrgId: String

    fun initBaseUrl(url: String): Boolean
    fun formatUrl(url: String?, isCloud: Boolean = false): String
    fun getAccount(): String
    fun getWorkInfo(isCloud: Boolean = false): String
    /**
     * The default reads the implementation's baseUrl at each call, so with no argument the current
     * base address is tested.
     */
    fun isCloudBaseUrl(url: String? = baseUrl): Boolean
    fun getAccountId(isCloud: Boolean = false): String
    fun isWinTalkRecordSource(isCloudApp: Boolean = false): Boolean
    fun getNetRecord(): String
    fun netRecord(): String
    fun switchCampus(activity: BaseActivity<*>)
    fun paramsInterceptor(webFragment: WebFragment)
    fun hideTabLayout(isShow: Boolean, activity: BaseActivity<*>)

    /**
     * The suspend calls from here on must be made from a coroutine; each returns its result as a
     * string except downloadFile, which gives the raw Retrofit response.
     */
    suspend fun downloadFile(url: String): Response<ResponseBody>
    /**
     * The optional listener gets a progress value and a task id.
     */
    suspend fun uploadFile(
        fileS: Map<String, File>,
        url: String,
        listener: ((progress: Long, taskId: String) -> Unit)? = null,
    ): String
    suspend fun postMultipartForm(
        body: MultipartBody?,
        url: String,
        headers: Map<String, Any?>,
        listener: ((progress: Long, taskId: String) -> Unit)? = null
    ): String
    suspend fun caPatientSign(json: String): String
    suspend fun getCaChannel(): String
    suspend fun matchHospitalByLocation(json: String): String
    suspend fun speechRecognize(text: String, appIds: List<String>): String
    suspend fun aiSpeechRecognizeOffline(file: File, appIds: List<String>): String
    suspend fun webOldRequest(url: String, json: String, header: Map<String, Any?>, isPost: Boolean): String
    suspend fun webRequest(url: String, json: String, header: Map<String, Any?>, isPost: Boolean): String
}
