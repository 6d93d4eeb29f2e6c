/*
 * A process-wide singleton that holds the HTTP client configuration and the app's backend calls,
 * most of which return raw response strings. initNetConfig must run first. It builds the
 * HttpConfig, chooses the base URL from saved preferences or the app default, and creates the
 * network-test and token-refresh helpers, which later calls reach through nullable references.
 * Login state lives in shared mutable fields: account and workInfo, plus their cloud counterparts.
 * saveTokenInfo, setWorkInfo, clearToken and initMultipleRefreshToken write them, and they are
 * read when building request bodies, headers and the values the web bridge asks for. Most request
 * methods turn a JSON string into a request body and forward it to APIService through httpConfig;
 * a few target the cloud host by prefixing cloudUrl.
 */
package com.tortalix.libmmcpcommon.repository

import app.ble.BleConfig
import com.tortalix.libbase.base.BaseActivity
import com.tortalix.libbase.base.Tuple2
import com.tortalix.libbase.base.lanuage.TranslateUtil
import com.tortalix.libbase.base.log.LogTag
import com.tortalix.libbase.base.log.XLog
import com.tortalix.libbase.base.state.ErrorType
import com.tortalix.libbase.base.state.XResult
import com.tortalix.libbase.base.util.DateRegex
import com.tortalix.libbase.base.util.DeviceUtil
import com.tortalix.libbase.base.util.EncryptUtil
import com.tortalix.libbase.base.util.SharePreferenceUtil
import com.tortalix.libbase.base.util.dateToLong
import com.tortalix.libbase.base.util.nullTOEmpty
import com.tortalix.libbase.base.util.toJson
import com.tortalix.libjsbridge.WebFragment
import com.tortalix.libjsbridge.model.IWebModel
import com.tortalix.libmmcpapi.api.HttpConfig
import com.tortalix.libmmcpapi.api.process.UploadProcessBody
import com.tortalix.libmmcpapi.api.util.fileToMultipartBody
import com.tortalix.libmmcpapi.api.util.jsonToRequestBody
import com.tortalix.libmmcpapi.api.util.jsonToUrlParams
import com.tortalix.libmmcpapi.api.util.keepEndSlash
import com.tortalix.libmmcpapi.api.util.keepPrefixSlash
import com.tortalix.libmmcpapi.api.util.removeEndSlash
import com.tortalix.libmmcpapi.api.util.urlToFormBody
import com.tortalix.libmmcpcommon.app.CommonAPP
import com.tortalix.libmmcpcommon.bean.Account
import com.tortalix.libmmcpcommon.bean.LoginBean
import com.tortalix.libmmcpcommon.bean.UserItem
import com.tortalix.libmmcpcommon.bean.WorkInfo
import com.tortalix.libmmcpcommon.repository.di.INetApp
import com.tortalix.libmmcpcommon.repository.di.IRefreshToken
import com.tortalix.libmmcpcommon.repository.helper.NetAppHelper
import com.tortalix.libmmcpcommon.repository.helper.NetStateBean
import com.tortalix.libmmcpcommon.repository.helper.RefreshTokenHelper
import com.tortalix.libmmcpcommon.utils.exitUser
import java.io.File
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Response

/**
 * Receiver-style wrapper so call sites can write json.jsonToRequestBody(); with one String
 * argument the call resolves to the imported top-level helper, not to this extension.
 */
private fun String.jsonToRequestBody() = jsonToRequestBody(this)

/**
 * Same pattern for multipart bodies: the file map and the optional extra text fields are passed
 * unchanged to the imported helper.
 */
private fun Map<String, File>.fileToMultipartBody(params: Map<String, String>? = null) = fileToMultipartBody(this, params)

/**
 * One object implements the web bridge model, the token-refresh interface and the network-app
 * interface, so all three share the same token, base URL and user state.
 */
object AppRepository : IWebModel, IRefreshToken, INetApp {
    // Assigned only in initNetConfig; any member that reads it before then throws
    // UninitializedPropertyAccessException.
    private lateinit var commonApp: CommonAPP
    // Also lateinit. clearToken, initBaseUrl, baseUrl, isInitHttp and every request method need
    // initNetConfig to have run first.
    private lateinit var httpConfig: HttpConfig<APIService>
    // Both helpers are built in initNetConfig once httpConfig exists; until then, the null-safe
    // calls on them do nothing or return the fallbacks shown at each call site.
    private var netAppHelper: NetAppHelper? = null
    private var refreshTokenHelper: RefreshTokenHelper? = null
    // The JvmName on both accessors keeps them from clashing on the JVM with the explicit
    // getWorkInfo() and setWorkInfo(...) functions below, which would otherwise have identical
    // signatures.
    @get:JvmName("workInfoValue") @set:JvmName("workInfoValue")
    var workInfo: XResult.SUCCESS<WorkInfo>? = null
    // Work info of the cloud login. Only initMultipleRefreshToken sets it, and only
    // getWorkInfo(true) reads it.
    private var cloudWorkInfo: XResult.SUCCESS<WorkInfo>? = null
    // The renamed getter avoids a JVM clash with the getAccount(): String override. The private
    // setter means only saveTokenInfo and clearToken change the account.
    @get:JvmName("accountValue")
    var account: Account? = null
        private set
    // Account of the cloud login, supplied through initMultipleRefreshToken; getAccountId(true)
    // reads its id.
    private var cloudAccount: Account? = null

