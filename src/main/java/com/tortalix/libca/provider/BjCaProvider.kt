/*
 * Wraps two signing SDKs behind the ICA interface. CossApi handles certificate state, certificate
 * requests and PIN challenges, and each of these reports a Boolean plus a message through a
 * callback. SignatureAPI handles on-screen handwriting capture. reinit must run before addSignObj
 * and findSignResult, because both use signatureApi with !!; reinit loads the document and
 * installs a listener that sends every capture result to currentBitmapReceiver, and each
 * addSignObj call replaces that receiver. signPatient is a one-shot flow with its own listener,
 * and reset/release clear the shared API, counter and receiver.
 */
package com.tortalix.libca.provider

import android.graphics.Bitmap

import cn.org.bjca.anysign.android.api.Interface.OnSignatureResultListener
import cn.org.bjca.anysign.android.api.core.CommentObj
import cn.org.bjca.anysign.android.api.core.OriginalContent
import cn.org.bjca.anysign.android.api.core.SignRule
import cn.org.bjca.anysign.android.api.core.SignatureAPI
import cn.org.bjca.anysign.android.api.core.SignatureObj
import cn.org.bjca.anysign.android.api.core.Signer
import cn.org.bjca.anysign.android.api.core.domain.AnySignBuild
import cn.org.bjca.anysign.android.api.core.domain.OriginalContentType
import cn.org.bjca.anysign.android.api.core.domain.SignResult
import cn.org.bjca.anysign.android.api.core.domain.SignatureType
import cn.org.bjca.signet.coss.bean.CossGetUserStateResult
import cn.org.bjca.signet.coss.bean.CossReqCertResult
import cn.org.bjca.unifysdk.coss.CossApi
import cn.org.bjca.unifysdk.coss.bean.SignDataResult

import com.tortalix.libbase.base.BaseActivity
import com.tortalix.libbase.base.log.LogTag
import com.tortalix.libbase.base.log.XLog
import com.tortalix.libbase.base.util.EncryptUtil
import com.tortalix.libbase.base.util.ImageUtil
import com.tortalix.libca.CAManager
import com.tortalix.libca.di.ICA

class BjCaProvider : ICA {

  /**
   * Null until reinit or signPatient creates it, and null again after reset.
   */
  private var signatureApi: SignatureAPI? = null
  /**
   * Null until initConfig runs; while it is null, the COSS methods do nothing and never invoke
   * their callbacks.
   */
  private var cossApi: CossApi? = null
  /**
   * Index passed to each new comment/signature object and its dialog; it is incremented after a
   * dialog opens and decremented on cancel.
   */
  var currentSignNo = 0
  private var isInit = false
  /**
   * Receives "cancel", "error", or the Base64 of the captured bitmap, which is empty if the
   * conversion yields null.
   */
  var currentBitmapReceiver: ((String) -> Unit)? = null
      private set
  private val errorCodeSuccess = "0x00000000"

    override fun initConfig(appid: String, url: String) {
        cossApi= CossApi.getInstance(CAManager.context, appid, url)
    }

    override fun checkCert(msspId: String, callBack: (Boolean, String) -> Unit) {
        cossApi?.getUserState(CAManager.context, msspId) { result: CossGetUserStateResult ->
            XLog.d("checkCert: userStateCode=${result.userStateCode}, errMsg=${result.errMsg}##CA", LogTag.APP)
            // "200" is the only success; other codes report failure.
            when (result.userStateCode) {
                "200" -> callBack(true, "")
                // these states pass the service's message on to the caller
                "89005003",
                "89005004",
                "89005005" -> callBack(false, result.errMsg)
                else -> {
                    // Unlisted codes fail with an empty message, so callers cannot tell them
                    // apart.
                    callBack(false, "")
                }
            }
        }
    }

    override fun getCert(msspId: String, authCode: String, callBack: (Boolean, String) -> Unit) {
        // Success means the returned msspID equals the requested one, so a certificate under a
        // different id counts as failure even with an empty errMsg.
        cossApi?.reqCert(CAManager.context, authCode, null) { result: CossReqCertResult ->
            XLog.d("getCert: msspID=${result.msspID}, errMsg=${result.errMsg}", LogTag.APP)
            callBack(result.msspID == msspId, result.errMsg)
        }
    }

    override fun challengePin(msspId: String, callBack: (Boolean, String) -> Unit) {
        cossApi?.challengeSign(CAManager.context, msspId, "", false) { result: SignDataResult ->
            XLog.d("challengePin: errCode=${result.errCode}, errMsg=${result.errMsg}", LogTag.APP)
            // Success requires errCode to exactly equal errorCodeSuccess.
            callBack(result.errCode == errorCodeSuccess, result.errMsg)
        }
    }

