/*
 * Base class for dialog fragments whose content comes from a view binding. It inflates with
 * FontScaleManager's font scale and sizes the dialog from overridable width, height and gravity
 * hooks. The binding is built in onCreateView; sizing runs in onViewCreated before the subclass's
 * onInitView and onInitData, and again on every configuration change. Theme is chosen in onCreate.
 * Window animations are switched off whenever the activity or fragment pauses and set again 300 ms
 * after each start. dismiss tolerates saved state.
 */
package com.tortalix.libbase.base

import android.app.Dialog
import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.FrameLayout

import androidx.annotation.FloatRange
import androidx.annotation.StyleRes
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.viewbinding.ViewBinding

import com.tortalix.libbase.R
import com.tortalix.libbase.base.util.FontScaleManager
import com.tortalix.libbase.base.util.ViewBindingUtil

abstract class BaseDialogFragment<VB : ViewBinding?> : AppCompatDialogFragment() {

    /**
     * Set in onCreateView and cleared in onDestroy.
     */
    private var viewBinding: VB? = null

    abstract fun onInitView()

    abstract fun onInitData()

    /**
     * Fraction of screen width. setContentViewScale treats 1 or more as full width and 0 or less
     * as wrap content.
     */
    @FloatRange
    open fun setWidthScale(): Float {
        return 0.8f
    }

    /**
     * The default of 0 makes the height wrap its content.
     */
    @FloatRange
    open fun setHeightScale(): Float {
        return 0.0f
    }

    @StyleRes
    open fun setDialogAnim(): Int {
        // Applied to the window in onStart. 0 is passed through unchanged.
        return 0
    }

    /**
     * 0 makes onCreate use the library's default_dialog_theme instead.
     */
    @StyleRes
    open fun setDialogTheme(): Int {
        return 0
    }

    open fun setGravity(): Int {
        return Gravity.CENTER
    }

    override fun onAttach(context: Context) {
        // Attaches with the context from FontScaleManager.
        super.onAttach(FontScaleManager.createConfigContext(context))
    }

    override fun onGetLayoutInflater(savedInstanceState: Bundle?): LayoutInflater {
        // Views are inflated with the font configuration from FontScaleManager, keeping the
        // dialog's context and theme.
        val inflater = super.onGetLayoutInflater(savedInstanceState)
        val fontScale = FontScaleManager.getFontScale()
        // A scale of 0 means no font override, so the inflater is returned unchanged.
        if (fontScale == 0f) return inflater
        return inflater.cloneInContext(object : ContextThemeWrapper(inflater.context, 0) {
            // The theme stays the copy of the dialog's theme made from the base context.
            override fun onApplyThemeResource(theme: Resources.Theme?, resid: Int, first: Boolean) = Unit
        }.apply { applyOverrideConfiguration(Configuration().apply { this.fontScale = fontScale }) })
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // ViewBindingUtil creates the binding from this subclass's class. If it yields null, a
        // RuntimeException is thrown, so a subclass needs a usable binding type.
        viewBinding = ViewBindingUtil.create(javaClass, inflater, container, false) as VB?
        if (viewBinding == null) throw RuntimeException("(" + javaClass.simpleName + ".java:0)没有布局文件，用 viewBinding 填充布局文件")
        return viewBinding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Sizing runs before onInitView, so subclasses start with the final layout params.
        // onInitData always follows onInitView.
        setContentViewScale()
        onInitView()
        onInitData()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Recomputes the size so rotation or window changes use the new screen dimensions.
        setContentViewScale()
    }

    private fun setContentViewScale() {
        val dialog = dialog
        // Nothing can be sized before both the dialog and the content view exist.
        if (dialog == null || view == null) return
        val window = dialog.window

        if (window != null) {
            window.setGravity(setGravity())
        }

        // 计算尺寸
        val screenWidth: Int
        val screenHeight: Int
        // From Android R the dialog window's current bounds are used, and they fall back to 0 by 0
        // if unavailable. Older versions read the activity's default display metrics, which stay 0
        // without an activity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val bounds = dialog.window?.windowManager?.currentWindowMetrics?.bounds
            if (bounds != null) {
                screenWidth = bounds.right
                screenHeight = bounds.bottom
            } else {
                screenWidth = 0
                screenHeight = 0
            }
        } else {
            val metrics = DisplayMetrics()
            //noinspection deprecation
            activity?.windowManager?.defaultDisplay?.getMetrics(metrics)
            screenWidth = metrics.widthPixels
            screenHeight = metrics.heightPixels
        }

        // Width of 1 or more takes the full screen width in pixels, 0 or less wraps content, and
        // anything else is a fraction. For example, 0.8 on a 1080-pixel screen gives 864. Height
        // of 1 or more becomes MATCH_PARENT rather than a pixel value.
        val width = setWidthScale()
        val height = setHeightScale()

        //用计算好的宽度应用到LayoutParams上
        val layoutParams = FrameLayout.LayoutParams(
            if (width >= 1.0f) screenWidth
            else if (width <= 0.0f) ViewGroup.LayoutParams.WRAP_CONTENT
            else (screenWidth * width).toInt(),

            if (height >= 1.0f) ViewGroup.LayoutParams.MATCH_PARENT
            else if (height <= 0.0f) ViewGroup.LayoutParams.WRAP_CONTENT
            else (screenHeight * height).toInt()
        )

        //再将LayoutParams应用到ContentView上  => 这一步很重要
        requireView().layoutParams = layoutParams
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A theme of 0 from the hook means the library default is used.
        if (setDialogTheme() == 0) {
            setStyle(STYLE_NORMAL, R.style.default_dialog_theme)
        } else {
            setStyle(STYLE_NORMAL, setDialogTheme())
        }


        // 定义Dialog的生命周期管理接口
        val observer = LifecycleEventObserver { _: LifecycleOwner, event: Lifecycle.Event ->
            if (event == Lifecycle.Event.ON_PAUSE) {
                // 暂停时取消弹窗动画
                val dialog: Dialog? = getDialog()
                // A pause of either lifecycle switches a showing dialog to DialogNoAnim, so no
                // window animation plays while paused.
                if (dialog != null && dialog.isShowing()) {
                    val window: Window = dialog.getWindow()!!
                    window.setWindowAnimations(R.style.DialogNoAnim)
                }
            }
        }
        // 同时监听Activity和当前Fragment的生命周期
        getActivity()?.getLifecycle()?.addObserver(observer)
        // The same observer is added to the activity and to this fragment. If there is no activity
        // yet, only the fragment's lifecycle is observed.
        getLifecycle().addObserver(observer)
    }

    override fun onStart() {
        super.onStart()

        // 延迟设置弹窗动画
        val dialog: Dialog? = getDialog()
        if (dialog != null) {
            // The subclass animation is set 300 ms after start, once the dialog is on screen. The
            // isAdded check covers removal in the meantime, and nothing is posted when there is no
            // view.
            getView()?.postDelayed(Runnable {
                if (isAdded() && dialog?.getWindow() != null) {
                    val window: Window = dialog.getWindow()!!
                    window.setWindowAnimations(setDialogAnim())
                }
            }, 300)
        }
    }

    override fun dismiss() {
        // Nothing happens when the fragment has no manager. dismissAllowingStateLoss avoids the
        // IllegalStateException that dismiss throws once state has been saved.
        if (fragmentManager != null) {
            //使用 super.dismissAllowingStateLoss() 代替 super.dismiss()
            super.dismissAllowingStateLoss()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the binding reference when the fragment is destroyed.
        viewBinding = null
    }
}
