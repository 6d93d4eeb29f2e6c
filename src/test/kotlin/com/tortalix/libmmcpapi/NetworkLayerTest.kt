/*
 * Checks the HTTP layer against a local MockWebServer, with each test building its own HttpConfig
 * around the Retrofit interface below. On the way out, the test asserts on the signing headers,
 * the AES-encrypted body and the token headers. On the way back, it asserts on how a response
 * envelope becomes an XResult through IViewModel.requestApiSync. One test replaces the
 * process-wide HttpConfig.failInterceptorCall, so the teardown must put the app's own interceptor
 * back.
 */
package com.tortalix.libmmcpapi

import com.tortalix.libbase.base.state.ErrorType
import com.tortalix.libbase.base.state.XResult
import com.tortalix.libbase.base.util.EncryptUtil
import com.tortalix.libmmcpapi.api.HttpConfig
import com.tortalix.libmmcpapi.api.util.jsonToRequestBody
import com.tortalix.libmmcpapi.api.viewmodel.IViewModel
import java.net.InetAddress
import kotlinx.coroutines.runBlocking
import okhttp3.RequestBody
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST

@RunWith(RobolectricTestRunner::class)
class NetworkLayerTest {
    /**
     * Paths have no leading slash, so they resolve against the base URL that http() passes to
     * initBaseUrl.
     */
    interface Api {
        @POST("auth/api/v1/login")
        suspend fun login(@Body body: RequestBody): String

        @GET("app/plat/basic/api/v1/application/init/config")
        suspend fun config(): String

        /**
         * The CHANGE_BASE_URL header carries a whole base URL, and the call is sent to that host
         * instead of the configured one.
         */
        @POST("auth/api/v1/mycloud/login")
        suspend fun cloudLogin(@Header("CHANGE_BASE_URL") cloudUrl: String, @Body body: RequestBody): String
    }

    /**
     * Both fields are nullable so that a missing key in the data object leaves null instead of
     * failing.
     */
    data class Config(val title: String?, val allowRegister: Boolean?)

    private val server = MockWebServer()
    private val model = object : IViewModel() {}
    /**
     * The test encrypts the response with this key and decrypts the sent body with it, so it must
     * be the key the request path uses.
     */
    private val key = "aALKubTp981JGwmQ"
    // the app's own interceptor (AppRepository sets it once per process), put back after each test
    private val appInterceptor = HttpConfig.failInterceptorCall

    /**
     * Port 0 picks a free port, and binding to the loopback address keeps the server local.
     */
    @Before
    fun start() = server.start(InetAddress.getByName("127.0.0.1"), 0)

    @After
    fun stop() {
        server.shutdown()
        // failInterceptorCall is shared by every HttpConfig in the process, so leaving the test's
        // lambda in place would change later tests.
        HttpConfig.failInterceptorCall = appInterceptor
    }

    private fun http(appKey: String) = HttpConfig<Api>().apply {
        setAppKey(appKey)
        setToken("Bearer token-123")
        // The server URL ends in "/", which the relative paths in Api need.
        initBaseUrl(server.url("/").toString(), Api::class.java)
    }

