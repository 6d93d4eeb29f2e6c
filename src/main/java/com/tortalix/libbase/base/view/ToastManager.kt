/*
 * Shows messages to the user from activities and fragments, using a shared popup, alert dialogs
 * and toasts. initApp must run before pop is first used, because building the popup reads the
 * Application stored there. The dialog helpers wrap their arguments in a Runnable and post it
 * through runOnUiThread; its run builds the dialog and translates titles and button texts through
 * TranslateUtil. The fragment overloads forward to the host BaseActivity, and the @JvmName
 * functions offer the same calls as plain functions that take the activity or fragment as an
 * argument.
 */
package com.tortalix.libbase.base.view

import android.app.AlertDialog
import android.app.Application
import android.text.SpannableStringBuilder
import android.view.Gravity
import android.view.WindowManager
import android.widget.PopupWindow
import android.widget.Toast
import com.tortalix.libbase.R
import com.tortalix.libbase.base.BaseActivity
import com.tortalix.libbase.base.BaseFragment
import com.tortalix.libbase.base.lanuage.CustomTextView
import com.tortalix.libbase.base.lanuage.TranslateUtil
import com.tortalix.libbase.base.util.getDrawableWH
import com.tortalix.libbase.base.util.getXColor
import kotlinx.coroutines.delay

object ToastManager {
    /**
     * Created on first access, so initApp must have set context by then; otherwise the lateinit
     * read throws.
     */
    internal val pop by lazy {
        getPopWindow()
    }
    private lateinit var context: Application

    fun initApp(application: Application) {
        context = application
    }

    /**
     * No background of its own, so only the card drawable behind the 30 px padded white text is
     * visible.
     */
    private fun getPopWindow(): PopupWindow = PopupWindow(context).apply {
        setBackgroundDrawable(null)
        contentView = CustomTextView(context).apply {
            background = context.getDrawableWH(R.drawable.card_black_bg)
            setPadding(30, 30, 30, 30)
            setTextColor(context.getXColor(R.color.white))
        }
    }


    /**
     * Waits one second and then dismisses the shared popup; if pop was never used, this first
     * access creates it.
     */
    suspend fun showAnchorWindow() {
        delay(1000)
        pop.dismiss()
    }


    fun BaseActivity<*>.showPermissionTip(
        title: String,
        message: String,
        showInterceptor: AlertDialog.() -> Unit
    ) {
        // Activity.runOnUiThread runs the task at once when already on the UI thread, and
        // otherwise posts it to that thread.
        runOnUiThread(
            DeferredActionTask(
                this@showPermissionTip, title, message, showInterceptor
            )
        )
    }

    private class DeferredActionTask(
        val activity: BaseActivity<*>,
        val title: String,
        val message: String,
        val showInterceptor: AlertDialog.() -> Unit
    ) : Runnable {
        override fun run() {
            activity.showPermissionTipDialog(showInterceptor, title, message)
        }
    }

    private fun BaseActivity<*>.showPermissionTipDialog(
        showInterceptor: AlertDialog.() -> Unit,
        title: String,
        message: String
    ) {
        // A null translation becomes an empty title or message.
        val builder = AlertDialog.Builder(this).apply {
            with(TranslateUtil) {
                setTitle(title.translate() ?: "")
                setMessage(message.translate() ?: "")
            }
        }
        // showInterceptor runs on the created dialog before the window attributes below are
        // changed.
        val dialog = builder.create().apply {
            showInterceptor()
        }
        // Makes the dialog window full width, pins it to the top of the screen and removes the
        // vertical margin.
        dialog.window?.let {
            it.attributes = dialog.window?.attributes?.apply {
                width = WindowManager.LayoutParams.MATCH_PARENT
                gravity = Gravity.TOP
                verticalMargin = 0f
            }
        }
    }


    /**
     * title:标题 会自动翻译
     * message:消息内容 不翻译
     * buttonText:按钮上文字 会自动翻译
     * cancelText:按钮上文字 会自动翻译
     * buildDialog:可以追加操作，修改消息 状态可以在操作之后继续添加动作
     * positiveCallBack:用户点击按钮回调
     * */
    fun BaseActivity<*>.showSimpleAlertToast(
        title: String,
        message: SpannableStringBuilder = SpannableStringBuilder(),
        buttonText: String = "是",
        cancelText: String = "",
        buildDialog: (AlertDialog.() -> Unit)? = null,//可以追加操作，修改消息 状态可以在操作之后继续添加动作
        positiveCallBack: (Boolean) -> Unit = {},
    ) {
        runOnUiThread(
            SimpleAlertToastTask(
                this@showSimpleAlertToast,
                title,
                message,
                buttonText,
                cancelText,
                buildDialog,
                positiveCallBack,
            )
        )
    }

