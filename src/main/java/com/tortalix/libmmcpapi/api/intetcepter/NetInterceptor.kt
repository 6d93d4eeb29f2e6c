/*
 * Signs, optionally encrypts and logs outgoing requests in an OkHttp chain, then decrypts, logs,
 * optionally caches and reshapes each reply. intercept is the entry point: it may rewrite the base
 * URL, reads the body once as UTF-8, answers offline pads from strictCache, and otherwise routes
 * to get or post. Both of those call buildHeaders before proceeding and extraBuild afterwards.
 * netAgent supplies keys, tokens and the base URL, and its randomKey links the X-ENCRYPT-REQUEST
 * header, buildEncryptBody and responseUnEncrypt. Caller marker headers (isFormData, uploadFile,
 * web, download, noLog, CHANGE_BASE_URL) choose each branch and are copied onto the signed
 * request.
 */
package com.tortalix.libmmcpapi.api.intetcepter

import com.tortalix.libbase.base.Tuple2
import com.tortalix.libbase.base.lanuage.TranslateUtil
import com.tortalix.libbase.base.log.LogTag
import com.tortalix.libbase.base.log.XLog
import com.tortalix.libbase.base.util.DeviceUtil
import com.tortalix.libbase.base.util.EncryptUtil
import com.tortalix.libbase.base.util.TimeUtil
import com.tortalix.libbase.base.util.nullTOEmpty
import com.tortalix.libbase.base.util.toJson
import com.tortalix.libmmcpapi.api.cache.MMKVCache
import com.tortalix.libmmcpapi.api.util.libMMCPApiIsDebug
import com.tortalix.libmmcpapi.api.util.removeEndSlash
import com.tortalix.libmmcpapi.api.util.truncateLogContent
import com.tortalix.libmmcpapi.api.util.isBigData
import com.tortalix.libmmcpapi.api.util.urlEncode
import com.tortalix.libbase.base.util.parseJson
import java.io.IOException
import java.net.URLDecoder
import java.nio.charset.Charset
import java.util.Locale
import java.util.UUID
import okhttp3.CipherSuite
import okhttp3.Handshake
import okhttp3.Headers
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Interceptor
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import okhttp3.TlsVersion
import okio.Buffer

class NetInterceptor(private val netAgent: NetAgent) : Interceptor {
    /**
     * Holds URLs whose log was once suppressed by a noLog header; entries are only ever added, so
     * every later request and response log for that exact URL string is also suppressed.
     */
    private val filterNoLogUrls = hashSetOf<String>()
    /**
     * An empty body is sent as "{}" in both modes. The result carries no media type, so
     * Content-Type comes only from buildHeaders, and the !! throws if encryption returns null.
     */
    private fun buildEncryptBody(requestBody: String, isEncrypt: Boolean): RequestBody {
        return if (isEncrypt) EncryptUtil.encryptAES(
            requestBody.ifEmpty { "{}" },
            netAgent.randomKey
        )!!.toRequestBody(null)
        else (requestBody.ifEmpty { "{}" }.toRequestBody(null))
    }

