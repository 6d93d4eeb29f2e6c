/*
 * Runs user authentication for a host activity and reports the outcome through an optional
 * callback. Fingerprint is tried first through the system biometric prompt. When the device cannot
 * use it, or the prompt ends with certain error codes, the flow falls back to gesture
 * verification. Face authentication only checks for a front camera before opening the face screen.
 * The gesture password is read from shared preferences and AES-decrypted when a random key is set,
 * and an empty result counts as no gesture password. Within this class, authSuccess is called only
 * when the biometric prompt succeeds; the face and gesture screens are opened without any callback
 * hookup.
 */
package com.tortalix.mmcp.util

import android.content.Context
import android.content.pm.PackageManager

import androidx.annotation.RequiresApi
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat

import com.tortalix.libbase.base.BaseActivity
import com.tortalix.libbase.base.lanuage.TranslateUtil
import com.tortalix.libbase.base.route.navigationActivity
import com.tortalix.libbase.base.util.EncryptUtil
import com.tortalix.libbase.base.util.SharePreferenceUtil
import com.tortalix.libbase.base.util.nullTOEmpty
import com.tortalix.libbase.base.view.ToastManager
import com.tortalix.mmcp.module.home.activity.FaceDetectOrRegisterActivity
import com.tortalix.mmcp.module.home.activity.GestureVerifyActivity

/**
 * The activity supplies the context, the fragment manager and navigation. When
 * authenticateCallback is null, outcomes show up only as toasts or screen changes.
 */
class CertificationHelper(private val activity: BaseActivity<*>, private val authenticateCallback: AuthenticateCallback?) {

    /**
     * Result of checkBiometricSupport. Any code that check does not recognise is also mapped to
     * NO_HARDWARE.
     */
    enum class BiometricStatus {
        SUPPORTED,              // 支持并可用
        NO_HARDWARE,           // 不支持（设备级别）
        HARDWARE_UNAVAILABLE,  // 硬件不可用
        NONE_ENROLLED          // 未录入指纹（系统级别）
    }

    enum class FaceRecognitionStatus {
        SUPPORTED,      // 支持前置摄像头
        NO_CAMERA      // 不支持
    }

    /**
     * The face screen receives this as a boolean that is true only for BIND.
     */
    enum class FaceAuthMode {
        BIND,
        LOGIN
    }

    interface AuthenticateCallback {
        fun authSuccess()
        fun authFail()
    }

