package com.tortalix.mmcp.module.login.activity

import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import com.tortalix.libbase.base.BaseActivity
import com.tortalix.libbase.base.route.navigationActivity
import com.tortalix.libbase.base.util.libBaseIsDebug
import com.tortalix.libbase.base.util.nullTOEmpty
import com.tortalix.libbase.base.view.ToastManager
import com.tortalix.libcommon.R
import com.tortalix.libmmcpcommon.utils.getClickSpanString
import com.tortalix.libmmcpcommon.utils.isLegalPhone
import com.tortalix.mmcp.databinding.ActivityPhoneBinding
import com.tortalix.mmcp.module.login.model.LoginViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Phone-entry screen: it collects a phone number and, in invitation flows, an invitation code,
 * then asks LoginViewModel for a verification code and opens VerifyCodeActivity once that
 * succeeds.
 */
class PhoneActivity : BaseActivity<ActivityPhoneBinding>() {

    private val loginViewModel: LoginViewModel by viewModel()

    override fun bindView() {
        // LinkMovementMethod lets the clickable spans appended below react to taps; without it the
        // policy links would show but not respond.
        vBinding.privacy.movementMethod = LinkMovementMethod.getInstance()
        val str = SpannableStringBuilder("登录代表您同意").apply {
            append(getClickSpanString("《隐私政策》", getString(R.string.privacy_6)))
            append(getClickSpanString("《服务协议》", "html/components/agree.html#/agree?type=service"))
        }

        // A missing or wrongly typed "phone" entry falls back to null, so the field starts empty
        // instead of crashing; the stack trace prints only in debug builds.
        val phoneParam = try {
            getMapParams(intent)?.get("phone") as String?
        } catch (e: Exception) {
            if (libBaseIsDebug) {
                e.printStackTrace()
            }
            null
        }
        vBinding.phone.setText(phoneParam.nullTOEmpty())
        vBinding.privacy.text = str

        // The same fallback applies to "IS_INVITATION": anything but true, including null, is
        // handled as a normal, non-invitation flow.
        val isInvitation = try {
            getMapParams(intent)?.get("IS_INVITATION") as Boolean?
        } catch (e: Exception) {
            if (libBaseIsDebug) {
                e.printStackTrace()
            }
            null
        }
        // Only fields that affect the submit rule get a watcher, so in a normal flow edits to the
        // invitation field never toggle the button.
        val views = if (isInvitation == true) {
            listOf(vBinding.phone, vBinding.invitation)
        } else {
            listOf(vBinding.phone)
        }
        views.forEach {
            it.addTextChangedListener(object : TextWatcher {

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // The button is enabled only when isLegalPhone returns null for the phone text
                    // and, in invitation flows, the invitation text is non-empty; for example, a
                    // legal phone with an empty code keeps it disabled. Until a watched field
                    // changes, the button keeps its layout state.
                    vBinding.submitTv.isEnabled =
                        (isInvitation != true || vBinding.invitation.text.toString().isNotEmpty()) && vBinding.phone.text.toString().isLegalPhone() == null
                }

                override fun afterTextChanged(p0: Editable?) {}
            })
        }
        vBinding.submitTv.setOnClickListener {
            // Consent is checked on click rather than in the enable rule, so an unchecked box
            // shows a toast and sends no request.
            if (!vBinding.checkPrivacy.isChecked) {
                with(ToastManager) {
                    this@PhoneActivity.showToast("请先同意隐私协议")
                }
                return@setOnClickListener
            }
            val phone = vBinding.phone.text.toString()
            // The invitation flag is read again from the intent at click time
            val isInvitationParam = try {
                getMapParams(intent)?.get("IS_INVITATION") as Boolean?
            } catch (e: Exception) {
                if (libBaseIsDebug) {
                    e.printStackTrace()
                }
                null
            }
            loginViewModel.getCloudVerifyCode(
                phone,
                if (isInvitationParam == true) {
                    vBinding.invitation.text.toString()
                } else {
                    null
                }
            )
        }
    }

    override fun observer() {
        // Each state from registerVerifyState drives the loading indicator, navigation to the next
        // screen or a failure toast.
        loginViewModel.registerVerifyState.xCollect {
            it.onLoading { isShowLoading ->
                autoLoading("发送中···", isShowLoading)
            }.onSuccess { data ->
                navigationActivity(
                    VerifyCodeActivity::class.java, params = mapOf(
                        "phone" to vBinding.phone.text.toString(),
                        "INVITATION_CODE" to vBinding.invitation.text.toString(),
                        "id" to (data?.id ?: "")
                    )
                )
            }.onFail { errMsg ->
                with(ToastManager) {
                    this@PhoneActivity.showToast(errMsg.msg, ToastManager.ToastType.FAIL)
                }
            }
        }
    }

    companion object
}