    //头信息处理
    private fun buildHeaders(
        url: HttpUrl,
        body: String,
        headers: Headers
    ): Headers {
        // isFormData is a caller marker header; it is copied onto the built headers below, which
        // is how post later reads it from them.
        val isFormData = headers["isFormData"] == "true"
        // The override base must match the URL that intercept already rewrote, so that requestPath
        // below strips the right prefix.
        val baseUrl =
            if (headers["CHANGE_BASE_URL"].isNullOrEmpty()) netAgent.baseUrl
            else headers["CHANGE_BASE_URL"].nullTOEmpty()

        val requestPath = url.toString().replace(baseUrl.removeSuffix("/"), "")
        val nonce = UUID.randomUUID().toString()
        // Seconds, taken from TimeUtil's server time.
        val timestamp = (TimeUtil.getServiceTimeMillis() / 1000).toString()
        // formdata类型先URL解码再参与签名
        val bodyJson =
            if (body == "File") "" else if (isFormData) URLDecoder.decode(body) else body.ifEmpty { "{}" }
        // Signed string is app key, path, body, nonce and timestamp joined with no separators; a
        // GET passes "" and signs "{}", while an upload's "File" sentinel contributes nothing.
        val shaTemp =
            netAgent.mmcpAppKey + requestPath.split("?")[0] + bodyJson + nonce + timestamp
        val signature = EncryptUtil.md5Str(shaTemp)
        val name = DeviceUtil.getDeviceName()
        val serial = DeviceUtil.getDeviceId()
        val version = DeviceUtil.versionName()
        // netAgent.randomKey encrypted with netAgent.publicKeyStr; it is sent as X-ENCRYPT-REQUEST
        // only when isEncrypt matches the path.
        val encryptPublicKey =
            EncryptUtil.encryptByPublicKey(netAgent.randomKey.toByteArray(), netAgent.publicKeyStr)
        XLog.d("$shaTemp:${encryptPublicKey}", LogTag.OTHER)
        val headerBuilder = Headers.Builder()
        val signHeaders = mapOf(
            "X-APP-KEY" to netAgent.mmcpAppKey,
            "X-NONCE" to nonce,
            "X-SIGNATURE" to signature,
            "X-TIMESTAMP" to timestamp,
            "X-DEVICE-TYPE" to netAgent.deviceType,
            "X-DEVICE-NAME" to name,
            "X-DEVICE-SERIAL" to serial,
            "X-APP-VER" to version,
        )
        // headerBuilder starts empty, so every entry is added. Caller headers with the same names are
        // appended later and become extra values.
        for ((k, v) in signHeaders) {
            if (headerBuilder[k] == null) {
                headerBuilder.add(k, v.toString())
            }
        }
        // Content-Type precedence is form data, then the "File" sentinel, then JSON only if the
        // caller set none; the caller's own Content-Type is dropped below whenever one was set
        // here.
        if (isFormData) headerBuilder["Content-Type"] = "application/x-www-form-urlencoded"
        else {
            if (body == "File") headerBuilder["Content-Type"] = "multipart/form-data"
            else if (headers.any { it.first.lowercase(Locale.ROOT) == "content-type" }.not())
                headerBuilder["Content-Type"] = "application/json"
        }
        if (isEncrypt(requestPath)) {
            headerBuilder.add("X-ENCRYPT-REQUEST", encryptPublicKey.nullTOEmpty())
        }
        // A token is attached only when the caller is not sending refreshToken, the token is
        // longer than 4 characters, and netAgent does not exempt the URL.
        if (headers["refreshToken"] == null && netAgent.token.length > 4 && !netAgent.isSkipToken(
                url.toString()
            )
        ) {
            // A request with a base-URL override uses secondToken when it is longer than 4
            // characters; X-Locale is added only on the main-token branch.
            if (!headers["CHANGE_BASE_URL"]
                    .isNullOrEmpty() && netAgent.secondToken.length > 4
            ) {
                headerBuilder.add("Authorization", netAgent.secondToken)
                XLog.d("加载云服务token", LogTag.OTHER)
            } else {
                headerBuilder.add("Authorization", netAgent.token)
                XLog.d("加载扫码token", LogTag.OTHER)
                //语言切换
                if (TranslateUtil.isLanguageEnabled()) {
                    val curLangCode = TranslateUtil.currentLanguageCode()
                    headerBuilder.add("X-Locale", curLangCode)
                }
            }
        }
        if (libMMCPApiIsDebug) headerBuilder.add("W-FLOW", "xie")
        headerBuilder.add("X-MY-HOST", baseUrl.removeEndSlash().urlEncode())
        // Caller headers are appended last. Authorization is always dropped, so only the token
        // logic above sets it; Content-Type is dropped when already set; everything else is
        // copied, marker headers included.
        headers.forEach {
            if ((it.first.lowercase(Locale.ROOT)).equals("authorization")) {

            } else if (it.first.lowercase(Locale.ROOT)
                    .equals("content-type") && !headerBuilder["Content-Type"].isNullOrEmpty()
            ) {
            } else {
                headerBuilder.add(it.first, it.second)
            }
        }

        return headerBuilder.build()
    }