    private class SimpleAlertToastTask(
        val activity: BaseActivity<*>,
        val title: String,
        val message: SpannableStringBuilder,
        val buttonText: String,
        val cancelText: String,
        val buildDialog: (AlertDialog.() -> Unit)?,//可以追加操作，修改消息 状态可以在操作之后继续添加动作
        val callBack: (Boolean) -> Unit,
    ) : Runnable {
        override fun run() {
            showSimpleAlertDialog(
                title,
                buttonText,
                cancelText,
                activity,
                buildDialog,
                message,
                callBack
            )
        }
    }

    private fun showSimpleAlertDialog(
        title: String,
        buttonText: String,
        cancelText: String,
        activity: BaseActivity<*>,
        buildDialog: (AlertDialog.() -> Unit)?,//可以追加操作，修改消息 状态可以在操作之后继续添加动作
        message: SpannableStringBuilder,
        callBack: (Boolean) -> Unit
    ) {
        // Title and button texts are translated, but the message is shown as given, spans
        // included.
        val ntTitle = with(TranslateUtil) { title.translate() }
        val ntButtonText = with(TranslateUtil) { buttonText.translate() }
        val ntCancelText = with(TranslateUtil) { cancelText.translate() }
        // Not cancelable, so back and outside taps do nothing; only the buttons close the dialog
        // and report through callBack.
        val builder = AlertDialog.Builder(activity).setCancelable(false)
        builder.setPositiveButton(ntButtonText) { dialog, _ ->
            dialog.dismiss()
            callBack(true)
        }
        // The neutral button is added only when the translated cancel text is non-empty, so the
        // default "" gives a single-button dialog.
        if (ntCancelText.isNotEmpty()) {
            builder.setNeutralButton(ntCancelText) { dialog, _ ->
                dialog.dismiss()
                callBack(false)
            }
        }
        builder.setTitle(ntTitle)
        builder.setMessage(message)
        val dialog = builder.create()
        dialog.show()
        // AlertDialog creates its buttons only during show, so this lookup must come after it; it
        // sets the text again and colours it red.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE)?.let {
            it.text = ntButtonText
            it.setTextColor(activity.getColor(android.R.color.holo_red_light))
        }
        // Runs after show, so buildDialog can change the dialog while it is on screen.
        buildDialog?.invoke(dialog)
    }

    fun BaseActivity<*>.showToast(
        msg: String, type: ToastType = ToastType.FAIL,
        isSystem: Boolean = false, dismiss: (() -> Unit)? = null
    ) {
        // The system toast path returns early and never invokes dismiss.
        if (isSystem) {
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show()
            return
        }

        showLoadingView(msg, true, type, dismiss = dismiss)
    }

    fun BaseFragment<*>.showToast(
        msg: String,
        type: ToastType,
        dismiss: (() -> Unit)?
    ) {
        // When the fragment is not attached to a BaseActivity, nothing is shown.
        if (activity is BaseActivity<*>) {
            (activity as BaseActivity<*>).showToast(msg, type, false, dismiss)
        }
    }
    fun BaseFragment<*>.showToast(
        msg: String,
        type: ToastType = ToastType.FAIL,
    ) {
        if (activity is BaseActivity<*>) {
            (activity as BaseActivity<*>).showToast(msg, type)
        }
    }

    // 函数形式的调用
    @JvmName("showToastOf")
    fun showToast(activity: BaseActivity<*>, msg: String, type: ToastType = ToastType.FAIL, isSystem: Boolean = false, dismiss: (() -> Unit)? = null) =
        activity.showToast(msg, type, isSystem, dismiss)

    @JvmName("showToastOf")
    fun showToast(fragment: BaseFragment<*>, msg: String, type: ToastType = ToastType.FAIL, dismiss: (() -> Unit)? = null) =
        fragment.showToast(msg, type, dismiss)

    /**
     * Null arguments get the same defaults as the extension: empty message, "是" button, no cancel
     * button and a no-op callback.
     */
    @JvmName("showSimpleAlertToastOf")
    fun showSimpleAlertToast(
        activity: BaseActivity<*>, title: String, message: SpannableStringBuilder? = null, buttonText: String? = null, cancelText: String? = null,
        buildDialog: (AlertDialog.() -> Unit)? = null, positiveCallBack: ((Boolean) -> Unit)? = null,
    ) = activity.showSimpleAlertToast(title, message ?: SpannableStringBuilder(), buttonText ?: "是", cancelText ?: "", buildDialog, positiveCallBack ?: {})

    enum class ToastType {
        FAIL, SUCCESS, WARN
    }
}