    override fun reinit(activity: BaseActivity<*>, bjcaBean: BJCABean, callBack: (String?) -> Unit) {
        // Set to true before the API is built; addSignObj sets it to false once a dialog has
        // opened.
        AnySignBuild.privacyTold = true
        // Clears the previous API, the counter and the receiver, so numbering restarts at 0 for
        // the new document.
        release()
        signatureApi = SignatureAPI(activity)
        val code = signatureApi!!.setChannel(bjcaBean.channelId)
        XLog.d("CA1:${code} ${bjcaBean}", LogTag.APP)
        // On a channel error, the listener is never installed and the caller gets null.
        if (code != 0) {
            callBack(null)
            return
        }
        // Matching is case-sensitive and the default is XML, so "PDF", "docx" or null all load as
        // XML.
        val type = when (bjcaBean.contentType) {
            "html" -> OriginalContentType.CONTENT_TYPE_HTML
            "pdf" -> OriginalContentType.CONTENT_TYPE_PDF
            "xml" -> OriginalContentType.CONTENT_TYPE_XML
            "json" -> OriginalContentType.CONTENT_TYPE_JSON
            else -> OriginalContentType.CONTENT_TYPE_XML
        }
        // A null fileData is decoded as an empty string.
        val content = OriginalContent(
            type,
            EncryptUtil.decodeBase64(bjcaBean.fileData ?: ""), bjcaBean.bizId
        )
        val contentCode = signatureApi!!.setOrigialContent(content)
        signatureApi!!.setOnSignatureResultListener(object : OnSignatureResultListener {
            override fun onCancel(signNo: Int, signatureType: SignatureType?) {
                // Returns the slot number for reuse; for example, after object 0 is shown the
                // counter is 1, and a cancel brings it back to 0.
                currentSignNo--
                currentBitmapReceiver?.invoke("cancel")
            }

            override fun onDismiss(signNo: Int, signatureType: SignatureType?) {
            }

            override fun onSignResult(result: SignResult?) {
                XLog.d("CA5:${result?.resultCode}", LogTag.APP)
                // A null result or a non-zero resultCode is reported as "error".
                if (result == null || result.resultCode != 0) {
                    currentBitmapReceiver?.invoke("error")
                    return
                }
                currentBitmapReceiver?.invoke(ImageUtil.bitmapToBase64(result.signature) ?: "")
            }
        })
        // The listener is installed whatever contentCode is; the caller gets "success" only when
        // the content was accepted (code 0), otherwise null.
        callBack(if (contentCode == 0) "success" else null)
    }

    override fun addSignObj(type: String, bjcaBean: BJCABean, callBack: (String) -> Unit) {
        XLog.d("CA1-addSignObj: type=${type} bjcaBean=${bjcaBean}", LogTag.APP)
        // This caller now receives every later listener event until another addSignObj call or
        // reset.
        currentBitmapReceiver = callBack
        // Every object gets the same fixed rule values.
        val signRule = SignRule.getInstance(SignRule.SignRuleType.TYPE_XYZ).apply {
            setXYZRule(SignRule.XYZRule(10F, 100F, 300F, 10F, 1, "pt"))
        }
        var code = -1
        // Any other type leaves code at -1 and falls through to the "error" report below.
        when (type) {
            "comment" -> {
                code = signatureApi!!.addCommentObj(
                    CommentObj(
                        currentSignNo,
                        signRule,
                        Signer(bjcaBean.name, bjcaBean.idCard, Signer.SignerCardType.TYPE_IDENTITY_CARD)
                    )
                )
                XLog.d("CA3:${code}", LogTag.APP)
                // If adding fails, no dialog is shown and currentSignNo stays where it was.
                if (code != 0) {
                   currentBitmapReceiver?.invoke("error")
                    return
                }
                code  = signatureApi!!.showCommentDialog(currentSignNo)
            }
            "signature" -> {
                code = signatureApi!!.addSignatureObj(SignatureObj(
                    currentSignNo,
                    signRule,
                    Signer(bjcaBean.name, bjcaBean.idCard, Signer.SignerCardType.TYPE_IDENTITY_CARD)
                ).apply { bjcaBean.title?.let { title = it } })
                XLog.d("CA3:${code}", LogTag.APP)
                if (code != 0) {
                    currentBitmapReceiver?.invoke("error")
                    return
                }
                code = signatureApi!!.showSignatureDialog(currentSignNo)
            }
        }
        if (code != 0) {
            currentBitmapReceiver?.invoke("error")
            return
        }
        // The counter advances only after the dialog opened successfully.
        currentSignNo++
        AnySignBuild.privacyTold = false
    }