    //多应用
    var appListConfig = listOf<UserItem>()

    // Matches double-brace placeholders: one or more word characters between {{ and }}. formatUrl
    // removes every match from relative paths before joining them to a host, so "/a/{{x}}/b"
    // becomes "/a//b". Created lazily on first use.
    private val schemePlaceholderRegex by lazy {
        Regex("\\{\\{\\w+\\}\\}")
    }

    // Registers a global failure hook on HttpConfig the first time the object is accessed. For
    // code 10401 it stops token refreshing and hands back a TokenError. For 10444 it logs the user
    // out, with onlyCodeLogin set and the server message passed on, and then returns null, as it
    // does for every other code.
    init {
        HttpConfig.setFailInterceptorCall {
            when (it.code) {
                10401 -> {
                    refreshTokenHelper?.stopRefresh(true)
                    ErrorType.TokenError()
                }
                10444 -> {
                    exitUser(params = mapOf("onlyCodeLogin" to true, "EXIT_LOGIN_MESSAGE" to it.message.nullTOEmpty()))
                    null
                }
                else -> null
            }
        }
    }

    // Local logout: stops refreshes, drops the current work info and account, and sets an empty
    // token on httpConfig. The cloud fields and the saved TOKEN and REFRESH_TOKEN preferences are
    // left as they are.
    fun clearToken() {
        refreshTokenHelper?.stopRefresh()
        workInfo = null
        account = null
        httpConfig.setToken("")
    }

    // The order of steps matters. commonApp must be set before cloudUrl is read, httpConfig must
    // exist before the helpers are built around it, and initBaseUrl runs last because it may start
    // the test through netAppHelper.
    fun initNetConfig(mCommonAPP: CommonAPP) {
        XLog.d("启动初始化网络配置", LogTag.APP)
        commonApp = mCommonAPP
        //网络请求代理
        httpConfig = HttpConfig()
        httpConfig.setAppKey(commonApp.appKey)
        // cloudUrl reads commonApp, which is why this line comes after the assignment above.
        httpConfig.setWhiteList(listOf(cloudUrl))
        httpConfig.skipTokenList(
            listOf(
                "app/plat/basic/api/v2/cloud/account/role/permission/list",
                "auth/api/v1/client/newcheck/regist",
                "auth/api/v1/mycloud/login",
            )
        )

        // 保存的地址在设置了随机密钥时是加密存储的
        var savedUrl = SharePreferenceUtil.preferences.getString("BASEURL", "").nullTOEmpty()
        // When a random key is set, the stored value is AES ciphertext. A null decryption result
        // becomes "", which falls through to the default URL below.
        if (SharePreferenceUtil.randomKey.isNotEmpty()) {
            savedUrl = EncryptUtil.decryptStringAES(savedUrl, SharePreferenceUtil.randomKey).nullTOEmpty()
        }
        // Choosing the URL: a non-empty saved one wins. Otherwise the app default is written
        // synchronously under BASEURL and used. If both are empty, url stays "" and initBaseUrl
        // clears BASEURL and the HTTP setup and returns false.
        var url = ""
        if (savedUrl.isNotEmpty()) {
            url = savedUrl
        } else if (commonApp.defaultUrl().isNotEmpty()) {
            SharePreferenceUtil.putSync("BASEURL", commonApp.defaultUrl())
            url = commonApp.defaultUrl()
        }
        XLog.d("初始化retrofit服务地址:${url}", LogTag.APP)
        netAppHelper = NetAppHelper(httpConfig)
        refreshTokenHelper = RefreshTokenHelper(httpConfig)
        initBaseUrl(url)
    }

    // Returns false when the helper has not been created, because null == true is false.
    override fun isRefreshExpireOut() = refreshTokenHelper?.isRefreshExpireOut() == true

    override fun refreshToken(callBack: ((XResult<LoginBean>) -> Unit)?) {
        refreshTokenHelper?.refreshToken(callBack)
    }

