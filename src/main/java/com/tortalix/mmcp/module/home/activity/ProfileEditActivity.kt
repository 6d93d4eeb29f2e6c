/*
 * Edits one free-text profile field, chosen by the Int "args" extra: 1 edits the specialty text,
 * and any other value edits the introduction. bindView sets that type, installs the length filter
 * and counter, fills the editor from the cached account, then asks ProfileViewModel for fresh
 * detail. observer passes that detail back into the editor and the approval tip, whose callback
 * locks or unlocks editing. Submitting sends a one-key map to createInfoChangeRequest, and the
 * infoChangeState reply either closes the screen with RESULT_OK or restores the button.
 */
package com.tortalix.mmcp.module.home.activity

import android.os.Build
import android.os.Parcelable
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import com.google.gson.JsonParser
import com.tortalix.libbase.base.BaseActivity
import com.tortalix.libbase.base.util.isInterfaceImplemented
import com.tortalix.libbase.base.util.nullTOEmpty
import com.tortalix.libbase.base.view.ToastManager
import com.tortalix.libmmcpcommon.bean.EmpProfileDetailBean
import com.tortalix.libmmcpcommon.model.CommonViewModel
import com.tortalix.libmmcpcommon.model.ProfileViewModel
import com.tortalix.mmcp.R
import com.tortalix.mmcp.databinding.ActivityProfileEditBinding
import com.tortalix.mmcp.util.showApprovalStatusTip
import org.koin.androidx.viewmodel.ext.android.viewModel
import kotlin.reflect.KClass

class ProfileEditActivity : BaseActivity<ActivityProfileEditBinding>() {
    private var editType = 0 // 0-个人介绍, 1-个人特长
    private val commonViewModel by viewModel<CommonViewModel>()
    private val profileViewModel by viewModel<ProfileViewModel>()
    private var isLocked = false

    /**
     * Computed on each read, so it reflects editType only after bindView has set it, e.g. 240 for
     * the specialty and 1024 otherwise.
     */
    private val maxLength: Int get() = if (editType == 1) 240 else 1024

    /**
     * Replaces the editor text only when the server value is non-empty, so an empty field in the
     * detail keeps what loadCurrentData put there; the caret moves to the end.
     */
    private fun handleProfileDetail(detail: EmpProfileDetailBean) {
            val text = if (editType == 1) detail.empProfile.nullTOEmpty() else detail.empIntro.nullTOEmpty()
            if (text.isNotEmpty()) {
                vBinding.etContent.setText(text)
                vBinding.etContent.setSelection(text.length)
            }
        // 用详情数据更新状态提示
        showApprovalStatusTip(
            vBinding.llPendingTip, vBinding.tvStatusTip, detail
        ) { onLockStateChanged(it) }
    }

    private fun handleSubmitResult(json: String) {
        // Tries a plain true/false string first, then a JSON boolean: "true" gives true,
        // "\"false\"" parses to false, and a JSON object makes asBoolean throw, which is counted
        // as success.
        val success = ((json.toBooleanStrictOrNull()
            ?: try {
                JsonParser.parseString(json).asBoolean
            } catch (e: Exception) {
                true
            }))
        if (success) {
            // RESULT_OK tells the caller a request was filed; finish runs from the toast's
            // callback, after the toast is shown.
            setResult(RESULT_OK)
            ToastManager.showToast(this@ProfileEditActivity, "修改申请已提交，请等待审核",
                ToastManager.ToastType.SUCCESS) { finish() }
        } else {
            resetSubmitButton()
            ToastManager.showToast(this@ProfileEditActivity, "提交失败", ToastManager.ToastType.FAIL)
        }
    }

    override fun bindView() {
        // 接收参数: 0-个人介绍, 1-个人特长
        // 按参数类型读取 Intent 中的 "args"
        val argClass: KClass<*> = Int::class
        // argClass is fixed to Int, so only the getIntExtra branch is taken; a missing extra
        // yields -1, which behaves like 0 because only 1 selects the specialty.
        val arg: Int? = when {
            argClass == String::class -> intent?.getStringExtra("args") as Int?
            argClass == Byte::class -> intent?.getByteExtra("args", -1) as Int?
            argClass == Char::class -> intent?.getCharExtra("args", Char(-1)) as Int?
            argClass == Float::class -> intent?.getFloatExtra("args", -1.0f) as Int?
            argClass == Short::class -> intent?.getShortExtra("args", -1) as Int?
            argClass == Boolean::class -> intent?.getBooleanExtra("args", false) as Int?
            argClass == Int::class -> intent?.getIntExtra("args", -1)
            argClass == Double::class -> intent?.getDoubleExtra("args", -1.0) as Int?
            argClass == Long::class -> intent?.getLongExtra("args", -1L) as Int?

            isInterfaceImplemented(
                Int::class.javaObjectType, Parcelable::class.java
            ) -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    intent?.getParcelableExtra("args", Int::class.javaObjectType)
                } else {
                    intent?.getParcelableExtra<Parcelable>("args") as Int?
                }
            }

