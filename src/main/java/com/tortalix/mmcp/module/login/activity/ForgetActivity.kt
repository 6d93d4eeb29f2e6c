/*
 * Drives a forgot-password flow: the user requests a verification code for a phone number, submits
 * the code, and on success moves on to ModifyPwdActivity. Button clicks call LoginViewModel, while
 * observer collects verifyState and checkVerifyState to show loading, toast failures, start the
 * resend countdown, or navigate with the phone and a value derived from the returned data.
 */
package com.tortalix.mmcp.module.login.activity

import android.os.Build
import android.os.Parcelable
import android.view.View
import com.tortalix.libbase.base.BaseActivity
import com.tortalix.libbase.base.route.navigationActivity
import com.tortalix.libbase.base.state.XResult
import com.tortalix.libbase.base.util.isInterfaceImplemented
import com.tortalix.libbase.base.util.libBaseIsDebug
import com.tortalix.libbase.base.util.nullTOEmpty
import com.tortalix.libbase.base.util.showCountDownView
import com.tortalix.libbase.base.view.ToastManager
import com.tortalix.libcommon.R
import com.tortalix.libmmcpcommon.utils.checkEnableTv
import com.tortalix.libmmcpcommon.utils.getEndTag
import com.tortalix.mmcp.databinding.ActivityForgetBinding
import com.tortalix.mmcp.module.login.model.LoginViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import kotlin.reflect.KClass

class ForgetActivity : BaseActivity<ActivityForgetBinding>() {

    /**
     * A Koin-provided view model; the same instance serves both the click handlers and the
     * collectors in observer.
     */
    private val loginViewModel by viewModel<LoginViewModel>()

    override fun bindView() {
        checkEnableTv(vBinding.phoneTv, vBinding.pwdTv, vBinding.submitTv, vBinding.codeTv)
        // A missing "phone" entry, a non-String value, or an exception from getMapParams leaves
        // the field empty; the stack trace is printed only when libBaseIsDebug is set.
        val phone = try {
            getMapParams(intent)?.get("phone") as String?
        } catch (e: Exception) {
            if (libBaseIsDebug) {
                e.printStackTrace()
            }
            null
        }
        vBinding.phoneTv.setText(phone.nullTOEmpty())
        vBinding.endTagTv.text = getEndTag()

        // Title passed by the caller under the "args" extra
        val argsIntent = intent
        // argsClass is fixed to CharSequence::class, so none of the typed branches match and the
        // title is always read in the else branch, as a Parcelable or a Serializable depending on
        // isInterfaceImplemented.
        val argsClass: KClass<*> = CharSequence::class
        val args: CharSequence? = when (argsClass) {
            String::class -> argsIntent?.getStringExtra("args")
            Byte::class -> argsIntent?.getByteExtra("args", -1) as CharSequence?
            Char::class -> argsIntent?.getCharExtra("args", Char(-1)) as CharSequence?
            Float::class -> argsIntent?.getFloatExtra("args", -1.0f) as CharSequence?
            Short::class -> argsIntent?.getShortExtra("args", -1) as CharSequence?
            Boolean::class -> argsIntent?.getBooleanExtra("args", false) as CharSequence?
            Int::class -> argsIntent?.getIntExtra("args", -1) as CharSequence?
            Double::class -> argsIntent?.getDoubleExtra("args", -1.0) as CharSequence?
            Long::class -> argsIntent?.getLongExtra("args", -1L) as CharSequence?
            else -> if (isInterfaceImplemented(CharSequence::class.java, Parcelable::class.java)) {
                // getParcelableExtra with a class argument exists only from API 33; older versions
                // use the untyped call and a cast.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    argsIntent?.getParcelableExtra("args", CharSequence::class.java)
                } else {
                    argsIntent?.getParcelableExtra<Parcelable>("args") as CharSequence?
                }
            } else {
                argsIntent?.getSerializableExtra("args") as CharSequence?
            }
        }
        vBinding.customBar.title.text = args

        vBinding.codeTv.setOnClickListener {
            loginViewModel.getVerifyCode(vBinding.phoneTv.text.toString())
        }
        vBinding.submitTv.setOnClickListener {
            // Only the text of pwdTv is sent for checking; the phone is not passed with it.
            loginViewModel.checkVerifyCode(vBinding.pwdTv.text.toString())
        }
    }

    override val statusView: View
        get() = vBinding.customBar

    override fun observer() {
        // Keeps the base class collectors before this screen's own are added.
        super.observer()
        loginViewModel.verifyState.xCollect {
            it.onLoading {
                autoLoading(getString(R.string.login_text_14), it)
            }.onComplete {
                when (this) {
                    is XResult.FAIL -> {
                        with(ToastManager) { this@ForgetActivity.showToast(msg) }
                    }
                    is XResult.SUCCESS -> {
                        // The countdown on codeTv starts only after a successful send.
                        showCountDownView(vBinding.codeTv)
                    }
                }
            }
        }
        loginViewModel.checkVerifyState.xCollect {
            it.onLoading {
                autoLoading(getString(R.string.login_text_15), it)
            }.onComplete {
                when (this) {
                    is XResult.FAIL -> {
                        with(ToastManager) { this@ForgetActivity.showToast(msg) }
                    }
                    is XResult.SUCCESS -> {
                        val params = hashMapOf<String, Any>(
                            "phone" to vBinding.phoneTv.text.toString(),
                            "verifyCode" to loginViewModel.getLegalVerifyHeadOrId(data ?: "")
                        )
                        // Opens ModifyPwdActivity with login_text_7 as its title and the phone and
                        // verifyCode map as parameters.
                        navigationActivity(ModifyPwdActivity::class.java, getString(R.string.login_text_7), params)
                    }
                }
            }
        }
    }

}