    // Saves both tokens in preferences (null values as ""). It then sets the auth header value as
    // tokenType, a space and the token value, e.g. "Bearer abc". Finally it schedules the next
    // refresh from the expiration date, parsed with dateRegex2.
    fun saveTokenInfo(loginBean: LoginBean) {
        account = loginBean.account
        SharePreferenceUtil.putSync("REFRESH_TOKEN", loginBean.token.refreshToken.value.nullTOEmpty())
        SharePreferenceUtil.putSync("TOKEN", loginBean.token.value.nullTOEmpty())
        httpConfig.setToken(loginBean.token.tokenType + " " + loginBean.token.value)
        refreshTokenHelper?.timingRefreshToken(
            loginBean.token.expiration.dateToLong(DateRegex.dateRegex2)
        )
    }

    override val baseUrl: String
        get() = httpConfig.getBaseUrl()

    // An empty url wipes the saved BASEURL and the HTTP client and returns false. Otherwise the
    // url is trimmed and given a trailing slash before httpConfig builds APIService for it; e.g. "
    // host/api " becomes "host/api/".
    override fun initBaseUrl(url: String): Boolean {
        if (url.isEmpty()) {
            SharePreferenceUtil.clear("BASEURL")
            httpConfig.clearHttp()
            return false
        }
        var urlTemp = url.trim().replace("http://", "http://").replace("https://", "https://")
        if (!urlTemp.endsWith("/")) {
            urlTemp += "/"
        }
        val result = httpConfig.initBaseUrl(urlTemp, APIService::class.java)
        // After a successful switch, the network test starts only when the helper has no timings
        // yet, so later calls do not start it again once entries exist.
        if (result) {
            if (netAppHelper?.getTimeList()?.isEmpty() == true) {
                netAppHelper?.startNetTest()
            }
        }
        return result
    }

    override val isInitHttp: Boolean
        get() = httpConfig.isInitHttp()

    override val cloudUrl: String
        get() = commonApp.cloudUrl

    // Relative paths are joined to the cloud or local base URL; empty input and URLs starting with
    // http pass through. A path containing baseOssUri goes under the base plus "oss": with base
    // "h/" and path "baseOssUri/x", nUrl becomes "h/oss" and the result is "h/oss/baseOssUri/x".
    // Any result containing master is then rewritten by httpConfig.formatHttpConfigUrl.
    override fun formatUrl(url: String?, isCloud: Boolean): String {
        var nUrl = if (isCloud) cloudUrl else httpConfig.getBaseUrl()
        var urlTemp = url.nullTOEmpty()
        if (urlTemp.isNotEmpty() && !urlTemp.startsWith("http") && !urlTemp.startsWith("https")) {
            if (urlTemp.contains("baseOssUri")) {
                nUrl = nUrl.keepEndSlash() + "oss"
            }
            urlTemp = nUrl.removeEndSlash() + urlTemp.replace(schemePlaceholderRegex, "").keepPrefixSlash()
        }
        return if (urlTemp.contains("master")) {
            httpConfig.formatHttpConfigUrl(urlTemp)
        } else {
            urlTemp
        }
    }

    // "0" when BleConfig.client.reconnect() returns true, otherwise "1". The call is made again on
    // every read.
    override val winTalkStatus: String
        get() = if (BleConfig.client.reconnect()) "0" else "1"

    override val languageCode: String
        get() = TranslateUtil.currentLanguageCode()

    // Derived from the app key by replacing every occurrence of mmop-phone with mmcp-phone; a key
    // without that text is returned unchanged.
    override val userAgent: String
        get() = commonApp.appKey.replace("mmop-phone", "mmcp-phone")

    // A present watermarkConfig decides alone, giving "" when its string is null. Without it,
    // securityWatermark is used, and watermarkText only when that is null or empty. No work info
    // at all gives "".
    override val waterMark: String
        get() = if (workInfo?.data?.properties?.watermarkConfig != null) {
            workInfo?.data?.properties?.watermarkConfig?.waterMarkString ?: ""
        } else {
            workInfo?.data?.properties?.securityWatermark.nullTOEmpty()
                .ifEmpty { workInfo?.data?.properties?.watermarkText ?: "" }
        }

    // JSON of the current account, or "" when no account is stored.
    override fun getAccount(): String {
        return account?.toJson().nullTOEmpty()
    }

    // Returns the raw JSON kept with the result instead of serialising data again; "{}" when that
    // login has no work info.
    override fun getWorkInfo(isCloud: Boolean): String {
        return (if (isCloud) cloudWorkInfo?.rawData else workInfo?.rawData) ?: "{}"
    }

    override val groupOrgId: String
        get() = workInfo?.data?.employee?.groupOrgId ?: ""

    override val regionOrgId: String
        get() = workInfo?.data?.employee?.regionOrgId ?: ""

    // A null url is treated as "". The check is a substring match after keepEndSlash, against
    // cloudUrl or the second fixed address.
    override fun isCloudBaseUrl(url: String?): Boolean {
        return url.nullTOEmpty().keepEndSlash().contains(cloudUrl) ||
            url.nullTOEmpty().keepEndSlash().contains("http://203.0.113.10:30002")
    }

