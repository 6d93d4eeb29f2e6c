/*
 * Gives Activities and Fragments shared defaults: reflective ViewBinding inflation, system bar
 * padding and colors, tasks posted on Views, an in-app event channel and lifecycle-scoped state
 * collection. Implementers supply vBinding, the task map and the job list; the post helpers and
 * xCollect fill them, and clear() cancels the jobs and removes the posted tasks together.
 * postAppEvent publishes a tag and payload through baseStateEvent, with a weak reference to the
 * sender, and collectAppEvent passes later events from other pages to onEvent.
 */
package com.tortalix.libbase.base.po

import android.view.LayoutInflater
import android.view.View
import android.view.Window
import androidx.annotation.ColorInt
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBinding
import com.tortalix.libbase.base.EventBean
import com.tortalix.libbase.base.Tuple2
import com.tortalix.libbase.base.baseStateEvent
import com.tortalix.libbase.base.state.UiState
import java.lang.ref.WeakReference
import java.lang.reflect.ParameterizedType
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * 页面(Activity/Fragment)的公共能力: 绑定、系统栏、延时任务、事件和状态收集
 */
interface IBase<VB : ViewBinding> {
    val vBinding: VB

    // 延时任务与协程, clear() 时统一取消
    val runAbleViewList: HashMap<View, Runnable>
    val jobs: ArrayList<Job>

    // 顶部状态栏占位 View, 为 null 时由根布局留出状态栏高度
    val statusView: View? get() = null

    /**
     * 以实现类泛型参数上的 ViewBinding 类型调用其静态 inflate(LayoutInflater)
     */
    @Suppress("UNCHECKED_CAST")
    fun <VB> initBinding(inflater: LayoutInflater): VB {
        // Climbs from the runtime class through its superclasses, and the first ViewBinding class
        // among a generic superclass's type arguments wins. For example, MainActivity :
        // BaseActivity<ActivityMainBinding>() yields ActivityMainBinding, while type-variable
        // arguments are skipped.
        var clazz: Class<*>? = javaClass
        while (clazz != null) {
            (clazz.genericSuperclass as? ParameterizedType)?.actualTypeArguments?.forEach { type ->
                if (type is Class<*> && ViewBinding::class.java.isAssignableFrom(type)) {
                    return type.getMethod("inflate", LayoutInflater::class.java).invoke(null, inflater) as VB
                }
            }
            clazz = clazz.superclass
        }
        throw IllegalStateException("${javaClass.name} 没有 ViewBinding 泛型参数")
    }

    fun bindView() {}

    fun observer() {}

    fun initEvent() {}

    fun hasNavigationBar(): Boolean = true

    fun hasStatusBar(): Boolean = true

    /**
     * 沉浸式下按系统栏高度给根布局(或 statusView)留出空间
     */
    fun setInsertPadding(window: Window?) {
        // Leaves padding unchanged when the window is null or the decor view has no insets yet.
        val insets = ViewCompat.getRootWindowInsets(window?.decorView ?: return) ?: return
        val top = if (hasStatusBar()) insets.getInsets(WindowInsetsCompat.Type.statusBars()).top else 0
        val bottom = if (hasNavigationBar()) insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom else 0
        val root = vBinding.root
        // With a statusView, the top inset pads that view and the root takes only the bottom;
        // otherwise the root takes both. For example, a 72px status bar and a 48px navigation bar
        // give the root 72 top and 48 bottom.
        statusView?.let {
            it.setPadding(it.paddingLeft, top, it.paddingRight, it.paddingBottom)
            root.setPadding(root.paddingLeft, root.paddingTop, root.paddingRight, bottom)
        } ?: root.setPadding(root.paddingLeft, top, root.paddingRight, bottom)
    }

    // isBlack: 导航栏按钮深色
    fun navigationBar(window: Window?, isBlack: Boolean) {
        window ?: return
        WindowInsetsControllerCompat(window, window.decorView).isAppearanceLightNavigationBars = isBlack
    }

    fun navigationBarColor(window: Window?, @ColorInt color: Int) {
        window?.navigationBarColor = color
    }

    // isBlack: 状态栏文字深色
    fun changeStatusFountColor(isBlack: Boolean, pWindow: Window?) {
        pWindow ?: return
        WindowInsetsControllerCompat(pWindow, pWindow.decorView).isAppearanceLightStatusBars = isBlack
    }

    fun postDelayedBase(mView: View?, time: Long, action: Runnable?) {
        if (mView == null || action == null) return
        // 同一 View 上被覆盖的任务在 clear() 后不再执行
        val task = Runnable { if (runAbleViewList.containsKey(mView)) action.run() }
        // One entry per View: a later post replaces the task that clear() can remove, and entries
        // stay until clear() even after running.
        runAbleViewList[mView] = task
        mView.postDelayed(task, time)
    }

    fun postBase(mView: View?, action: Runnable?) {
        if (mView == null || action == null) return
        val task = Runnable { if (runAbleViewList.containsKey(mView)) action.run() }
        runAbleViewList[mView] = task
        mView.post(task)
    }

    fun clear() {
        jobs.forEach { it.cancel() }
        jobs.clear()
        runAbleViewList.forEach { (view, runnable) -> view.removeCallbacks(runnable) }
        runAbleViewList.clear()
    }

    // 收到其它页面发出的应用内事件
    fun onEvent(tag: String?, content: Any?) {}

    // 订阅其它页面之后发出的应用内事件, 交给 onEvent
    fun collectAppEvent() {
        // An emission whose data is this same object is skipped, so the event held when
        // subscribing is not handled as new.
        val before = baseStateEvent.value
        baseStateEvent.xCollect { data ->
            if (data.data === before) return@xCollect
            // Events whose sender reference points to this page are dropped, so a page does not
            // handle its own posts.
            data.onSuccess { event -> if (event != null && event.second.get() !== this@IBase) onEvent(event.first.code, event.first.data) }
        }
    }

    fun postAppEvent(tag: String?, content: Any? = null) {
        // A null tag becomes an empty code.
        baseStateEvent.postSuccess(Tuple2(EventBean(tag.orEmpty(), content), WeakReference(this)))
    }

    /**
     * 在页面存活期间收集状态; showLoading 时按状态显示/关闭进度框
     */
    fun <T> xCollect(state: UiState<T>?, showLoading: Boolean = false, function: suspend (data: UiState.Data<T>) -> Unit) {
        state ?: return
        // Objects that are not a LifecycleOwner collect nothing.
        val owner = this as? LifecycleOwner ?: return
        // Kept in jobs so clear() cancels it.
        jobs.add(owner.lifecycleScope.launch {
            // Collected once for the page's life: a result is handled once, not again on every resume.
            xCollectFlow(false, state.flow, Tuple2(owner, owner.lifecycle)) { value ->
                @Suppress("UNCHECKED_CAST")
                val data = value as UiState.Data<T>
                if (showLoading) (this@IBase as? IBaseUI)?.autoLoading(isLoading = data.isLoading)
                function(data)
            }
        })
    }

    fun <T> UiState<T>?.xCollect(function: suspend (data: UiState.Data<T>) -> Unit) = xCollect(this, false, function)
}
