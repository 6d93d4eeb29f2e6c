/*
 * Gates entry to the app behind a consent dialog, a device check, a safety check, a language
 * update and stored login credentials. On creation, bindView either shows the agreement dialog or,
 * when agreement is already stored, calls start; accepting the dialog leads to the same start
 * path. After a short delay, start runs SafeCheckHelper and then checkIfNeedLogin, which triggers
 * the language update. The two state flows wired in observer carry the flow onward: a finished
 * language update can send the user to login, and a base-info result picks face, finger or gesture
 * authentication. Every ending calls successLogin or jumpLogin, and both finish this activity.
 */
package com.tortalix.mmcp.module.login.activity

import android.app.AlertDialog
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.annotation.RequiresApi
import androidx.lifecycle.lifecycleScope
import com.tortalix.libbase.base.BaseActivity
import com.tortalix.libbase.base.helper.SafeCheckHelper
import com.tortalix.libbase.base.lanuage.TranslateUtil
import com.tortalix.libbase.base.log.LogTag
import com.tortalix.libbase.base.log.XLog
import com.tortalix.libbase.base.route.navigationActivity
import com.tortalix.libbase.base.state.XResult
import com.tortalix.libbase.base.util.AppStateUtil
import com.tortalix.libbase.base.util.DeviceUtil
import com.tortalix.libbase.base.util.EncryptUtil
import com.tortalix.libbase.base.util.SharePreferenceUtil
import com.tortalix.libbase.base.util.exitApp
import com.tortalix.libbase.base.util.nullTOEmpty
import com.tortalix.libbase.base.view.ToastManager
import com.tortalix.libcommon.R
import com.tortalix.libmmcpcommon.app.CommonAPP
import com.tortalix.libmmcpcommon.model.LanguageViewModel
import com.tortalix.libmmcpcommon.repository.AppRepository
import com.tortalix.libmmcpcommon.utils.exitUser
import com.tortalix.libmmcpcommon.utils.getClickSpanString
import com.tortalix.mmcp.databinding.ActivitySplashBinding
import com.tortalix.mmcp.module.login.model.LoginViewModel
import com.tortalix.mmcp.util.CertificationHelper
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel

class SplashActivity : BaseActivity<ActivitySplashBinding>(), CertificationHelper.AuthenticateCallback {
  private val loginViewModel by viewModel<LoginViewModel>()
  private val languageViewModel by viewModel<LanguageViewModel>()
  /**
   * Created lazily, so no helper exists until the first authentication request reaches it.
   */
  private val certificationHelper by lazy { CertificationHelper(this, this) }


  /**
   * When true, each start is preceded by creating a new log file through debugLog.
   */
  private var isDebugLog = false