    // Plain accessors for callers of these function names; the property accessors carry the
    // JvmName names instead.
    fun getWorkInfo() = workInfo

    fun setWorkInfo(info: XResult.SUCCESS<WorkInfo>?) {
        workInfo = info
    }

    // Picks the cloud or the local account; "" when that account or its id is missing.
    override fun getAccountId(isCloud: Boolean): String {
        return if (isCloud) {
            cloudAccount?.accountId.nullTOEmpty()
        } else {
            account?.accountId.nullTOEmpty()
        }
    }

    val currentAccount: Account?
        get() = account

    // Three cases. In a cloud app, the Bluetooth client's reconnect() result decides. With
    // appVersion "3.0.0", a talkEnable of false forces false; a null or true talkEnable defers to
    // the saved USE_TALK preference. For any other version, enableSpeechCmd must be true, and then
    // reconnect() decides.
    override fun isWinTalkRecordSource(isCloudApp: Boolean): Boolean {
        return if (isCloudApp) {
            BleConfig.client.reconnect()
        } else if (workInfo?.data?.properties?.appVersion == "3.0.0") {
            if (workInfo?.data?.properties?.talkEnable == false) {
                false
            } else {
                // Stored like BASEURL: encrypted when a random key is set, so it is decrypted with
                // the same key.
                var useTalk = SharePreferenceUtil.preferences.getString("USE_TALK", "").nullTOEmpty()
                if (SharePreferenceUtil.randomKey.isNotEmpty()) {
                    useTalk = EncryptUtil.decryptStringAES(useTalk, SharePreferenceUtil.randomKey).nullTOEmpty()
                }
                // Strict parse: only "true" and "false" are accepted; "True", "1" or "" give null
                // and therefore false.
                useTalk.toBooleanStrictOrNull() ?: false
            }
        } else {
            if (workInfo?.data?.properties?.enableSpeechCmd == true) {
                BleConfig.client.reconnect()
            } else {
                false
            }
        }
    }

    // Both names return the same record string.
    override fun getNetRecord(): String {
        return netRecord()
    }

    override fun netRecord(): String {
        // "" before initNetConfig creates the helper.
        return netAppHelper?.netRecord().nullTOEmpty()
    }

    override suspend fun downloadFile(url: String): Response<ResponseBody> {
        return httpConfig.apiService.downloadFile(url)
    }

    // The multipart body is wrapped in UploadProcessBody so listener receives progress; the
    // uploadFile and web entries travel as header values to the HTTP layer.
    override suspend fun uploadFile(
        fileS: Map<String, File>,
        url: String,
        listener: ((progress: Long, taskId: String) -> Unit)?,
    ): String {
        return httpConfig.apiService.allPathPost(
            url,
            UploadProcessBody(fileS.fileToMultipartBody(), listener),
            mapOf("uploadFile" to true, "web" to true)
        )
    }

    // Every header named Content-Type, in any letter case, is dropped, so the type comes from the
    // body, which for multipart carries the boundary. A null body sends a POST without a body and
    // with the remaining headers.
    override suspend fun postMultipartForm(
        body: MultipartBody?,
        url: String,
        headers: Map<String, Any?>,
        listener: ((progress: Long, taskId: String) -> Unit)?
    ): String {
        val header = mutableMapOf<String, Any?>().apply {
            headers.entries.forEach {
                if (!it.key.equals("Content-Type", true)) {
                    put(it.key, it.value)
                }
            }
        }
        return if (body == null) {
            httpConfig.apiService.allPathPost(url, header)
        } else {
            httpConfig.apiService.allPathPost(url, UploadProcessBody(body, listener), header)
        }
    }

    override fun switchCampus(activity: BaseActivity<*>) {
        commonApp.switchCampus(activity)
    }

    override fun paramsInterceptor(webFragment: WebFragment) {
    }

    override suspend fun caPatientSign(json: String): String {
        return httpConfig.apiService.caPatientSign(json.jsonToRequestBody())
    }

    // Always posted to the cloud host, whatever the current base URL is.
    override suspend fun matchHospitalByLocation(json: String): String {
        return httpConfig.apiService.allPathPost(
            cloudUrl.keepEndSlash() + "app/plat/basic/api/v1/coordinate/match_hospital",
            json.jsonToRequestBody(),
            emptyMap()
        )
    }

    // Login context is sent alongside the text; values missing from workInfo or account go into
    // the map as null.
    override suspend fun speechRecognize(text: String, appIds: List<String>): String {
        return httpConfig.apiService.speechRecognize(
            mapOf(
                "groupOrgId" to workInfo?.data?.employee?.groupOrgId,
                "regionOrgId" to workInfo?.data?.workingRegionOrgId,
                "accountId" to account?.accountId,
                "userApps" to appIds,
                "text" to text
            ).toJson().jsonToRequestBody()
        )
    }

