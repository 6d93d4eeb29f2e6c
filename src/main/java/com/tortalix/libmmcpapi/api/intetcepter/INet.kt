/*
 * Declares the network settings contract: base URL, app key, tokens, whitelisted domains and
 * token-skip URLs that request handling reads.
 */
package com.tortalix.libmmcpapi.api.intetcepter

/**
 * 网络配置: NetAgent 实现, HttpConfig 委托给它
 */
interface INet {
    fun formatHttpConfigUrl(url: String): String
    fun getBaseUrl(): String
    fun isBasicHost(url: String): Boolean
    fun isInitHttp(): Boolean
    fun randomKey(): String
    fun setAppKey(appKey: String)
    fun setSecondToken(mToken: String)
    fun setToken(mToken: String)
    fun setWhiteList(urlS: List<String>)
    fun skipTokenList(urlS: List<String>)
}
