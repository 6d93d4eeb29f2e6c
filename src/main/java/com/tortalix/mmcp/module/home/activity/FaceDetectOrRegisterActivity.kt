/*
 * Runs a face screen in one of two modes, chosen by the launching intent: registration, where the
 * user presses a capture button, and login, where capture happens automatically. A
 * CameraFaceDetectionManager reports face status and captured photos back through this activity's
 * callback methods. The activity passes each photo to FaceViewModel's register or login call and
 * reacts by collecting the view model's two state flows. In login mode, failed attempts are
 * retried a limited number of times before switching to another login method. loginHandled records
 * whether login ended through success or a switch; without it, onDestroy logs the user out.
 */
package com.tortalix.mmcp.module.home.activity

import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.tortalix.libbase.base.BaseActivity
import com.tortalix.libbase.base.util.EncryptUtil
import com.tortalix.libbase.base.util.SharePreferenceUtil
import com.tortalix.libbase.base.util.dpToPx
import com.tortalix.libbase.base.util.getDrawableWH
import com.tortalix.libbase.base.util.getStringOrNull
import com.tortalix.libbase.base.util.nullTOEmpty
import com.tortalix.libbase.base.util.toJsonObject
import com.tortalix.libbase.base.view.ToastManager
import com.tortalix.libjsbridge.activity.facedetect.CameraFaceDetectionManager
import com.tortalix.libjsbridge.activity.facedetect.FaceDetectionResult
import com.tortalix.libjsbridge.util.checkCameraPermission
import com.tortalix.libmmcpcommon.model.CommonViewModel
import com.tortalix.libmmcpcommon.utils.buildSelectDialog
import com.tortalix.libmmcpcommon.utils.exitUser
import com.tortalix.mmcp.R
import com.tortalix.mmcp.databinding.ActivityFaceRegisterBinding
import com.tortalix.mmcp.module.login.model.FaceViewModel
import com.tortalix.mmcp.util.initView
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.time.Duration.Companion.milliseconds
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 *  @PackageName: com.tortalix.mmcp.module.home.activity
 */