    // Unlike speechRecognize, missing values become "" and lists are comma-joined, because the
    // extra-fields map holds Strings; e.g. appIds ["a","b"] is sent as "a,b". The rate field is
    // fixed at 16000.
    override suspend fun aiSpeechRecognizeOffline(file: File, appIds: List<String>): String {
        return httpConfig.apiService.aiSpeechRecognizeOffline(
            mapOf(
                "file" to file
            ).fileToMultipartBody(
                mapOf(
                    "groupOrgId" to workInfo?.data?.employee?.groupOrgId.nullTOEmpty(),
                    "regionOrgId" to workInfo?.data?.workingRegionOrgId.nullTOEmpty(),
                    "accountId" to account?.accountId.nullTOEmpty(),
                    "userApps" to appIds.joinToString(","),
                    "empNo" to workInfo?.data?.employee?.empNo.nullTOEmpty(),
                    "workingRoles" to workInfo?.data?.workingRoles?.joinToString(",").nullTOEmpty(),
                    "rate" to "16000"
                )
            )
        )
    }

    // The package id suffix depends on the device type: mmcpad on a PAD, mmcp otherwise.
    suspend fun checkUpdate(phone: String): String {
        return httpConfig.apiService.updateVersion(
            "com.tortalix.android." + (if (DeviceUtil.deviceType == DeviceUtil.DeviceType.PAD) "mmcpad" else "mmcp"),
            "示例开发组", phone
        )
    }

    // The target host is passed in with a trailing slash, so registration can go to a host other
    // than the current base URL.
    suspend fun newCheckRegister(baseUrl: String, json: String): String {
        return httpConfig.apiService.newCheckRegister(baseUrl.keepEndSlash(), json.jsonToRequestBody())
    }

    // The body is always JSON, whatever the URL looks like. web=true is added last, so it
    // overrides any web key the caller sent.
    override suspend fun webOldRequest(
        url: String,
        json: String,
        header: Map<String, Any?>,
        isPost: Boolean
    ): String {
        return if (isPost) {
            httpConfig.apiService.allPathPost(url, json.jsonToRequestBody(), header + mapOf("web" to true))
        } else {
            httpConfig.apiService.allPathGet(url, header + mapOf("web" to true))
        }
    }

    // POST to a URL with a query string: urlToFormBody's pair supplies the URL to call and a form
    // body, and isFormData=true is added. If the body is null, the JSON is sent instead. GET: the
    // JSON becomes query parameters, appended with & or ? depending on whether the URL already has
    // a query; if they come out as b=2, "p?a=1" becomes "p?a=1&b=2". An empty result leaves the
    // URL unchanged.
    override suspend fun webRequest(
        url: String,
        json: String,
        header: Map<String, Any?>,
        isPost: Boolean
    ): String {
        if (isPost) {
            var requestHeader = header
            val tuple = if (url.contains("?")) {
                requestHeader = header + ("isFormData" to true)
                url.urlToFormBody()
            } else {
                Tuple2(url, null)
            }
            val body: RequestBody = tuple.second ?: json.jsonToRequestBody()
            return httpConfig.apiService.allPathPost(tuple.first, body, requestHeader + mapOf("web" to true))
        } else {
            val param = json.jsonToUrlParams()
            return if (param.isNotEmpty()) {
                val fullUrl = StringBuilder(url).append(if (url.contains("?")) "&$param" else "?$param").toString()
                httpConfig.apiService.allPathGet(fullUrl, header + mapOf("web" to true))
            } else {
                httpConfig.apiService.allPathGet(url, header + mapOf("web" to true))
            }
        }
    }

    // The header value is the MD5 of the mobile number followed directly by httpConfig's random
    // key.
    fun md5MobileRandomKeyMap(mobile: String) =
        mapOf("X-MY-SAAS-USER" to EncryptUtil.md5Str("$mobile${httpConfig.randomKey()}"))

    //云端-获取客户信息
    suspend fun cloudGetHospitalInfo(mobile: String): String {
        return httpConfig.apiService.allPathPost(
            "${cloudUrl}cloud-api/client/v1/mobile/info",
            "{}".jsonToRequestBody(),
            md5MobileRandomKeyMap(mobile)
        )
    }

    suspend fun mobileInfo(mobile: String) = cloudGetHospitalInfo(mobile)

    // Wraps the number as {"userMobile": mobile} for mobileInfoNew, which posts to the cloud host.
    suspend fun getMobileInfoNew(mobile: String) = mobileInfoNew(mapOf("userMobile" to mobile).toJson())