  override fun onCreate(savedInstanceState: Bundle?) {
    // Back presses only finish this activity.
    onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
      override fun handleOnBackPressed() {
        finish()
      }
    })
    AppStateUtil.setStateNormal()
    super.onCreate(savedInstanceState)
  }

  override fun bindView() {
    vBinding.root.visibility = View.GONE

    // Only the exact text "true" counts as agreement. A missing, empty or undecryptable value
    // gives false and shows the dialog.
    if (readPreference("IS_AGREE").toBooleanStrictOrNull() ?: false) {
      (application as CommonAPP).initAgreeLater(loginViewModel.isForceHideRegister())
      if (isDebugLog) debugLog() else start()
      return
    }

    showAgreeDialog()
  }

  // Reads a stored preference, decrypting it when a random key is set.
  private fun readPreference(key: String): String {
    // A missing key reads as an empty string.
    var value = SharePreferenceUtil.preferences.getString(key, "").nullTOEmpty()
    if (SharePreferenceUtil.randomKey.isNotEmpty()) {
      // A null decryption result becomes an empty string, which callers treat as "not set".
      value = EncryptUtil.decryptStringAES(value, SharePreferenceUtil.randomKey).nullTOEmpty()
    }
    return value
  }

  @RequiresApi
  override fun observer() {
    loginViewModel.baseInfoState.xCollect { state ->
      state.onComplete { result -> handleLoginState(this@SplashActivity, result) }
    }

    // Once the language update completes, a false result from checkLoginState ends the splash at
    // the login screen.
    languageViewModel.getUpdateState().xCollect { state ->
      state.onComplete { if (!loginViewModel.checkLoginState()) jumpLogin() }
    }
  }

  private fun checkIfNeedLogin() {
    // Without an initialized HTTP layer, the language update is skipped and the user goes straight
    // to login.
    if (!AppRepository.isInitHttp) {
      XLog.d("SplashActivity 无初始化服务", LogTag.APP)
      jumpLogin()
      return
    }

    languageViewModel.checkAndUpdate()
  }

  internal fun canUseFaceLogin(): Boolean {
    return loginViewModel.isFaceLoginEnabled()
  }

  override fun onEvent(code: String?, data: Any?) {
    when (code) {
      "SWITCH_FACE_LOGIN" -> {
        certificationHelper.faceAuthenticate()
      }

      "SWITCH_GESTURE_LOGIN" -> {
        certificationHelper.gestureAuthenticate()
      }

      "SWITCH_FINGER_LOGIN" -> {
        certificationHelper.fingerAuthenticate()
      }

      "AUTH_BACK", "FACE_LOGIN_SUCCESS" -> {
        // Only a Boolean true counts as success. Null, false or a value of any other type is a
        // failure.
        if (data is Boolean && data) {
          authSuccess()
        } else {
          authFail()
        }
      }
    }
  }

  override fun authSuccess() = successLogin()
  override fun authFail() = jumpLogin()



  internal fun successLogin() {
    // A pending restore target takes priority and is opened with IS_RESTORE set to true; otherwise
    // the app's main activity opens.
    AppStateUtil.restoreActivity?.let {
      navigationActivity(it, params = mapOf("IS_RESTORE" to true))
    } ?: navigationActivity((application as CommonAPP).mainActivity)
    finish()
  }

  private fun debugLog() {
    // The file name includes the current time in milliseconds, so each launch writes a separate
    // file.
    XLog.initLogFile(applicationContext, "log_${System.currentTimeMillis()}.txt")
    XLog.d("创建日志文件", LogTag.APP)
    start()
  }

  companion object {
    internal fun configureAgreeDialog(dialog: AlertDialog) {
      (dialog.findViewById<TextView>(android.R.id.message))?.movementMethod = LinkMovementMethod.getInstance()
      dialog.getButton(AlertDialog.BUTTON_POSITIVE)?.setTextColor(Color.parseColor("#1989FF"))
      dialog.getButton(AlertDialog.BUTTON_NEUTRAL)?.setTextColor(Color.BLACK)
    }

    internal fun handleAgreeChoice(activity: SplashActivity, agree: Boolean) {
      if (agree) {
        // Acceptance is saved asynchronously, then follows the same path as the already-agreed
        // branch in bindView. Declining closes the activity.
        SharePreferenceUtil.putAsync("IS_AGREE", true)
        (activity.application as CommonAPP).initAgreeLater(activity.loginViewModel.isForceHideRegister())
        if (activity.isDebugLog) activity.debugLog() else activity.start()
      } else {
        activity.finish()
      }
    }

    internal fun handleLoginState(activity: SplashActivity, result: XResult<*>) {
      when (result) {
        is XResult.FAIL -> activity.jumpLogin()
        is XResult.SUCCESS -> {
          // Checks run in priority order: face first, then the stored finger flag, then any
          // non-empty gesture index. If none applies, login succeeds without an extra check.
          val gestureIndex = activity.readPreference("GESTURE_INDEX")
          if (activity.canUseFaceLogin()) {
            activity.certificationHelper.faceAuthenticate(CertificationHelper.FaceAuthMode.LOGIN) // 人脸优先
          } else if (activity.readPreference("IS_FINGER").toBooleanStrictOrNull() ?: false) {
            activity.certificationHelper.fingerAuthenticate() // 指纹
          } else if (gestureIndex.isNotEmpty()) {
            activity.certificationHelper.gestureAuthenticate() // 手势
          } else {
            activity.successLogin()
          }
        }
      }
    }
  }

  private fun jumpLogin() {
    // Clears the user session through exitUser before closing the splash.
    exitUser(this, null)
    finish()
  }

  private fun start() {
    lifecycleScope.launch {
      // Waits 800 ms before any check runs.
      delay(800)
      // Tablets get an alert that exits the app when dismissed, and no login checks run for them.
      if (DeviceUtil.systemDeviceType == DeviceUtil.DeviceType.PAD) {
        with(ToastManager) {
          this@SplashActivity.showSimpleAlertToast("当前设备为pad设备，请替换为手机设备") {
            this@SplashActivity.exitApp()
          }
        }
        return@launch
      }
      // checkIfNeedLogin runs only through the callback of the safety check.
      SafeCheckHelper.checkTask(this@SplashActivity) {
        checkIfNeedLogin()
      }
    }
  }

  private fun showAgreeDialog() {
    // The message is privacy_1, then a clickable span built from privacy_7 and privacy_6, then
    // privacy_2.
    val builder = SpannableStringBuilder()

    builder.append(getString(R.string.privacy_1))
    builder.append(getClickSpanString(TranslateUtil.translate(getString(R.string.privacy_7)), getString(R.string.privacy_6)))
    builder.append(getString(R.string.privacy_2))

    with(ToastManager) {
      // Passes the title, the message and two button labels. The first lambda styles the dialog
      // once it is built, and the second receives the user's choice.
      this@SplashActivity.showSimpleAlertToast(
        getString(R.string.privacy_3),
        builder,
        getString(R.string.privacy_4),
        getString(R.string.privacy_5),
        { configureAgreeDialog(this) },
        { agree -> handleAgreeChoice(this@SplashActivity, agree) }
      )
    }

  }
}