class FaceDetectOrRegisterActivity : BaseActivity<ActivityFaceRegisterBinding>(),
    CameraFaceDetectionManager.Callback {

    // ========== ViewModel 和状态 ==========
    private val commonViewModel: CommonViewModel by viewModel()
    private val faceViewModel: FaceViewModel by viewModel()
    /**
     * bindView overwrites this default before any other use.
     */
    private var isRegister = true

    // ========== 相机管理器 ==========
    lateinit var cameraManager: CameraFaceDetectionManager

    // ========== 登录尝试次数 ==========
    @Volatile
    var loginCount = 0

    /**
     * Set only on login success and in jumpOtherLogin, just before the activity finishes or exits;
     * onDestroy reads it only in login mode.
     */
    private var loginHandled = false

    // ========== 登录方式列表（延迟初始化）==========
    private val loginTypeList: ArrayList<String> by lazy {
        // 读取偏好设置，设置了随机密钥时先解密
        fun readPreference(key: String): String {
            // A missing key yields the empty default. When a random key is set, the stored value
            // is decrypted before any check is made on it.
            var value = SharePreferenceUtil.preferences.getString(key, "").nullTOEmpty()
            if (SharePreferenceUtil.randomKey.isNotEmpty()) {
                value = EncryptUtil.decryptStringAES(value, SharePreferenceUtil.randomKey).nullTOEmpty()
            }
            return value
        }

        // The two base options are always present, and gesture and fingerprint are inserted at the
        // front. Fingerprint is inserted last, so with both enabled the list is [指纹登录, 手势登录,
        // 账号密码登录, 切换账号]. retryLogin falls back to index 0, so fingerprint is preferred, then
        // gesture, then the account-password option.
        val list = arrayListOf("账号密码登录","切换账号")
        if (readPreference("GESTURE_INDEX").isNotEmpty()) {
            list.add(0, "手势登录")
        }
        // toBooleanStrictOrNull accepts only the exact text "true", so "TRUE" or any other value
        // leaves fingerprint out.
        if (readPreference("IS_FINGER").toBooleanStrictOrNull() == true) {
            list.add(0, "指纹登录")
        }
        list
    }

    // ========== UI 组件 ==========
    private val textview: TextView by lazy {
        // Status banner that shows face messages. startCamera adds it at the top of the camera
        // container, and onFaceStatusChanged changes its text and visibility.
        TextView(this).apply {
            setTextColor(Color.WHITE)
            gravity = Gravity.CENTER
            setBackgroundColor(Color.parseColor("#4fff0000"))
        }
    }

    // ========== 检测模式 ==========
    override var detectMode = 1

    override val maxFaceCount = 1

    override val minFaceCount = 1

    /**
     * Registration waits for the manual capture button; login lets the manager capture as soon as
     * a valid face is seen.
     */
    override val isAutoCapture: Boolean get() = !isRegister

    override fun bindView() {
        // Registration mode is used when the "args" extra is true, or when there is no intent at
        // all (null != false). A missing extra selects login mode.
        isRegister = intent?.getBooleanExtra("args", false) != false
        vBinding.switchLogin.visibility = if (isRegister) View.GONE else View.VISIBLE
        vBinding.btnCapture.visibility = if(isRegister)View.VISIBLE else View.GONE
        vBinding.customBar.visibility = if(isRegister)View.VISIBLE else View.GONE
        vBinding.headerLayout.root.visibility = if(isRegister)View.GONE else View.VISIBLE
        if (!isRegister) {
            vBinding.headerLayout.initView(commonViewModel)
            vBinding.switchLogin.setOnClickListener {
                // The selected position indexes the same list shown in the dialog, so the chosen
                // name is passed straight to jumpOtherLogin.
                buildSelectDialog("切换登录方式", loginTypeList, cancelClick = {}, positionClick = {
                    jumpOtherLogin(loginTypeList[it])
                })
            }
        }


        // The result comes back through onCaptureSuccess, which starts registration, or
        // onCaptureFailed, which posts a failure to end the loading state.
        vBinding.btnCapture.setOnClickListener {
            // 开始 Loading 并拍照（拍照成功后调用注册）
           faceViewModel.faceRegisterState.startLoading()
            cameraManager.capturePhoto()
        }

        vBinding.tip1.setCompoundDrawables(
            null,
            getDrawableWH(R.drawable.light_face, dpToPx(10), dpToPx(10)),
            null,
            null
        )
        vBinding.tip2.setCompoundDrawables(
            null,
            getDrawableWH(R.drawable.pick_face, dpToPx(10), dpToPx(10)),
            null,
            null
        )
        vBinding.tip3.setCompoundDrawables(
            null,
            getDrawableWH(R.drawable.front_face, dpToPx(10), dpToPx(10)),
            null,
            null
        )

        // 初始化相机管理器
        initCameraManager()

        // 启动相机
        startCamera()
    }

    override fun observer() {
        // 监听登录结果
        faceViewModel.faceLoginState.xCollect {
            it.onSuccess {
                // String.toBoolean is true only for "true", ignoring case; any other payload
                // counts as a failed match and goes to retryLogin.
                if (it.toBoolean()) {
                    // Marked as handled before finish() so that onDestroy does not log the user
                    // out after a successful login.
                    loginCount++
                    loginHandled = true
                    postAppEvent("FACE_LOGIN_SUCCESS", true)
                    finish()
                } else {
                    retryLogin()
                }
            }.onFail {
                retryLogin()
            }
        }

        // 监听注册结果
        faceViewModel.faceRegisterState.xCollect {
            it.onLoading {
                autoLoading("注册中...", it)
            }.onSuccess {
                // Registration counts as successful only when the response JSON has a non-empty
                // userFaceId; otherwise only a toast is shown and the screen stays as it is.
                val userFaceId = getStringOrNull(toJsonObject(it), "userFaceId")
                if (userFaceId.isNullOrEmpty()) {
                    with(ToastManager) {
                        this@FaceDetectOrRegisterActivity.showToast("注册失败")
                    }
                } else {
                    // The face id and the face-login flag are saved synchronously before the
                    // success view is shown.
                    SharePreferenceUtil.putSync("USER_FACE_ID", userFaceId)
                    SharePreferenceUtil.putSync("IS_FACE_LOGIN", true)
                    postAppEvent("IS_FACE_LOGIN")
                    // Stops the camera so no further detection callbacks change the banner or
                    // button after success.
                    cameraManager.stopCamera()
                    showSuccessRegister()
                }
            }.onFail {
                with(ToastManager) {
                    this@FaceDetectOrRegisterActivity.showToast(it.msg.ifEmpty { "注册失败" })
                }
            }
        }
    }

    // ========== 拍照回调 ==========

    override fun onCaptureSuccess(base64: String?, faceCount: Int) {
        if (isRegister) {
            // 注册模式：调用注册接口
            faceViewModel.registerFace(base64.orEmpty())
        } else {
            // 登录模式：调用登录接口
            faceViewModel.faceLogin(base64.orEmpty())
        }
    }

    override fun onCaptureFailed(errorMessage: String) {
        // 通知 ViewModel 停止 Loading
        if (isRegister) {
            // Posting a failure ends the loading that the capture button started and shows the
            // error toast through the register observer.
            faceViewModel.faceRegisterState.postFail(errorMessage)
        } else {
            retryLogin()
        }
    }

    /**
     * Status codes: 0 means no face, 1 means valid, 2 means more than one face, and 3 means no
     * camera permission, which startCamera also raises itself. The capture button is enabled only
     * for 1.
     */
    override fun onFaceStatusChanged(status: Int, result: FaceDetectionResult?) {
        when (status) {
            // 没有人脸
            0 -> {
                textview.text = "没有检测到人脸"
                textview.visibility = View.VISIBLE
                vBinding.btnCapture.isEnabled = false
            }
            // 人脸验证通过
            1 -> {
                textview.visibility = View.GONE
                vBinding.btnCapture.isEnabled = true
            }
            // 不是一个人
            2 -> {
                textview.text = "请确保只有一张人脸"
                textview.visibility = View.VISIBLE
                vBinding.btnCapture.isEnabled = false
            }
            // 无相机权限
            3 -> {
                textview.text = "无相机权限"
                textview.visibility = View.VISIBLE
                vBinding.btnCapture.isEnabled = false
            }
        }
    }

    // ========== 私有方法 ==========

    /**
     * 初始化相机管理器
     */
    private fun initCameraManager() {
        cameraManager = CameraFaceDetectionManager(
            context = this,
            lifecycleOwner = this,
            callback = this
        )
        cameraManager.initialize()
    }

    /**
     * 启动相机
     */
    private fun startCamera() {
        vBinding.cameraContainer.addView(
            textview,
            FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                dpToPx(45),
                Gravity.TOP
            )
        )

        // The preview is attached only after permission is granted; if it is denied, the status 3
        // banner is shown and capture stays disabled.
        checkCameraPermission(this) { isGranted ->
            if (isGranted) {
                cameraManager.attachToContainer(vBinding.cameraContainer)
            } else {
                onFaceStatusChanged(3, null)
            }
        }
    }

    /**
     * 重试登录（人脸登录失败时）
     */
    fun retryLogin() {
        // loginCount starts at 0. The first three failures raise it to 1, 2 and 3, and each
        // schedules another scan. The fourth failure sees 3, which fails the check, so it switches
        // method.
        if (loginCount < 3) {
            loginCount++
            // 延迟 1 秒后重置状态，允许再次检测
            lifecycleScope.launch {
                // Launched in lifecycleScope, so the delayed reset is cancelled if the activity is
                // destroyed during the wait.
                delay(1000.milliseconds)
                cameraManager.resetCaptureState()
            }
        } else {
            // 达到最大尝试次数，切换到列表中的第一种登录方式
            jumpOtherLogin(loginTypeList[0])
        }
    }


    /**
     * 显示注册成功界面
     */
    fun showSuccessRegister() {
        // Hides the registration UI and capture button and shows the success view. The result lets
        // the calling screen know registration succeeded.
        vBinding.registerGroup.visibility = View.GONE
        vBinding.successGroup.visibility = View.VISIBLE
        vBinding.btnCapture.visibility = View.GONE
        // 设置返回结果，通知前序页面注册成功
        setResult(RESULT_OK)
    }

    /**
     * 跳转其他登录方式
     */
    private fun jumpOtherLogin(loginName: String) {
        // Marked so that onDestroy treats a switch to another login method as handled and does not
        // log the user out.
        loginCount++
        loginHandled = true
        // Only gesture and fingerprint finish with an app event; any other name, including
        // account-password and switch-account, goes to exitUser.
        when (loginName) {
            "手势登录" -> {
                postAppEvent("SWITCH_GESTURE_LOGIN")
                finish()
            }
            "指纹登录" -> {
                postAppEvent("SWITCH_FINGER_LOGIN")
                finish()
            }
            else -> {
                exitUser(this)
            }
        }
    }

    // ========== 生命周期 ==========

    override fun onDestroy() {
        // cameraManager is lateinit and assigned in bindView, so this guard covers destruction
        // before it was created.
        if (::cameraManager.isInitialized) {
            cameraManager.release()
        }
        super.onDestroy()
        // loginHandled is the handled-exit flag. Login success and every switch set it, so leaving
        // login mode before either of these (for example by going back) logs the user out.
        if (!isRegister && !loginHandled) {
            exitUser(this)
        }
    }

    companion object
}