    //云端应用列表
    suspend fun cloudAppList(baseUrl: String, json: String): String {
        // The host comes from the caller and gets a trailing slash; newCloudAppList passes
        // cloudUrl.
        return httpConfig.apiService.cloudAppList(baseUrl.keepEndSlash(), json.jsonToRequestBody())
    }

    // Null when there is no work info or when no region org has the working region's id.
    private fun workingRegionOrg() = workInfo?.data?.let { data ->
        // If several orgs match the working region, the last match is used.
        data.regionOrgList.lastOrNull { it.orgId == data.workingRegionOrgId }
    }

    //云端应用列表，按当前院区
    suspend fun newCloudAppList(accountId: String, hospName: String) = cloudAppList(
        cloudUrl, mapOf(
            "hospitalNo" to workingRegionOrg()?.orgNo,
            "accountId" to accountId,
            "hospName" to hospName,
            "hospBaseUrl" to baseUrl
        ).toJson()
    )

    //注册智能配置：把本院地址登记到云端
    suspend fun newRegister(hospName: String) = newCheckRegister(
        cloudUrl, mapOf(
            "userMobile" to workInfo?.data?.employee?.empMobileNo,
            "userName" to workInfo?.data?.employee?.empName,
            "employeeNo" to workInfo?.data?.employee?.empNo,
            "regionOrgNO" to workingRegionOrg()?.orgNo,
            "regionOrgName" to workingRegionOrg()?.orgName,
            "hospName" to hospName,
            "hospBaseUrl" to baseUrl
        ).toJson()
    )

    //云端-获取验证码
    suspend fun getCloudVerifyCode(json: String): String {
        return httpConfig.apiService.cloudRegisterVerifyCode(json.jsonToRequestBody())
    }

    // The invitationCode key is left out when it is null.
    suspend fun getCloudVerifyCode(phone: String, invitationCode: String?) = getCloudVerifyCode(
        (if (invitationCode == null) mapOf("verifyCodeTel" to phone)
        else mapOf("verifyCodeTel" to phone, "invitationCode" to invitationCode)).toJson()
    )

    suspend fun loginForMobile(baseUrl: String, json: String): String {
        // As with registration, the caller picks the host, and a trailing slash is ensured.
        return httpConfig.apiService.loginForMobile(baseUrl.keepEndSlash(), json.jsonToRequestBody())
    }

    // Stores the cloud-side work info and account used by getWorkInfo(true) and
    // getAccountId(true); a null loginBean clears cloudAccount.
    fun initMultipleRefreshToken(workInfo: XResult.SUCCESS<WorkInfo>?, loginBean: LoginBean?) {
        cloudWorkInfo = workInfo
        cloudAccount = loginBean?.account
    }

    // An explicit empName or empNo wins; otherwise each comes from workInfo, or "" when absent.
    suspend fun visitLog(moduleName: String, empName: String? = null, empNo: String? = null): String {
        return httpConfig.apiService.visitLog(
            mapOf(
                "empName" to (empName ?: workInfo?.data?.employee?.empName.nullTOEmpty()),
                "empNo" to (empNo ?: workInfo?.data?.employee?.empNo.nullTOEmpty()),
                "moduleName" to moduleName,
                "terminalType" to DeviceUtil.deviceType.type
            ).toJson().jsonToRequestBody()
        )
    }

    // Uses the same "tokenType value" format as saveTokenInfo, but nothing is saved to preferences
    // and no refresh is scheduled.
    fun saveSecondTokenInfo(loginBean: LoginBean) {
        httpConfig.setSecondToken(loginBean.token.tokenType + " " + loginBean.token.value)
    }

    // Empty list before initNetConfig creates the helper.
    override fun getTimeList(): List<NetStateBean> {
        return netAppHelper?.getTimeList() ?: emptyList()
    }

    override fun openNetTest() {
        netAppHelper?.openNetTest()
    }

    override fun stopNetTest() {
        netAppHelper?.stopNetTest()
    }

    override fun hideTabLayout(isShow: Boolean, activity: BaseActivity<*>) {
        commonApp.hideTabLayout(isShow, activity)
    }

    suspend fun updateCompere(toJson: String): String {
        return httpConfig.apiService.updateCompere(toJson.jsonToRequestBody())
    }

    suspend fun getHomeActivityShow(json: String): String {
        return httpConfig.apiService.getHomeActivityShow(json.jsonToRequestBody())
    }

    // The response string is not returned to the caller.
    suspend fun uploadScreenShot(json: String) {
        httpConfig.apiService.allPathPost("/admin/plat/basic/api/v1/screenshot/save", json.jsonToRequestBody(), mapOf())
    }

    suspend fun findServiceTime(): String {
        return httpConfig.apiService.findServiceTime()
    }

    suspend fun getEmpProfileDetail(empId: String): String {
        return httpConfig.apiService.getEmpProfileDetail(mapOf("empId" to empId).toJson().jsonToRequestBody())
    }

