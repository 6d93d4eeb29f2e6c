/*
 * Declares what a CA provider implements: getting and checking certificates, a PIN challenge,
 * setting up signing and signing for a patient, each reporting back through a callback, plus
 * configuration and release.
 */
package com.tortalix.libca.di

import android.graphics.Bitmap
import com.tortalix.libbase.base.BaseActivity
import com.tortalix.libca.provider.BJCABean

interface ICA {

    /**
     * The callback receives a success flag and a message string.
     */
    fun getCert(msspId: String, authCode:String,callBack: ((Boolean, String) -> Unit))

    fun checkCert(msspId:String, callBack: ((Boolean, String) -> Unit))

    fun findSignResult():String?

    fun challengePin(msspId: String,callBack: ((Boolean, String) -> Unit))

    fun reinit(activity: BaseActivity<*>, caSignRule: BJCABean,
               callBack: ((String?) -> Unit))

    fun addSignObj(type :String, caSignRule:BJCABean,callBack: ((String) -> Unit))

    fun signPatient(activity: BaseActivity<*>, caSignRule: BJCABean,
                    callBack: ((Bitmap?, String?) -> Unit))

    ///设置一些参数配置
    fun initConfig(appid: String, url: String)

    fun release()
}