    /**
     * Reads the whole body, decrypting it when the server answers X-ENCRYPT-REQUEST: yes in any
     * case, and logs it. When keyCache is given it stores the text under the url+body cache key.
     * It returns a new response with an in-memory body because the original body has been
     * consumed.
     */
    private fun extraBuild(
        response: Response,
        logRequestUrl: String,
        isWeb: Boolean,
        unique: String,
        keyCache: Tuple2<String, String>?
    ): Response {
        val encrypt = response.headers["X-ENCRYPT-REQUEST"]?.uppercase(Locale.ROOT) == "YES"
        val responseBodyString =
            responseUnEncrypt(response.body!!.use { it.string().nullTOEmpty() }, encrypt)
        logResponse(logRequestUrl, responseBodyString, response.headers.toString(), isWeb, unique)
        keyCache?.let {
            val key = MMKVCache.cacheKey(it.first, it.second)
            XLog.d(
                "缓存数据存储:" + key + "," + it.first + "," + it.second.truncateLogContent(
                    2048,
                    "请求体"
                ) + "," + responseBodyString.truncateLogContent(), LogTag.APP
            )
            MMKVCache.putString(key, responseBodyString)
        }
        // && binds tighter than ||, so a SPEECH-TEXT header alone triggers wrapping; otherwise
        // wrapping needs a web request, a body that is not big, and X-BODY-WRAPED: YES. Wrapping
        // adds the response headers as JSON under "extra", and a body that is not a JSON object
        // falls back to the plain text.
        return if (isWeb && responseBodyString.isBigData().not() && response.headers["X-BODY-WRAPED"].equals(
                "YES",
                true
            ) || response.headers.names().contains("SPEECH-TEXT")
        ) {
            try {
                val jsonObject = responseBodyString.parseJson().asJsonObject
                jsonObject.addProperty("extra", response.headers.toJson())
                val jsonString = jsonObject.toJson()
                response.newBuilder().body(jsonString.toResponseBody(null)).build()
            } catch (e: Exception) {
                response.newBuilder().body(responseBodyString.toResponseBody(null)).build()
            }
        } else response.newBuilder().body(responseBodyString.toResponseBody(null)).build()
    }


    private fun get(
        request: Request,
        chain: Interceptor.Chain,
        isWeb: Boolean,
        unique: String,
        keyCache: Tuple2<String, String>?
    ): Response {
        // Downloads skip signing and extraBuild, so the body stays unread and can stream; only the
        // headers are logged.
        if (request.headers["download"].equals("true", ignoreCase = true)) {
            logRequest(request.url.toString(), "", request.headers.toString(), isWeb, unique)
            val proceed = chain.proceed(request)
            logResponse(
                request.url.toString(),
                "get请求下载文件，不显示响应日志",
                proceed.headers.toString(), isWeb, unique
            )
            return proceed
        }
        // GET is signed with an empty body, which buildHeaders turns into "{}".
        val headers = buildHeaders(request.url, "", request.headers)
        val newReq = request.newBuilder().headers(headers).build()
        logRequest(newReq.url.toString(), "", headers.toString(), isWeb, unique)
        val proceed = chain.proceed(newReq)
        return extraBuild(proceed, newReq.url.toString(), isWeb, unique, keyCache)
    }


    /**
     * Substring match, so any URL containing one of these fragments anywhere qualifies.
     */
    private fun isCache(url: String?): Boolean {
        return url != null && (url.contains("login") ||
                url.contains("work_info") || url.contains("role/permission/list"))
    }

    private fun logRequest(
        requestUrl: String?, body: String?, headers: String?, isWeb: Boolean, unique: String
    ) {
        // Any header string containing noLog, as a name or a value, suppresses the log and adds
        // the URL to filterNoLogUrls. The limits passed to truncateLogContent are 2048 for the URL
        // and headers and 8192 for the body.
        if (headers.nullTOEmpty().contains("noLog").not() && filterNoLogUrls.contains(requestUrl).not()) {
            val urlText: String = requestUrl.nullTOEmpty().truncateLogContent(2048, "地址")
            val headersText: String = headers.nullTOEmpty().truncateLogContent(2048, "头信息")
            val message = "原始请求地址:" +
                    urlText + "\n\n原始请求头:" + headersText + (
                if (body.nullTOEmpty().isEmpty()) ""
                else "\n原始请求实体:" + body.nullTOEmpty().truncateLogContent(8192, "实体")
            )
            XLog.d(message, if (isWeb) LogTag.WEB else LogTag.APP, unique)
        }else{
            filterNoLogUrls.add(requestUrl.nullTOEmpty())
        }
    }

