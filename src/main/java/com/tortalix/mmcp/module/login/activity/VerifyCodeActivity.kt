/*
 * Runs the screen where a user types the SMS code that completes registration. bindView reads the
 * phone number from the navigation parameters, shows it masked, starts a 60-second countdown and,
 * once six digits are typed, sends phone, "id|code" and the invitation code to
 * LoginViewModel.register. observer collects the two view-model flows. Resend results restart the
 * countdown, and registration results show a loading state, open the main activity or show a
 * failure toast.
 */
package com.tortalix.mmcp.module.login.activity

import android.content.Intent
import com.tortalix.libbase.base.BaseActivity
import com.tortalix.libbase.base.lanuage.TranslateUtil
import com.tortalix.libbase.base.route.navigationActivity
import com.tortalix.libbase.base.util.getXColor
import com.tortalix.libbase.base.util.libBaseIsDebug
import com.tortalix.libbase.base.util.showCountDownView
import com.tortalix.libbase.base.view.ToastManager
import com.tortalix.mmcp.R
import com.tortalix.libmmcpcommon.app.CommonAPP
import com.tortalix.mmcp.databinding.ActivityVerifycodeBinding
import com.tortalix.mmcp.module.login.model.LoginViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

class VerifyCodeActivity : BaseActivity<ActivityVerifycodeBinding>() {
    private val loginViewModel: LoginViewModel by viewModel()
    /**
     * Set in bindView and later read by the resend click and the verifyState success handler, so
     * bindView must run before either reads it.
     */
    lateinit var phone: String

    override fun bindView() {
        // 从跳转参数获取手机号，取不到时用掩码占位
        phone = try {
            getMapParams(intent)?.get("phone") as String?
        } catch (e: Exception) {
            if (libBaseIsDebug) e.printStackTrace()
            null
        } ?: "***********"

        // Masks the middle digits: "13812345678" shows as "138****5678".
        vBinding.tip2.text = """${TranslateUtil.translate("验证码已发送至")}${phone.substring(0, 3)}****${
            phone.substring(7)
        },"""
        countShow(phone)

        /**
         * 设置验证码输完的回调
         */
        vBinding.vcEt1.setOnCompleteListener { _, s ->
            if (s?.length == 6) {
                // The second argument joins the route id and the code with "|", e.g. id "7" and
                // code "123456" become "7|123456".
                loginViewModel.register(
                    phone,
                    try {
                        getMapParams(intent)?.get("id") as String?
                    } catch (e: Exception) {
                        if (libBaseIsDebug) e.printStackTrace()
                        null
                    } + "|" + s,
                    try {
                        getMapParams(intent)?.get("INVITATION_CODE") as String?
                    } catch (e: Exception) {
                        if (libBaseIsDebug) e.printStackTrace()
                        null
                    }

                )
            }
        }

    }

    fun countShow(phone: String) {
        // The block given to showCountDownView turns the label blue and clickable. A click asks
        // for a new code, then removes the listener and restores the grey colour, so each click
        // sends one request.
        showCountDownView(vBinding.count, 60, "") {
            vBinding.count.setTextColor(android.graphics.Color.BLUE)
            vBinding.count.setOnClickListener {
                loginViewModel.getVerifyCode(phone)
                vBinding.count.setOnClickListener(null)
                vBinding.count.setTextColor(getXColor(R.color.cl_6f6f6f))

            }
        }
    }

    override fun isClickDismissInputPanel(): Boolean = false

    override fun observer() {
        //获取验证码
        loginViewModel.verifyState.xCollect {
            it.onSuccess {
                // A successful resend restarts the countdown and so re-arms the resend label.
                countShow(phone)
            }
                .onFail {
                    ToastManager.showToast(this@VerifyCodeActivity, it.msg, ToastManager.ToastType.FAIL)
                }

        }
        //请求业务接口
        loginViewModel.baseInfoState.xCollect {
            it.onLoading { autoLoading("注册中····", it) }
                .onSuccess {
                    // NEW_TASK with CLEAR_TASK empties the back stack, so Back cannot return to
                    // this screen after registering.
                    navigationActivity(
                        (application as CommonAPP).mainActivity,
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    )
                }
                .onFail {
                    ToastManager.showToast(this@VerifyCodeActivity, it.msg, ToastManager.ToastType.FAIL)
                }
        }
    }

    companion object
}