    // Signing headers and the AES body on the way out; an AES error envelope back, mapped by the
    // registered interceptor (10401 -> TokenError) into XResult.FAIL.
    @Test
    fun signedEncryptedRequest_errorEnvelopeBecomesFail() = runBlocking {
        // A code of 10401 is mapped to a TokenError, and any other code gets null.
        HttpConfig.failInterceptorCall = { if (it.code == 10401) ErrorType.TokenError() else null }
        val envelope = """{"code":10401,"message":"token expired","success":false,"data":null}"""
        // The X-ENCRYPT-REQUEST header on the response is what makes the client decrypt the body
        // before parsing the envelope.
        server.enqueue(MockResponse().setHeader("X-ENCRYPT-REQUEST", "YES").setBody(EncryptUtil.encryptAES(envelope, key)!!))
        val api = http("mmop-phone")

        val result = model.requestApiSync<String> { api.apiService.login(jsonToRequestBody("""{"mobile":"13800000000"}""")) }

        val fail = result as XResult.FAIL
        // The FAIL code is expected to be the negated server code, which comes from the TokenError
        // the interceptor returned.
        assertEquals(-10401, fail.code)
        // rawData holds the decrypted envelope text, not the ciphertext.
        assertEquals(envelope, fail.rawData)
        val request = server.takeRequest()
        val sent = request.body.readUtf8()
        assertEquals("""{"mobile":"13800000000"}""", EncryptUtil.decryptStringAES(sent, key))
        assertTrue(request.getHeader("X-ENCRYPT-REQUEST")!!.isNotEmpty())
        assertEquals("mmop-phone", request.getHeader("X-APP-KEY"))
        assertEquals("Bearer token-123", request.getHeader("Authorization"))
        // The expected signature is the MD5 of the app key, the path with its leading slash, the
        // plain JSON body, and the nonce and timestamp the client sent, joined in that order.
        val sign = "mmop-phone" + "/auth/api/v1/login" + """{"mobile":"13800000000"}""" +
                request.getHeader("X-NONCE") + request.getHeader("X-TIMESTAMP")
        assertEquals(EncryptUtil.md5Str(sign), request.getHeader("X-SIGNATURE"))
    }

    // A cloud call (CHANGE_BASE_URL) goes to the cloud host with the second token; a URL on the
    // skip list carries no token at all.
    @Test
    fun cloudCallIsRedirectedWithSecondToken() = runBlocking {
        val cloud = MockWebServer().apply { start(InetAddress.getByName("127.0.0.1"), 0) }
        try {
            val api = http("YOUR_APP_KEY").apply { setSecondToken("Bearer cloud-456") }
            // Two responses are queued because the test makes two calls to the cloud server.
            cloud.enqueue(MockResponse().setBody("""{"code":0,"data":"ok"}"""))
            cloud.enqueue(MockResponse().setBody("""{"code":0,"data":"ok"}"""))
            val ok = model.requestApiSync<String> { api.apiService.cloudLogin(cloud.url("/").toString(), jsonToRequestBody("{}")) }
            assertEquals("ok", (ok as XResult.SUCCESS).data)
            val request = cloud.takeRequest()
            assertEquals("/auth/api/v1/mycloud/login", request.path)
            // A redirected call carries the second token, not the main "Bearer token-123".
            assertEquals("Bearer cloud-456", request.getHeader("Authorization"))

            // The entry has no leading slash, so a later call to this path goes out without an
            // Authorization header.
            api.skipTokenList(listOf("auth/api/v1/mycloud/login"))
            model.requestApiSync<String> { api.apiService.cloudLogin(cloud.url("/").toString(), jsonToRequestBody("{}")) }
            assertEquals(null, cloud.takeRequest().getHeader("Authorization"))
            // Neither call reached the main server, which shows the header changed the host for
            // both.
            assertEquals(0, server.requestCount)
        } finally {
            cloud.shutdown()
        }
    }

    // Envelope branches: code 0 maps data, code 10000 is a service error, a non-JSON body a format error.
    @Test
    fun envelopeBranches() = runBlocking {
        val api = http("YOUR_APP_KEY")
        // The top-level "extra" string is passed through verbatim beside the mapped data.
        server.enqueue(MockResponse().setBody("""{"code":0,"success":true,"data":{"title":"医院","allowRegister":true},"extra":"{\"k\":1}"}"""))
        server.enqueue(MockResponse().setBody("""{"code":10000,"message":"boom","success":false}"""))
        server.enqueue(MockResponse().setBody("<html>"))

        val ok = model.requestApiSync<Config> { api.apiService.config() } as XResult.SUCCESS
        assertEquals(Config("医院", true), ok.data)
        assertEquals("{\"k\":1}", ok.extra)

        val service = model.requestApiSync<Config> { api.apiService.config() } as XResult.FAIL
        assertEquals(10000, service.code)
        // The server's "boom" is not used; a code of 10000 gets the fixed support message.
        assertEquals("服务异常，请联系技术支持", service.msg)

        val format = model.requestApiSync<Config> { api.apiService.config() } as XResult.FAIL
        // A body that is not JSON, such as "<html>", becomes a FAIL with the BackFormatError code.
        assertEquals(ErrorType.BackFormatError.code, format.code)
    }
}
