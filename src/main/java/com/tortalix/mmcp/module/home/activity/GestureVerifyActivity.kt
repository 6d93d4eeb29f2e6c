/*
 * Verifies a drawn gesture pattern against the one passed in the launch intent, and reports the
 * outcome through the AUTH_BACK app event before closing. The stored pattern arrives as the JSON
 * text of the hit-index list, so each completed drawing is serialised the same way and compared as
 * a string. Repeated failures also end the screen with a false result. A dialog offers other login
 * methods, built lazily from stored preference flags and from whether a face is registered.
 */
package com.tortalix.mmcp.module.home.activity

import com.github.ihsg.patternlocker.OnPatternChangeListener
import com.github.ihsg.patternlocker.PatternLockerView
import com.tortalix.libbase.base.BaseActivity
import com.tortalix.libbase.base.util.EncryptUtil
import com.tortalix.libbase.base.util.SharePreferenceUtil
import com.tortalix.libbase.base.util.nullTOEmpty
import com.tortalix.libbase.base.util.toJson
import com.tortalix.libmmcpcommon.model.CommonViewModel
import com.tortalix.libmmcpcommon.utils.buildSelectDialog
import com.tortalix.libmmcpcommon.utils.exitUser
import com.tortalix.mmcp.databinding.ActivityGestureVerifyBinding
import com.tortalix.mmcp.util.initView
import org.koin.androidx.viewmodel.ext.android.viewModel

class GestureVerifyActivity : BaseActivity<ActivityGestureVerifyBinding>() {
    private val commonViewModel: CommonViewModel by viewModel()
    /**
     * JSON form of the expected hit indices; when the extra is absent it stays null and no drawing
     * can match.
     */
    private var mHitIndex: String? = null
    /**
     * Wrong attempts so far, checked against the limit before it is incremented.
     */
    private var count = 0

    /**
     * Lazy, so the flags are read when the dialog first opens. Each extra entry is inserted at
     * index 0, so with both enabled the order is face, fingerprint, account/password, switch
     * account.
     */
    private val loginTypeList: ArrayList<String> by lazy {
        arrayListOf("账号密码登录", "切换账号").apply {
            val isFingerLogin = readBooleanPreference("IS_FINGER")
            if (isFingerLogin) {
                add(0, "指纹登录")
            }

            if (commonViewModel.isFaceRegistered()) {
                val isFaceLogin = readBooleanPreference("IS_FACE_LOGIN")
                if (isFaceLogin) {
                    add(0, "面容登录")
                }
            }
        }
    }

    override fun bindView() {
        mHitIndex = intent?.getStringExtra("args")
        vBinding.switchLogin.setOnClickListener { showSwitchLoginDialog() }
        vBinding.headerLayout.apply {
            initView(commonViewModel)
        }

        vBinding.patternLockView.setOnPatternChangedListener(object : OnPatternChangeListener {
            override fun onStart(view: PatternLockerView) = Unit

            override fun onChange(view: PatternLockerView, hitIndexList: List<Int>) = Unit

            override fun onComplete(view: PatternLockerView, hitIndexList: List<Int>) {
                // A match posts true and closes regardless of earlier failures.
                if (hitIndexList.toJson() == mHitIndex) {
                    postAppEvent("AUTH_BACK", true)
                    finish()
                } else {
                    // Flags the drawn pattern as wrong so the view shows the failure.
                    view.updateStatus(true)
                    // Post-increment compares the old count: failures one to three see 0, 1 and 2
                    // and stay, while the fourth sees 3 and posts false.
                    if (count++ > 2) {
                        postAppEvent("AUTH_BACK", false)
                        finish()
                    }
                }
            }

            override fun onClear(view: PatternLockerView) = Unit
        })
    }

    // Reads a stored flag, decrypting it when a random key is set; anything but "true" counts as false.
    private fun readBooleanPreference(key: String): Boolean {
        var value = SharePreferenceUtil.preferences.getString(key, "").nullTOEmpty()
        if (SharePreferenceUtil.randomKey.isNotEmpty()) {
            value = EncryptUtil.decryptStringAES(value, SharePreferenceUtil.randomKey).nullTOEmpty()
        }
        return if (value.isEmpty()) false else value.toBooleanStrictOrNull() ?: false
    }

    private fun showSwitchLoginDialog() {
        buildSelectDialog("切换登录方式", loginTypeList, 0f, {}) {
            // Only the face entry switches method in place; any other pick, fingerprint included,
            // goes through exitUser.
            if ("面容登录" == loginTypeList[it]) {
                postAppEvent("SWITCH_FACE_LOGIN")
                finish()
            } else {
                exitUser()
            }
        }
    }

    companion object
}