    // Uses the logged-in employee's id, or "" when no work info is loaded.
    suspend fun getEmpProfileDetail() = getEmpProfileDetail(workInfo?.data?.employee?.empId.nullTOEmpty())

    suspend fun updateAvatar(empId: String, file: File) = updateEmpProfilePhoto(empId, file)

    // empId is sent as a text field next to the file part.
    suspend fun updateEmpProfilePhoto(empId: String, file: File): String {
        return httpConfig.apiService.updateEmpProfilePhoto(
            mapOf("file" to file).fileToMultipartBody(mapOf("empId" to empId)))
    }

    suspend fun appTabList(): String {
        return httpConfig.apiService.appTabList()
    }

    suspend fun bindCloudUser(json: String): String {
        return httpConfig.apiService.bindCloudUser(json.jsonToRequestBody())
    }

    suspend fun bindJGRegistrationId(json: String): String {
        return httpConfig.apiService.bindJGRegistrationId(json.jsonToRequestBody())
    }

    suspend fun bindYMDeviceToken(json: String): String {
        return httpConfig.apiService.bindYMDeviceToken(json.jsonToRequestBody())
    }

    suspend fun caAuthCodeQuery(json: String): String {
        return httpConfig.apiService.caAuthCodeQuery(json.jsonToRequestBody())
    }

    suspend fun caCodeLogin(json: String): String {
        return httpConfig.apiService.caCodeLogin(json.jsonToRequestBody())
    }

    suspend fun caMSSPIdQuery(json: String): String {
        return httpConfig.apiService.caMSSPIdQuery(json.jsonToRequestBody())
    }

    suspend fun calogin2(json: String): String {
        return httpConfig.apiService.calogin2(json.jsonToRequestBody())
    }

    suspend fun calogin2Result(json: String): String {
        return httpConfig.apiService.calogin2Result(json.jsonToRequestBody())
    }

    suspend fun checkVerifyCode(json: String): String {
        return httpConfig.apiService.checkVerifyCode(json.jsonToRequestBody())
    }

    suspend fun createEmpChangeApply(json: String): String {
        return httpConfig.apiService.createEmpChangeApply(json.jsonToRequestBody())
    }

    suspend fun ddLogin(json: String): String {
        return httpConfig.apiService.ddLogin(json.jsonToRequestBody())
    }

    suspend fun deleteFace(json: String): String {
        return httpConfig.apiService.deleteFace(json.jsonToRequestBody())
    }

    suspend fun exitUseApp(json: String): String {
        return httpConfig.apiService.exitUseApp(json.jsonToRequestBody())
    }

    suspend fun faceLogin(json: String): String {
        return httpConfig.apiService.faceLogin(json.jsonToRequestBody())
    }

    suspend fun getAddressList(json: String): String {
        return httpConfig.apiService.addressList(json.jsonToRequestBody())
    }

    suspend fun getAppList(json: String): String {
        return httpConfig.apiService.getAppList(json.jsonToRequestBody())
    }

    suspend fun getBaseInfo(map: Map<String, Any>): String {
        return httpConfig.apiService.getBaseInfo(map)
    }

    /**
     * A cloud login (non-null [loginBean]) asks the cloud for its work info.
     */
    suspend fun getBaseInfo(loginBean: LoginBean?): String =
        getBaseInfo(if (loginBean != null) mapOf("CHANGE_BASE_URL" to cloudUrl) else emptyMap())

    override suspend fun getCaChannel(): String {
        return httpConfig.apiService.getCaChannel()
    }

    suspend fun getFaceList(): String {
        return httpConfig.apiService.getFaceList()
    }

    suspend fun getInitConfig(): String {
        return httpConfig.apiService.getInitConfig()
    }

    suspend fun getMeetingConfig(toJson: String): String {
        return httpConfig.apiService.getMeetingConfig(toJson.jsonToRequestBody())
    }

    suspend fun getMemorandum(toJson: String): String {
        return httpConfig.apiService.getMemorandum(toJson.jsonToRequestBody())
    }

    suspend fun getMemorandumDetail(toJson: String): String {
        return httpConfig.apiService.getMemorandumDetail(toJson.jsonToRequestBody())
    }

    suspend fun getScheduleFromDate(toJson: String): String {
        return httpConfig.apiService.getScheduleFromDate(toJson.jsonToRequestBody())
    }

    suspend fun getTaskConfig(toJson: String): String {
        return httpConfig.apiService.getTaskConfig(toJson.jsonToRequestBody())
    }

    suspend fun getTaskCount(json: String): String {
        return httpConfig.apiService.getTaskCount(json.jsonToRequestBody())
    }

    suspend fun getTaskFrame(json: String): String {
        return httpConfig.apiService.getTaskFrame(json.jsonToRequestBody())
    }

