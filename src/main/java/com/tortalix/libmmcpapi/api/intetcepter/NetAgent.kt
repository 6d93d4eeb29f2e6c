/*
 * Holds the mutable network settings behind INet: base URL, app key, primary and secondary tokens,
 * a domain whitelist and a token-skip list. The setters replace this state. The internal
 * predicates match URLs by substring against the base URL and the lists, to decide whether
 * interceptor handling or token attachment applies.
 */
package com.tortalix.libmmcpapi.api.intetcepter

import com.tortalix.libbase.base.log.LogTag
import com.tortalix.libbase.base.log.XLog
import com.tortalix.libbase.base.util.DeviceUtil
import kotlin.jvm.Volatile

class NetAgent : INet {
    internal val randomKey = "aALKubTp981JGwmQ"

    internal val publicKeyStr =
        "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEArZHpYTNuSpQZxXO+/eIOJ7tpan+PXCdfz/J+tL2A4jP3AzljJo1XDxs+9LVA2cvhpxNdeFwABavNG1eYI9+LlokJABBdgLre2lQv6asJ1FpUgJetfWsm5F/BBiXc1zN3wF83QToVSeZR9Ukrfi+8ipevMzg8MziV0gZSRxTnSDNc5+PpbaVk5UMYJJjEA6gIgOjZ49V5oFZVmKQyOOi/dg48GcvONahqq3V0RR8Eh8++mWcgs9CidU1n/nGcTDUswEDJkzZJs2EwTXg7ZtVNLap/1VkvZLiGx2LTgJwheTmVkeT1f06gOOm03IvvmMWCKiamsfygBSpNpzdV+ACh0wIDAQAB"

    internal var mmcpAppKey: String = "mmop-phone"
        private set

    internal var token: String = ""
        private set

    internal var secondToken: String = ""
        private set

    internal val keyS = listOf("mmcp-pad", "mmop-phone")

    private val whiteUrlDomainList = arrayListOf<String>()

    private val tokenSkipList = arrayListOf<String>()

    internal val deviceType = DeviceUtil.getDeviceType().code


    /**
     * Volatile so that a base URL set on one thread is seen by request threads. While it is empty,
     * isInitHttp reports false.
     */
    @Volatile internal var baseUrl:String =  ""




    override fun formatHttpConfigUrl(url: String): String {
        // Only spaces in the token are percent-encoded, so token "a b" becomes "token=a%20b".
        return  "$url?appKey=$mmcpAppKey&token=${token.replace(" ","%20")}"
    }

    override fun getBaseUrl():String{
        return  baseUrl
    }

    override fun isBasicHost(url:String):Boolean{
        // Substring match runs in both directions. Any string contains the empty string, so while
        // baseUrl is empty every non-empty URL counts as basic.
        return   url.isNotEmpty() && (url.contains(getBaseUrl()) || (getBaseUrl().contains(url)))
    }

    override fun isInitHttp():Boolean{
        return getBaseUrl().isNotEmpty()
    }

    // Requests outside the base host are skipped unless they match a whitelisted domain.
    internal fun isSkipInterceptor(url: String): Boolean {

        if(!isBasicHost(url)){
            if(whiteUrlDomainList.isNotEmpty()){
                whiteUrlDomainList.forEach {
                    if(url.contains(it)){
                        return false
                    }
                }
                return true
            }
            return true
        }
        return false
    }


    internal fun isSkipToken(url: String): Boolean {

       // An entry matches if the URL contains it as a substring, so an empty list never skips.
       return  tokenSkipList.stream().anyMatch { url.contains(it) }


    }





    override fun randomKey(): String {
        return randomKey
    }

    override fun setAppKey(appKey: String) {
        this.mmcpAppKey = appKey
    }


    override fun setSecondToken(mToken: String) {
        // Logs only whether a token is present, masking it as ***.
        XLog.d("设置云服务token:${if (mToken.isEmpty()) "" else "***"}", LogTag.OTHER)
        this.secondToken = mToken
    }

    override fun setToken(mToken: String) {
        XLog.d("设置token:${if (mToken.isEmpty()) "" else "***"}", LogTag.OTHER)
        // Clearing the main token also clears the secondary one. A non-empty token leaves the
        // secondary token untouched.
        if (mToken.isEmpty()) {
            setSecondToken("")
        }
        this.token = mToken


    }

    override fun setWhiteList(urlS: List<String>) {
        // Replaces rather than appends, so each call's list becomes the whole whitelist.
        whiteUrlDomainList.clear()
        whiteUrlDomainList.addAll(urlS)

    }


    override fun skipTokenList(urlS: List<String>) {
        tokenSkipList.clear()
        tokenSkipList.addAll(urlS)

    }


}