    private fun logResponse(
        requestUrl: String?, body: String?, headers: String?, isWeb: Boolean, unique: String
    ) {
        // Same suppression rule as logRequest; a URL added by either method is silenced in both.
        if (headers.nullTOEmpty().contains("noLog").not() && filterNoLogUrls.contains(requestUrl).not()) {
            val urlText: String = requestUrl.nullTOEmpty().truncateLogContent(2048, "地址")
            val headersText: String = headers.nullTOEmpty().truncateLogContent(2048, "头信息")
            val bodyText: String = body.nullTOEmpty().truncateLogContent(8192, "实体")
            XLog.d(
                "后台响应地址:" + urlText + "\n\n后台响应头:" + headersText + "\n" + "后台响应实体:" + bodyText,
                if (isWeb) LogTag.WEB else LogTag.APP, unique
            )
        }else{
            filterNoLogUrls.add(requestUrl.nullTOEmpty())
        }
    }

    /**
     * Uploads keep their original multipart body and are signed with the "File" sentinel. Other
     * methods get the already-read body re-sent, encrypted when isEncrypt matches and the request
     * is not form data.
     */
    private fun post(
        isUploadFile: Boolean,
        body: String,
        request: Request,
        chain: Interceptor.Chain,
        isWeb: Boolean,
        unique: String,
        keyCache: Tuple2<String, String>?
    ): Response {
        try {
            if (isUploadFile) {
                val head: Headers = buildHeaders(request.url, "File", request.headers)
                val signedRequest: Request = request.newBuilder().headers(head).build()
                logRequest(signedRequest.url.toString(), "", head.toString(), isWeb, unique)
                val proceed = chain.proceed(signedRequest)
                return extraBuild(proceed, signedRequest.url.toString(), isWeb, unique, keyCache)
            } else {
                val headers: Headers = buildHeaders(request.url, body, request.headers)
                // The log shows the plaintext body, before any encryption.
                logRequest(request.url.toString(), body, headers.toString(), isWeb, unique)
                // HEAD is given a null body; any other method gets a rebuilt body even if the
                // original had none, in which case "{}" is sent.
                val request = request.newBuilder().headers(headers).method(
                    request.method,
                    if (request.method.equals("HEAD", true)) null else buildEncryptBody(
                        body, headers["isFormData"].equals("true").not()
                                && isEncrypt(request.url.toString())
                    ),
                ).build()
                val proceed = chain.proceed(request)
                return extraBuild(proceed, request.url.toString(), isWeb, unique, keyCache)
            }
        } catch (e: Exception) {
            if (libMMCPApiIsDebug) e.printStackTrace()
            logResponse(request.url.toString(), e.message.nullTOEmpty(), "", isWeb, unique)
            throw e
        }
    }

    /**
     * A null body becomes "" in both modes.
     */
    private fun responseUnEncrypt(response: String?, encrypt: Boolean): String {
        return if (encrypt) response?.let { EncryptUtil.decryptStringAES(it, netAgent.randomKey) } ?: ""
        else return response ?: ""
    }


