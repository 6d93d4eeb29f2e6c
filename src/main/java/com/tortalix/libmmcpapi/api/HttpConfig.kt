/*
 * Builds and holds a Retrofit service of type T on an OkHttp client. The client's NetInterceptor
 * shares the NetAgent that this class delegates INet to, so the token and baseUrl live in one
 * place. initBaseUrl must succeed before apiService is read, otherwise reading it throws.
 * clearHttp empties the token, service and URL, so the next initBaseUrl rebuilds.
 * failInterceptorCall is one callback shared by all instances.
 */
package com.tortalix.libmmcpapi.api

import com.tortalix.libbase.base.log.LogTag
import com.tortalix.libbase.base.log.XLog
import com.tortalix.libbase.base.state.ErrorType
import com.tortalix.libmmcpapi.api.bean.XBaseResponse
import com.tortalix.libmmcpapi.api.intetcepter.INet
import com.tortalix.libmmcpapi.api.intetcepter.NetAgent
import com.tortalix.libmmcpapi.api.intetcepter.NetInterceptor
import com.tortalix.libmmcpapi.api.intetcepter.ProcessInterceptor
import com.tortalix.libmmcpapi.api.util.libMMCPApiIsDebug
import com.tortalix.libmmcpapi.api.util.SSLSocketHelper
import converter.ResponseConverterFactory
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit

class HttpConfig<T>(private val netAgent: NetAgent = NetAgent()) : INet by netAgent {

    private val netInterceptor: NetInterceptor = NetInterceptor(netAgent)
    private var mApiService: T? = null
    private val TIME_OUT: Long = 60

    companion object {
        //自定义判断为失败的接口
        var failInterceptorCall: ((XBaseResponse) -> ErrorType?)? = null

        /**
         * The JvmName keeps this from clashing on the JVM with the property's own generated
         * setter.
         */
        @JvmName("setFailInterceptorCallOf")
        fun setFailInterceptorCall(callback: (XBaseResponse) -> ErrorType?) {
            failInterceptorCall = callback
        }
    }

    /**
     * Built once per instance with a 5 s connect timeout and 60 s read and write timeouts; used
     * whenever initBaseUrl gets no client.
     */
    private val httpClient: OkHttpClient = run {
        OkHttpClient().newBuilder()
            .addInterceptor(netInterceptor)
            .addNetworkInterceptor(ProcessInterceptor())
            .connectTimeout(5, TimeUnit.SECONDS)
            .readTimeout(TIME_OUT, TimeUnit.SECONDS)
            .writeTimeout(TIME_OUT, TimeUnit.SECONDS)
            .sslSocketFactory(SSLSocketHelper.getSSLSocketFactory(), SSLSocketHelper.getTrustManager().first())
            .build()
    }


    /**
     *
     * 初始化服务地址，页面可重复调用，同baseUrl地址时不重新初始化否则重新初始化;
     *
     */
    fun initBaseUrl(url: String, clazz: Class<T>, mHttpClient: OkHttpClient? = null): Boolean {
        if (url.isEmpty()) {
            return false
        }
        // The same non-empty URL returns true without rebuilding, so a different clazz or client
        // passed with it is ignored.
        if (url == netAgent.baseUrl && netAgent.baseUrl.isNotEmpty()) {
            return true
        }
        try {
            XLog.d("更新Retrofit服务地址:${netAgent.baseUrl}", LogTag.APP)
            val retrofit = Retrofit.Builder()
                .client(mHttpClient ?: httpClient)
                .baseUrl(url)
                .addConverterFactory(ResponseConverterFactory(0))
                .build()
            mApiService = retrofit.create(clazz)
            // The URL is stored only after create succeeds, so an exception leaves the previous
            // service and URL in place and returns false.
            netAgent.baseUrl = url
            return true
        } catch (e: Exception) {
            if (libMMCPApiIsDebug) {
                e.printStackTrace()
            }
        }
        return false
    }

    @get:JvmName("apiService")
    val apiService: T get() = getApiService()

    fun getApiService(): T {
        return mApiService ?: throw IllegalArgumentException("未初始化网络服务,请确保调用initBaseUrl初始化")
    }

    fun clearHttp() {
        setToken("")
        mApiService = null
        // An empty baseUrl makes the next initBaseUrl rebuild even for the previous URL.
        netAgent.baseUrl = ""
    }
}