    companion object {
        /**
         * 判断设备是否支持生物认证（指纹）
         */
        fun Context.checkBiometricSupport(): BiometricStatus {
            // The value 15 passed here is the same authenticator set the prompt is built with, so
            // the check and the prompt agree on what counts as usable.
            return when (BiometricManager.from(this).canAuthenticate(15)) {
                0 -> BiometricStatus.SUPPORTED
                1 -> BiometricStatus.HARDWARE_UNAVAILABLE
                11 -> BiometricStatus.NONE_ENROLLED
                12 -> BiometricStatus.NO_HARDWARE
                else -> BiometricStatus.NO_HARDWARE
            }
        }

        /**
         * 判断设备是否支持前置摄像头（人脸识别）
         */
        fun Context.checkFaceRecognitionSupport(): FaceRecognitionStatus {
            val packageManager = this.packageManager
            // Only the presence of a front camera is checked, so SUPPORTED says nothing about any
            // face-specific hardware.
            return if (packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {
                FaceRecognitionStatus.SUPPORTED
            } else {
                FaceRecognitionStatus.NO_CAMERA
            }
        }
    }

    /**
     * 人脸识别
     * 设备支持前置摄像头时进入人脸识别页面，否则认证失败
     */
    fun faceAuthenticate(mode: FaceAuthMode = FaceAuthMode.LOGIN) {
        // 检查人脸识别支持
        when (activity.checkFaceRecognitionSupport()) {
            FaceRecognitionStatus.SUPPORTED -> {
                activity.navigationActivity(FaceDetectOrRegisterActivity::class.java, mode == FaceAuthMode.BIND)
            }
            FaceRecognitionStatus.NO_CAMERA -> {
                ToastManager.showToast(activity, "设备不支持前置摄像头")
                // Failure is reported at once, with no fallback to another method.
                authenticateCallback?.authFail()
            }
        }
    }

    /**
     * 生物认证（按优先级降级）
     * 1. 生物认证（指纹）
     * 2. 手势验证
     */
    @RequiresApi
    fun fingerAuthenticate() {
        // 优先级1：检查生物认证（指纹）
        when (activity.checkBiometricSupport()) {
            BiometricStatus.SUPPORTED -> {
                startBiometricAuth()
            }
            // All three unusable statuses show a toast and then fall back to gestureAuthenticate,
            // which itself reports failure when no gesture password is stored.
            BiometricStatus.NO_HARDWARE -> {
                ToastManager.showToast(activity, "设备不支持指纹识别")
                // 降级到手势验证
                gestureAuthenticate()
            }
            BiometricStatus.HARDWARE_UNAVAILABLE -> {
                ToastManager.showToast(activity, "指纹识别硬件不可用")
                // 降级到手势验证
                gestureAuthenticate()
            }
            BiometricStatus.NONE_ENROLLED -> {
                ToastManager.showToast(activity, "请先录入指纹")
                // 降级到手势验证
                gestureAuthenticate()
            }
        }
    }

    /**
     * 启动生物认证
     */
    private fun startBiometricAuth() {
        // The prompt callbacks run on the main thread, so the toasts and navigation below happen
        // on the UI thread.
        val executor = ContextCompat.getMainExecutor(activity)
        val callback = object : BiometricPrompt.AuthenticationCallback() {
            @Override
            override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                when (errorCode) {
                    // Error codes 10 and 13 fall back to gesture verification; every other code
                    // shows the error text and reports failure.
                    10, 13 -> {
                        // 降级到手势验证
                        gestureAuthenticate()
                    }
                    else -> {
                        ToastManager.showToast(activity, TranslateUtil.translate("认证错误: ") + errString)
                        authenticateCallback?.authFail()
                    }
                }
            }

            @Override
            override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                authenticateCallback?.authSuccess()
            }

            @Override
            override fun onAuthenticationFailed() {
                // A single failed match leaves the prompt open for another try; only a toast is
                // shown and no failure is reported.
                ToastManager.showToast(activity, "指纹识别失败，请重试")
            }
        }

        // 读取手势密码，设置了随机密钥时先解密
        var realGIndex = nullTOEmpty(SharePreferenceUtil.preferences.getString("GESTURE_INDEX", ""))
        if (SharePreferenceUtil.randomKey.isNotEmpty()) {
            realGIndex = nullTOEmpty(EncryptUtil.decryptStringAES(realGIndex, SharePreferenceUtil.randomKey))
        }
        // The negative button only changes its label here; pressing it ends the prompt through
        // onAuthenticationError.
        val negativeText = if (realGIndex.isNotEmpty()) "使用手势密码" else "取消"
        val promptInfo = BiometricPrompt.PromptInfo.Builder()
            .setTitle("指纹识别")
            .setNegativeButtonText(negativeText)
            .setAllowedAuthenticators(15)
            .build()
        // 显示指纹认证弹窗
        if (!activity.supportFragmentManager.isStateSaved) {
            // The prompt is shown only while fragment state is not saved. Otherwise the method
            // returns without showing anything or calling the callback.
            BiometricPrompt(activity, executor, callback).authenticate(promptInfo)
        }
    }

    /**
     * 手势验证
     */
    fun gestureAuthenticate() {
        // 读取手势密码，设置了随机密钥时先解密
        var realGIndex = nullTOEmpty(SharePreferenceUtil.preferences.getString("GESTURE_INDEX", ""))
        if (SharePreferenceUtil.randomKey.isNotEmpty()) {
            realGIndex = nullTOEmpty(EncryptUtil.decryptStringAES(realGIndex, SharePreferenceUtil.randomKey))
        }
        // A decrypted value that comes back empty is treated the same as no stored gesture
        // password.
        if (realGIndex.isEmpty()) {
            // 没有设置手势密码
            authenticateCallback?.authFail()
        } else {
            // 启动手势验证界面
            activity.navigationActivity(GestureVerifyActivity::class.java, realGIndex)
        }
    }
}