            else -> {
                intent?.getSerializableExtra("args") as Int?
            }
        }
        // arg can be null only when intent is null, giving the introduction type.
        editType = arg ?: 0
        vBinding.customBar.title.text = if (editType == 1) "个人特长" else "个人介绍"
        vBinding.root.setWaterMark(commonViewModel.waterMark, this, R.drawable.theme_bg)

        // initViews must run before loadCurrentData so the length filter trims the loaded text to
        // maxLength and the watcher refreshes the counter when setText fires.
        initViews()
        loadCurrentData()
        // 拉取最新个人资料详情
        profileViewModel.loadEmployeeProfile()
    }

    private fun initViews() {
        // Caps the text at maxLength, so typing or pasting beyond it is cut off by the filter.
        vBinding.etContent.filters = arrayOf(InputFilter.LengthFilter(maxLength))
        updateCharCount(vBinding.etContent.text?.length ?: 0)

        vBinding.etContent.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Counter reads as, e.g., "12/240" after twelve characters in specialty mode.
                updateCharCount(s?.length ?: 0)
            }
        })

        vBinding.btnSubmit.setOnClickListener { submitChangeRequest() }
    }

    private fun loadCurrentData() {
        // Only the first employee entry of the cached account is read; with no account or entry
        // the editor is set to empty text.
        val empInfo = commonViewModel.account?.empInfoList?.firstOrNull()
        val text = if (editType == 1) empInfo?.empSpecialty.nullTOEmpty() else empInfo?.empIntro.nullTOEmpty()
        vBinding.etContent.setText(text)
        vBinding.etContent.setSelection(vBinding.etContent.text?.length ?: 0)
    }

    private fun updateCharCount(count: Int) {
        vBinding.tvCharCount.text = "$count/$maxLength"
    }

    private fun resetSubmitButton() {
        vBinding.btnSubmit.isEnabled = true
        vBinding.btnSubmit.text = "提交申请"
    }

    private fun submitChangeRequest() {
        // While the approval tip reports a lock, submission does nothing, even if the click
        // handler is reached.
        if (isLocked) return
        val content = vBinding.etContent.text.toString().trim()
        // The button stays disabled until the reply arrives; both failure paths call
        // resetSubmitButton to re-enable it.
        vBinding.btnSubmit.isEnabled = false
        vBinding.btnSubmit.text = "提交中..."

        // The map key follows editType, and the content is trimmed so surrounding whitespace is
        // not sent.
        val param = if (editType == 1) {
            mapOf("empProfile" to content)
        } else {
            mapOf("empIntro" to content)
        }
        profileViewModel.createInfoChangeRequest(param)
    }

    override fun observer() {
        // A successful but null payload is ignored, so the editor keeps its current text.
        profileViewModel.profileState.xCollect { result ->
            result.onSuccess { if (it != null) handleProfileDetail(it) }
        }
        profileViewModel.infoChangeState.xCollect { result ->
            result.onSuccess { if (it != null) handleSubmitResult(it) }
            // Falls back to a generic failure message when the error carries no msg.
            result.onFail {
                resetSubmitButton()
                ToastManager.showToast(this@ProfileEditActivity, it.msg ?: "提交失败",
                    ToastManager.ToastType.FAIL)
            }
        }
    }

    /**
     * Invoked by showApprovalStatusTip with a lock flag derived from the detail; unlocking
     * restores the white editor background and the enabled primary button.
     */
    private fun onLockStateChanged(locked: Boolean) {
        isLocked = locked
        if (locked) {
            vBinding.etContent.isEnabled = false
            vBinding.etContent.setBackgroundResource(R.drawable.bg_edit_text_disabled)
            vBinding.btnSubmit.isEnabled = false
            vBinding.btnSubmit.setBackgroundResource(R.drawable.bg_btn_oval_primary_disabled)
        } else {
            vBinding.etContent.setBackgroundResource(R.drawable.bg_edit_text_white)
            vBinding.btnSubmit.isEnabled = true
            vBinding.btnSubmit.setBackgroundResource(R.drawable.bg_btn_oval_primary)
        }
    }

    override val statusView: View get() {
        return vBinding.customBar
    }

    companion object
}