    suspend fun getToDoList(toJson: String): String {
        return httpConfig.apiService.getToDoList(toJson.jsonToRequestBody())
    }

    suspend fun getUseApp(json: String): String {
        return httpConfig.apiService.getUseApp(json.jsonToRequestBody())
    }

    suspend fun getVerifyCode(json: String): String {
        return httpConfig.apiService.getVerifyCode(json.jsonToRequestBody())
    }

    suspend fun hospQuery(): String {
        return httpConfig.apiService.hospQuery()
    }

    suspend fun login(json: String): String {
        return httpConfig.apiService.login(json.jsonToRequestBody())
    }

    suspend fun login(json: String, verifyCode: String): String {
        return httpConfig.apiService.login(json.jsonToRequestBody(), verifyCode)
    }

    suspend fun loginByQywx(json: String): String {
        return httpConfig.apiService.loginByQywx(json.jsonToRequestBody())
    }

    // Always addressed to the cloud host.
    suspend fun mobileInfoNew(json: String): String {
        return httpConfig.apiService.allPathPost(
            cloudUrl.keepEndSlash() + "client/v1/mobile/info/new",
            json.jsonToRequestBody(),
            emptyMap()
        )
    }

    suspend fun qrCodeConfirm(json: String): String {
        return httpConfig.apiService.qrCodeConfirm(json.jsonToRequestBody())
    }

    suspend fun queryLanguageItems(): String {
        return httpConfig.apiService.queryLanguageItems()
    }

    suspend fun queryLast(appCode: String, languageCode: String, queryScope: String, category: String): String {
        return httpConfig.apiService.queryLast(appCode, languageCode, queryScope)
    }

    suspend fun queryLastVersion(languageCode: String, category: String): String {
        return httpConfig.apiService.queryLastVersion(languageCode)
    }

    suspend fun refreshPwd(json: String): String {
        return httpConfig.apiService.refreshPwd(json.jsonToRequestBody())
    }

    suspend fun register(json: String, code: String): String {
        return httpConfig.apiService.registerNew(json.jsonToRequestBody(), code)
    }

    suspend fun registerFace(json: String): String {
        return httpConfig.apiService.registerFace(json.jsonToRequestBody())
    }

    suspend fun resetPwd(json: String, head: String): String {
        return httpConfig.apiService.resetPwd(json.jsonToRequestBody(), head)
    }

    suspend fun resetPwdNew(json: String): String {
        return httpConfig.apiService.resetPwdNew(json.jsonToRequestBody())
    }

    // cloudUrl is passed for cloud meetings and "" otherwise, as the first APIService argument.
    suspend fun saveMeeting(json: String, isCloud: Boolean): String {
        return httpConfig.apiService.saveMeeting(if (isCloud) cloudUrl else "", json.jsonToRequestBody())
    }

    suspend fun saveMemorandum(json: String): String {
        return httpConfig.apiService.saveMemorandum(json.jsonToRequestBody())
    }

    suspend fun saveTaskConfig(toJson: String): String {
        return httpConfig.apiService.saveTaskConfig(toJson.jsonToRequestBody())
    }

    suspend fun saveUseApp(json: String): String {
        return httpConfig.apiService.saveUseApp(json.jsonToRequestBody())
    }

    suspend fun scanText(toJson: String): String {
        return httpConfig.apiService.scanText(toJson.jsonToRequestBody())
    }

    // Same host choice as saveMeeting.
    suspend fun stopMeeting(json: String, isCloud: Boolean): String {
        return httpConfig.apiService.stopMeeting(if (isCloud) cloudUrl else "", json.jsonToRequestBody())
    }

    suspend fun switchEmpNo(json: String): String {
        return httpConfig.apiService.switchEmpNo(json.jsonToRequestBody())
    }

    suspend fun switchHospitalId(json: String): String {
        return httpConfig.apiService.switchHospitalId(json.jsonToRequestBody())
    }

    suspend fun switchCampus(toJson: String): String {
        return httpConfig.apiService.switchCampus(toJson.jsonToRequestBody())
    }

    suspend fun unReadMessageList(json: String): String {
        return httpConfig.apiService.unReadMessageList(json.jsonToRequestBody())
    }

    suspend fun uploadEvent(toJson: String): String {
        return httpConfig.apiService.uploadEvent(toJson.jsonToRequestBody())
    }

    suspend fun uploadLog(toJson: String): String {
        return httpConfig.apiService.uploadLog(toJson.jsonToRequestBody())
    }

    suspend fun vitalDelete(json: String): String {
        return httpConfig.apiService.vitalDelete(json.jsonToRequestBody())
    }

    // The map entries go as text fields beside the single file part.
    suspend fun voiceSave(map: Map<String, String>, file: File): String {
        return httpConfig.apiService.voiceSave(mapOf("file" to file).fileToMultipartBody(map))
    }
}
