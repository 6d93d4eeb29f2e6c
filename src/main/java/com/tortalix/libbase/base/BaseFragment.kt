/*
 * Builds fragments from a ViewBinding, wraps the binding root in a full-size FrameLayout and runs
 * the setup hooks in a fixed order. onCreateView creates the binding, applies window inset padding
 * once the root has a window, then calls init, bindView, observer, initEvent and padCompatible. On
 * PAD devices, a back callback created once per fragment sends back presses to onPadBack, which
 * works from the outermost parent fragment. Calls to IBaseUI go to the delegate passed to the
 * constructor, and most IBase members are forwarded to the interface defaults. The binding stays
 * in fBinding until onDestroy sets it to null and calls clear.
 */
package com.tortalix.libbase.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.FrameLayout
import androidx.activity.OnBackPressedCallback
import androidx.annotation.CallSuper
import androidx.annotation.ColorInt
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentFactory
import androidx.fragment.app.FragmentManager
import androidx.viewbinding.ViewBinding
import com.tortalix.libbase.base.po.IBase
import com.tortalix.libbase.base.po.IBaseUI
import com.tortalix.libbase.base.state.UiState
import com.tortalix.libbase.base.util.AppStateUtil
import com.tortalix.libbase.base.util.DeviceUtil
import kotlinx.coroutines.Job

abstract class BaseFragment<VB : ViewBinding>(private val defaultBaseUI: IBaseUI = DefaultBaseUI()) : Fragment(), IBase<VB>, IBaseUI by defaultBaseUI {
    /**
     * Holds the binding. It is null before onCreateView and after onDestroy, and vBinding fills it
     * again if it is read while null.
     */
    private var fBinding: VB? = null

    @CallSuper
    open fun isPadCompatible() = true

    final override fun hasNavigationBar(): Boolean {
        return false
    }

    final override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // If the host is a BaseActivity whose app state is not normal, an empty View is returned
        // and no binding or setup hook runs.
        if (requireActivity() is BaseActivity<*> && !AppStateUtil.isStateNormal(requireActivity()))
            return View(context)