    /**
     * When netAgent.keyS contains the app key, every URL is encrypted; otherwise only URLs
     * containing one of the three auth paths are.
     */
    private fun isEncrypt(url: String?): Boolean =
        if (netAgent.keyS.contains(netAgent.mmcpAppKey)) true
        else if (url != null && listOf("v1/login", "v1/token/refresh", "v1/pad/login").any { url.contains(it) }) true
        else false


    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()
        val hasBaseUrlParam = !request.headers["CHANGE_BASE_URL"].isNullOrEmpty()
        if (hasBaseUrlParam) {
            val changeBaseUrl = request.headers["CHANGE_BASE_URL"].toString()
            if (changeBaseUrl.startsWith("http") || changeBaseUrl.startsWith("https")) {
                try {
                    val path = request.url.toString().replace(netAgent.baseUrl, "")
                    val newUrl = "$changeBaseUrl${path}".toHttpUrl()
                    request = request.newBuilder().url(newUrl).build()
                } catch (e: Exception) {
                    // 地址无效时保持原请求
                }
            }
        }
        val method = request.method.uppercase(Locale.ROOT)
        val isGet = method.contains("GET")
        val upload = request.headers["uploadFile"] == "true"
        // The body is read once here into a buffer and passed on as a string; GET and uploads get
        // "", so multipart content is never buffered.
        val body: String
        if (isGet || upload) {
            body = ""
        } else {
            val buffer = Buffer()
            request.body?.writeTo(buffer)
            val charset = Charset.forName("utf-8")
            body = buffer.readString(charset)
        }
        // An offline pad never reaches the network and answers from the cache, using the same
        // url+body key that extraBuild writes.
        if (DeviceUtil.getDeviceType() == DeviceUtil.DeviceType.PAD
            && DeviceUtil.getNetWorkState() == DeviceUtil.NetState.NO_NET
        ) {
            return strictCache(request, body)
        }

        // Skipped requests are still signed, with an empty body, but their body is sent as-is,
        // unencrypted and uncached.
        val skipInterceptor =
            hasBaseUrlParam.not() && isGet.not() && netAgent.isSkipInterceptor(request.url.toString())
        if (skipInterceptor) {
            val newReq = request.newBuilder().headers(
                buildHeaders(request.url, "", request.headers)
            ).build()
            val response = chain.proceed(newReq)
            XLog.d("当前请求域名跳过拦截:${request.url}:${netAgent.baseUrl}", LogTag.APP)
            return extraBuild(
                response,
                request.url.toString(),
                false,
                System.currentTimeMillis().toString(),
                null
            )
        }

        // Millisecond timestamp used to correlate the request and response log entries.
        val unique = System.currentTimeMillis().toString()
        val isWeb = request.headers["web"] != null
        // Phones never cache. Other devices cache login, work_info and permission URLs, plus any
        // request sending X-CACHE-REQUEST: 1.
        val keyCache = if (DeviceUtil.getDeviceType() != DeviceUtil.DeviceType.PHONE &&
            (isCache(request.url.toString()) || request.headers["X-CACHE-REQUEST"].equals(
                "1", ignoreCase = true
            ))
        ) {
            Tuple2(
                request.url.toString(),
                body,
            )
        } else {
            null
        }


        return if (isGet) get(
            request,
            chain,
            isWeb,
            unique,
            keyCache
        ) else post(upload, body, request, chain, isWeb, unique, keyCache)
    }

    /**
     * Builds a synthetic response from the cached text: a stored "404" string becomes a 404 reply,
     * and anything else becomes a 200 reply with the cached body.
     */
    private fun strictCache(request: Request, body: String): Response {
        val netCache = MMKVCache.getNetCache(request.url.toString(), body)
        val url = request.url
        val bodyText = body.truncateLogContent(2048, "请求体")
        XLog.d(
            "缓存数据获取:${url},${bodyText}," + MMKVCache.cacheKey(
                request.url.toString(),
                body
            ) + "  " + netCache.truncateLogContent(), LogTag.APP
        )

        val builder = Response.Builder()
            .request(request)
            .protocol(Protocol.HTTP_1_0)
            .header("ETag", "ETag")
            .handshake(
                Handshake.get(
                    TlsVersion.TLS_1_0,
                    CipherSuite.TLS_RSA_WITH_NULL_MD5,
                    emptyList(),
                    emptyList()
                )
            )
        if (netCache == "404") {
            return builder.message("无数据").code(404).body(
                netCache.toResponseBody(null)
            ).build()
        } else {
            val cached = builder.message("缓存数据读取成功").code(200).body(
                netCache.toResponseBody(null)
            ).build()

            // The 200 reply passes through OkHttp's internal CacheStrategy. The !! throws if no
            // cache response results, and the cacheResponse link is cleared on the returned copy.
            val cacheResponse = okhttp3.internal.cache.CacheStrategy.Factory(
                System.currentTimeMillis(),
                request,
                cached
            ).compute().cacheResponse!!
            return cacheResponse.newBuilder().cacheResponse(null).build()
        }
    }


}