    override fun findSignResult(): String? {
        // If isReadyToGen returns 0, the generated request is returned as a string; any other code
        // gives null.
        val code = signatureApi!!.isReadyToGen()
        XLog.d("CA6: code = ${code}", LogTag.APP)
        if (code == 0) {
            return signatureApi!!.genSignRequest().toString()
        }
        return null
    }


    override fun signPatient(
        activity: BaseActivity<*>,
        bjcaBean: BJCABean,
        callBack: (Bitmap?, String?) -> Unit
    ) {
        // Resets the API directly instead of calling release, so currentSignNo and
        // currentBitmapReceiver keep their values.
        signatureApi?.resetAPI()
        signatureApi = null
        signatureApi = SignatureAPI(activity)
        var code = signatureApi!!.setChannel(bjcaBean.channelId)
        XLog.d("CA1:${code} ${bjcaBean}", LogTag.APP)
        if (code != 0) {
            callBack(null, null)
            return
        }
        val type = when (bjcaBean.contentType) {
            "html" -> OriginalContentType.CONTENT_TYPE_HTML
            "pdf" -> OriginalContentType.CONTENT_TYPE_PDF
            "xml" -> OriginalContentType.CONTENT_TYPE_XML
            "json" -> OriginalContentType.CONTENT_TYPE_JSON
            else -> OriginalContentType.CONTENT_TYPE_XML
        }
        val content = OriginalContent(
            type,
            EncryptUtil.decodeBase64(bjcaBean.fileData ?: ""), bjcaBean.bizId
        )
        val contentCode = signatureApi!!.setOrigialContent(content)
        XLog.d("CA2:${contentCode}", LogTag.APP)
        if (contentCode != 0) {
            callBack(null, null)
            return
        }
        val signRule = SignRule.getInstance(SignRule.SignRuleType.TYPE_XYZ).apply {
            setXYZRule(SignRule.XYZRule(10F, 100F, 300F, 10F, 1, "pt"))
            // Applied after the fixed rule and builds a 200-unit box from the bean's position; for
            // example, x=50, y=80 gives XYZRule(50, 250, 280, 80, 1, "pt").
            setXYZRule(
                SignRule.XYZRule(
                    bjcaBean.x,
                    bjcaBean.x + 200,
                    bjcaBean.y + 200,
                    bjcaBean.y,
                    1,
                    "pt"
                )
            )
        }
        // Uses index 0 regardless of currentSignNo, and it matches showSignatureDialog(0) below.
        val signatureObj = SignatureObj(
            0,
            signRule,
            Signer(bjcaBean.name, bjcaBean.idCard, Signer.SignerCardType.TYPE_IDENTITY_CARD)
        )
        code = signatureApi!!.addSignatureObj(signatureObj)
        XLog.d("CA3:${code}", LogTag.APP)
        if (code != 0) {
            callBack(null, null)
            return
        }
        signatureApi!!.setOnSignatureResultListener(object : OnSignatureResultListener {
            override fun onCancel(signNo: Int, signatureType: SignatureType?) {
                // A cancel reports (null, null), the same as any failure, so the caller cannot
                // tell them apart.
                callBack(null, null)
            }

            override fun onDismiss(signNo: Int, signatureType: SignatureType?) {

            }

            override fun onSignResult(result: SignResult?) {
                XLog.d("CA5:${result?.resultCode}", LogTag.APP)
                if (result == null || result.resultCode != 0) {
                    callBack(null, null)
                    return
                }
                // Success delivers the bitmap together with the generated sign request.
                callBack(result.signature, signatureApi!!.genSignRequest().toString())
            }
        })
        code = signatureApi!!.showSignatureDialog(0)
        XLog.d("CA4:${code}", LogTag.APP)
        if (code != 0) {
            callBack(null, null)
            return
        }
        // Set only after the dialog opened.
        isInit = true
    }

    /**
     * Drops the API, the counter and the receiver; later addSignObj or findSignResult calls need
     * reinit first.
     */
    fun reset() {
        signatureApi?.resetAPI()
        signatureApi = null
        currentSignNo = 0
        currentBitmapReceiver = null
    }

    override fun release() {
        reset()
    }
}
