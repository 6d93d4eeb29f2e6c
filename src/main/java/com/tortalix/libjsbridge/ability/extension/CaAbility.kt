/*
 * Connects two web-page requests, signPatient and signMixture, to the BJ_CA signing provider from
 * CAManager, and returns each outcome to the page through the CallBackFunction. initState hands
 * CAManager a context, and clearState releases the same provider type. For patient signing, the
 * handler asks webModel for a channel id and has the provider sign. It then posts the signature to
 * caSignHandle and returns the signature image as Base64. Mixture signing is spread across action
 * values 1, 2 and 3, which reinit, add sign objects and submit the found result through the same
 * provider type.
 */
package com.tortalix.libjsbridge.ability.extension

import androidx.lifecycle.lifecycleScope
import com.google.gson.JsonObject
import com.google.gson.Gson
import com.tortalix.libbase.base.log.LogTag
import com.tortalix.libbase.base.log.XLog
import com.tortalix.libbase.base.state.XResult
import com.tortalix.libbase.base.state.isSuccessful
import com.tortalix.libbase.base.util.getIntOrDefault
import com.tortalix.libbase.base.util.getStringOrDefault
import com.tortalix.libbase.base.util.nullTOEmpty
import com.tortalix.libbase.base.util.toJson
import com.tortalix.libbase.base.util.toJsonObject
import com.tortalix.libbase.base.util.ImageUtil
import com.tortalix.libca.CAManager
import com.tortalix.libca.di.CaProviderType
import com.tortalix.libca.di.ICA
import com.tortalix.libca.provider.BJCABean
import com.tortalix.libjsbridge.WebFragment
import com.tortalix.libjsbridge.ability.parent.Ability
import com.tortalix.libjsbridge.jsbridge.CallBackFunction
import kotlinx.coroutines.launch

class CaAbility(web: WebFragment) : Ability(web){
    /**
     * Both strings are returned together, and handler compares type against these exact values, so
     * any other type gets no callback.
     */
    override fun getType(): Any = arrayOf("winning.signPatient", "winning.signMixture")

    override fun clearState() {
        CAManager.getCaProvider(CaProviderType.BJ_CA).release()
    }

    override fun initState() {
        CAManager.initContext(web.requireContext())
    }

    override fun handler(data: String, type: String, function: CallBackFunction) {
        if (type == "winning.signPatient") {
            val caProvider = CAManager.getCaProvider(CaProviderType.BJ_CA)
            // The request's "data" field holds a JSON string that is parsed a second time into
            // BJCABean, before the coroutine starts.
            val bean: BJCABean = Gson().fromJson(data.toJsonObject().getStringOrDefault("data"), BJCABean::class.java)
            web.lifecycleScope.launch {
                val result = web.webModel.caChannel()
                // Only a successful channel result overwrites channelId, so after a failure the
                // parsed bean's own value is sent on.
                if (result.isSuccessful()) {
                    bean.channelId = ((result as XResult.SUCCESS<*>).data as String?).nullTOEmpty()
                }
                caProvider.signPatient(web.baseActivity, bean) { psurl, sign ->
                    if (sign == null || psurl == null) {
                        function.onCallBack("error")
                    } else {
                        XLog.d("CA6: sign = $sign", LogTag.APP)
                        // caSignHandle is called only from inside a coroutine here, so a second
                        // coroutine is launched from the provider callback.
                        web.lifecycleScope.launch {
                            val body = JsonObject()
                            body.addProperty("patientName", bean.name)
                            body.addProperty("data", sign)
                            // Both signing paths send the same fixed manufacturer value with the
                            // patient name and regionOrgId.
                            body.addProperty("manufacturer", "2")
                            body.addProperty("regionOrgId", bean.regionOrgId)
                            val result = web.webModel.caSignHandle(body.toJson())
                            if (result.isSuccessful()) {
                                XLog.d("CA7: result =  ${(result as XResult.SUCCESS<*>).data}", LogTag.APP)
                                // The page receives the Base64 of psurl, not the sign value that
                                // was posted to the server.
                                val signUrl: String = ImageUtil.bitmapToBase64(psurl)
                                function.onCallBack(signUrl)
                            } else {
                                function.onCallBack("error")
                            }
                        }
                    }
                }
            }
        } else if (type == "winning.signMixture") {
            // Only action values 1, 2 and 3 are handled, and any other value leaves the callback
            // unanswered.
            val json = data.toJsonObject()
            // action: 1 = re-initialise, 2 = add sign object, 3 = submit sign result
            when (json.getIntOrDefault("action")) {
                1 -> {
                    val bean: BJCABean =
                        Gson().fromJson(json.getStringOrDefault("data"), BJCABean::class.java)
                    val caProvider: ICA =
                        CAManager.getCaProvider(CaProviderType.BJ_CA)
                    web.lifecycleScope.launch {
                        val result = web.webModel.caChannel()
                        if (result.isSuccessful()) {
                            bean.channelId = ((result as XResult.SUCCESS<*>).data as String?).nullTOEmpty()
                        }
                        // A null reinit result becomes "error", so the page always gets a string
                        // back.
                        caProvider.reinit(web.baseActivity, bean) { function.onCallBack(it ?: "error") }
                    }
                }

                2 -> {
                    // This local shadows the handler's type parameter and is the sign object type
                    // passed to addSignObj, not the bridge type.
                    val type: String = json.getStringOrDefault("type")
                    web.lifecycleScope.launch {
                        val bean: BJCABean =
                            Gson().fromJson(json.getStringOrDefault("data"), BJCABean::class.java)
                        val caProvider: ICA = CAManager.getCaProvider(CaProviderType.BJ_CA)
                        caProvider.addSignObj(type, bean) { function.onCallBack(it) }
                    }
                }

                3 -> {
                    web.lifecycleScope.launch {
                        // Unlike signPatient, a null sign is not rejected here, and Gson's
                        // addProperty stores it as a JSON null in the body.
                        val sign: String? = CAManager.getCaProvider(CaProviderType.BJ_CA)
                            .findSignResult()
                        XLog.d("CA7: sign = $sign", LogTag.APP)
                        val bean: BJCABean =
                            Gson().fromJson(json.getStringOrDefault("data"), BJCABean::class.java)
                        val body = JsonObject()
                        body.addProperty("patientName", bean.name)
                        body.addProperty("data", sign)
                        body.addProperty("manufacturer", "2")
                        body.addProperty("regionOrgId", bean.regionOrgId)
                        val result = web.webModel.caSignHandle(body.toJson())
                        if (result.isSuccessful()) {
                            // The page gets only "success" or "error" here, never the signature
                            // itself.
                            function.onCallBack("success")
                        } else {
                            function.onCallBack("error")
                        }
                    }
                }
            }
        }
    }
}