        fBinding = initBinding(inflater)
        // The container fills its parent.
        return FrameLayout(inflater.context).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            addView(vBinding.root)
            // Insets need the root to have a window. If the root is not attached yet, a listener
            // applies them on the first attach and then removes itself.
            activity?.also { activity ->
                vBinding.root.also { root ->
                    if (root.isAttachedToWindow)
                        setInsertPadding(activity.window)
                    else
                        root.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                            override fun onViewAttachedToWindow(v: View) {
                                root.removeOnAttachStateChangeListener(this)
                                setInsertPadding(activity.window)
                            }

                            override fun onViewDetachedFromWindow(v: View) {}
                        })
                }
            }
            // The hooks run inside apply, after the binding root has been added to the container
            // and before the container is returned to the framework.
            init(this@BaseFragment)
            bindView()
            observer()
            initEvent()
            padCompatible()
        }
    }


    private fun padCompatible() {
        if (isPadCompatible() && DeviceUtil.getDeviceType() == DeviceUtil.DeviceType.PAD)
            // The callback is tied to viewLifecycleOwner, so it is removed when the view is
            // destroyed. The same lazy callback is added again each time the view is recreated.
            activity?.onBackPressedDispatcher?.addCallback(viewLifecycleOwner, callback)
    }

    /**
     * Created once per fragment instance and reused across view recreations.
     */
    private val callback: OnBackPressedCallback by lazy { createCallback(this) }

    // Pops the root fragment's child back stack, or finishes the activity when it holds no fragments
    // or no back stack entries.
    open fun onPadBack() {
        var findFragment: Fragment? = this
        // Follows parentFragment until it is null. findFragment ends as the outermost fragment and
        // is never null, because it starts as this.
        do {
            findFragment = findFragment?.parentFragment ?: break
        } while (true)
        var fm: FragmentManager? = null
        findFragment?.also {
            fm = it.childFragmentManager
            // For example, a root fragment with two child fragments and zero back stack entries
            // finishes the activity instead of popping.
            if (fm?.fragments?.isEmpty() == true || fm?.backStackEntryCount == 0) {
                it.activity?.finish()
                return
            }
            fm?.popBackStack()
            return
        }
        fm.takeIf { findFragment != null }?.also { findFragment!!.activity?.finish() }
    }

    companion object {
        private fun createCallback(fragment: BaseFragment<*>) = object : OnBackPressedCallback(true) {
            // The callback is constructed enabled and nothing shown disables it, so every back
            // press reaches onPadBack while the callback is registered.
            override fun handleOnBackPressed() = if (isEnabled) fragment.onPadBack() else Unit
        }
    }

    /**
     * Reads the Serializable argument stored under the key params. The result is null when there
     * are no arguments or the value is not a HashMap.
     */
    val mapParams: HashMap<String, Any>? get() = arguments?.getSerializable("params") as? HashMap<String, Any>

    override fun <VB> initBinding(inflater: LayoutInflater) = super.initBinding<VB>(inflater)

    override val vBinding: VB
        get() {
            if (fBinding == null) {
                // If the fragment is not added yet, the binding is inflated with the application's
                // LayoutInflater system service instead of the fragment's own inflater.
                fBinding = initBinding(if (isAdded) layoutInflater else DeviceUtil.getApplication().getSystemService(LayoutInflater::class.java)!!)
            }
            return fBinding!!
        }

    open val fragmentFactory: FragmentFactory? get() = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // The factory is set before super.onCreate so that child fragments restored from
        // savedInstanceState are created through it.
        fragmentFactory?.also {
            childFragmentManager.fragmentFactory = it
        }
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        // The binding is released in onDestroy, not onDestroyView, so it outlives the view until
        // the fragment itself is destroyed.
        fBinding = null
        clear()
        super.onDestroy()
    }

    /**
     * Throws IllegalStateException when the fragment is not attached, and ClassCastException when
     * the host activity is not a BaseActivity.
     */
    val baseActivity: BaseActivity<*> get() = requireActivity() as BaseActivity<*>

    override fun hasStatusBar() = super<IBase>.hasStatusBar()

    override fun setInsertPadding(window: Window?) = super<IBase>.setInsertPadding(window)

    override fun postDelayedBase(mView: View?, time: Long, action: Runnable?) = super<IBase>.postDelayedBase(mView, time, action)

    override fun postBase(mView: View?, action: Runnable?) = super<IBase>.postBase(mView, action)

    override fun navigationBarColor(window: Window?, @ColorInt color: Int) = super<IBase>.navigationBarColor(window, color)

    override fun navigationBar(window: Window?, isBlack: Boolean) = super<IBase>.navigationBar(window, isBlack)

    override fun onEvent(tag: String?, content: Any?) = super<IBase>.onEvent(tag, content)

    val fragmentLayoutInflater: LayoutInflater
        get() = layoutInflater

    override fun postAppEvent(tag: String?, content: Any?) = super<IBase>.postAppEvent(tag, content)

    override fun changeStatusFountColor(isBlack: Boolean, pWindow: Window?) = super<IBase>.changeStatusFountColor(isBlack, pWindow)
    override fun <T> xCollect(state: UiState<T>?, showLoading: Boolean, function: suspend (data: UiState.Data<T>) -> Unit) = super<IBase>.xCollect(state, showLoading, function)

    /**
     * Per-fragment state used by the IBase defaults. clear is called on it from onDestroy.
     */
    override val jobs: ArrayList<Job> = arrayListOf()

    override fun clear() = super<IBase>.clear()

    override fun initEvent() = super<IBase>.initEvent()

    override fun observer() = super<IBase>.observer()

    override val statusView get() = super<IBase>.statusView

    override val runAbleViewList: HashMap<View, Runnable> = hashMapOf()
}
