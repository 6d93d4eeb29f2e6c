/*
 * Base FragmentActivity that prepares its ViewBinding, makes the window edge-to-edge with
 * transparent system bars, follows soft keyboard and fold state, and wraps runtime permission
 * requests. attachBaseContext applies the font-scale context first. onCreate then installs the
 * translation factory and the pad orientation, and only if the app state is normal inflates the
 * binding, sets the content, runs initConfig and then bindView, observer and initEvent. The global
 * layout listener and fold collector started in initConfig update shared state (isShowInput,
 * isFold, lastLayoutHeight). onDestroy releases the binding, callbacks and listener.
 */
package com.tortalix.libbase.base

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.util.Size
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver.OnGlobalLayoutListener
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.Keep
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBinding
import androidx.window.layout.FoldingFeature
import androidx.window.layout.WindowInfoTracker
import com.tortalix.libbase.base.helper.ScreenShotHelper
import com.tortalix.libbase.base.lanuage.TranslateFactory
import com.tortalix.libbase.base.lanuage.TranslateUtil
import com.tortalix.libbase.base.log.LogTag
import com.tortalix.libbase.base.log.XLog
import com.tortalix.libbase.base.po.IBase
import com.tortalix.libbase.base.po.IBaseUI
import com.tortalix.libbase.base.util.AppStateUtil
import com.tortalix.libbase.base.util.DeviceUtil
import com.tortalix.libbase.base.util.FontScaleManager
import com.tortalix.libbase.base.util.changeSize
import com.tortalix.libbase.base.util.dpToPx
import com.tortalix.libbase.base.util.libBaseIsDebug
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** 基础Activity */
@Keep
abstract class BaseActivity<VB : ViewBinding>(
    private val defaultBaseUI: IBaseUI = DefaultBaseUI()
) : FragmentActivity(), IBase<VB>, IBaseUI by defaultBaseUI {
    // 是否已保存状态
    private var isSaveInstanceState: Boolean = false
    /**
     * Set in onCreate and cleared in onDestroy; vBinding inflates a new one if it is read while
     * this is null.
     */
    private var aBinding: VB? = null
    /**
     * Assigned only in initConfig, so a permission request must not run when onCreate returned
     * early or has not yet reached initConfig.
     */
    private lateinit var requestPermissionS: ActivityResultLauncher<Array<String>>
    /**
     * Single slot: each checkPermission call replaces the previous callback, which receives the
     * full permission-to-granted map.
     */
    private var permissionCallBack: ((Map<String, Boolean>) -> Unit)? = null
    open fun isKeepScreenOn(): Boolean = false
    open fun isSecureScreen(): Boolean = false

    /**
     * Inflates on first access, so reading it before onCreate assigns aBinding, or after onDestroy
     * clears it, builds a fresh binding that is not the content view.
     */
    override val vBinding: VB
        get() {
            if (aBinding == null) {
                aBinding = initBinding(layoutInflater)
            }
            return aBinding!!
        }

    /**
     * 按下时是否收起软键盘
     */
    open fun isClickDismissInputPanel(): Boolean {
        return true
    }

    /**
     * When it returns true the event is consumed: keyboard dismissal and normal dispatch are both
     * skipped.
     */
    var customTouchDeal: ((MotionEvent?) -> Boolean)? = null

    //分发点击事件
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Any exception during dispatch is swallowed and reported as not handled; the stack trace
        // is printed only in debug builds.
        return try {
            customTouchDeal?.let { f ->
                if (f(ev)) {
                    return true
                }
            }
            if (ev != null && ev.action == MotionEvent.ACTION_DOWN) {//按下
                if (isClickDismissInputPanel()) {
                    // Passing false hides the keyboard only when the last layout pass saw it as
                    // shown.
                    dismissInputPanel(false)
                }
            }
            super.dispatchTouchEvent(ev)
        } catch (e: Exception) {
            e.takeIf { libBaseIsDebug }?.printStackTrace()
            false
        }
    }

    override val jobs: ArrayList<Job> = ArrayList()
    override val runAbleViewList: HashMap<View, Runnable> = HashMap()

    open fun isInputPanelResize(): Boolean = false

    /**
     * -1 means no keyboard resize is applied; otherwise it holds the visible-frame bottom last
     * applied to the root height.
     */
    private var lastLayoutHeight = -1
    private var isShowInput = false
    /**
     * Runs on every layout pass of the decor view: it refreshes isShowInput and reports the
     * visible bottom to the listener even when nothing changed.
     */
    private val observer = OnGlobalLayoutListener {
        Rect().also { rect ->
            window.decorView.getWindowVisibleDisplayFrame(rect) //获取窗口的可见区域
            // 输入法弹出状态
            isShowInput = isSoftInputShow(rect)
            registerPanelStateListener?.invoke(rect.bottom)
            if (isInputPanelResize()) {
                if (isShowInput) {
                    // Resizes only when the visible bottom moves; e.g. the keyboard opens and the
                    // bottom drops from 2400 to 1500, so the root becomes width×1500, and later
                    // passes at 1500 return here.
                    if (lastLayoutHeight == rect.bottom) {
                        return@OnGlobalLayoutListener
                    }
                    lastLayoutHeight = rect.bottom
                    vBinding.root.changeSize(Size(vBinding.root.width, rect.bottom))
                } else {
                    // The keyboard is hidden and no resize is active, so there is nothing to
                    // restore to the full decor height.
                    if (lastLayoutHeight == -1) {
                        return@OnGlobalLayoutListener
                    }
                    lastLayoutHeight = -1
                    vBinding.root.changeSize(Size(vBinding.root.width, window.decorView.height))
                }
            }
        }
    }

    /**
     * 0f means no system font scale is known yet; it is recorded from the unwrapped context in
     * attachBaseContext.
     */
    private var lastSystemFontScale: Float = 0f

    override fun attachBaseContext(newBase: Context) {
        lastSystemFontScale = newBase.resources.configuration.fontScale
        val newContext = FontScaleManager.createConfigContext(newBase)
        super.attachBaseContext(newContext)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Recreates only when the font scale actually differs; e.g. last 1.0 and new 1.15 stores
        // 1.15 and recreates, while a new 1.0 returns.
        if (FontScaleManager.needRecreate(newConfig)) {
            // 字体缩放未变化时不重建
            if (lastSystemFontScale == 0f) {
                lastSystemFontScale = newConfig.fontScale
            }
            if (lastSystemFontScale == newConfig.fontScale) {
                return
            }
            lastSystemFontScale = newConfig.fontScale
            recreate()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        XLog.d("当前页面${this::class.java.name}", LogTag.APP)

        // Installed before super.onCreate and before the binding is inflated, so views inflated
        // through this LayoutInflater pass through the factory.
        if (TranslateUtil.isLanguageEnabled()) {
            // 安装翻译用的 Factory2
            LayoutInflater.from(this).apply {
                setFactory2(TranslateFactory())
            }
        }

        // Pads are forced to landscape before super.onCreate.
        if (DeviceUtil.getDeviceType() == DeviceUtil.DeviceType.PAD) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }
        super.onCreate(savedInstanceState)
        // On an abnormal state nothing below runs: no content view, no permission launcher, no
        // layout listener and no fold tracking.
        if (!AppStateUtil.isStateNormal(this)) {
            XLog.d("页面状态异常${this::class.java.name}", LogTag.APP)
            return
        }
        if (isKeepScreenOn()) {
            window.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
        // True when the activity is being restored from saved state.
        isSaveInstanceState = savedInstanceState != null
        // The binding must exist before setContentView and initConfig, which read vBinding.
        aBinding = initBinding(layoutInflater)
        setContentView(aBinding?.root)
        initConfig()
        bindView()
        observer()
        initEvent()
    }

    private fun initConfig() {
        init(this)
        // Registered during onCreate because a result launcher must be registered before the
        // activity is started; denied names are logged and then the full map is passed on.
        requestPermissionS = registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions()
        ) { map ->
            val denied = map.filterValues { !it }
            XLog.d("已拒绝权限:" + denied.keys.joinToString(separator = ","), LogTag.APP)
            //结果回调
            permissionCallBack?.invoke(map)
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        // The secure flag is set or cleared explicitly, so each creation reflects the current
        // setting.
        if (isSecureScreen() || ScreenShotHelper.isForbidScreen()) {
            window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
        }
        // Content draws behind the system bars; setInsertPadding runs once the root is attached,
        // either at once or from a listener that removes itself after the first attach.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = Color.TRANSPARENT
        WindowInsetsControllerCompat(window, window.decorView).run { isAppearanceLightStatusBars = true }
        changeStatusFountColor(true, window)
        window.navigationBarColor = getColor(android.R.color.transparent)
        vBinding.root.also {
            if (it.isAttachedToWindow) {
                setInsertPadding(window)
            } else {
                it.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                    override fun onViewAttachedToWindow(p0: View) {
                        // 只需触发一次，移除监听
                        it.removeOnAttachStateChangeListener(this)
                        setInsertPadding(window)
                    }

                    override fun onViewDetachedFromWindow(p0: View) {
                    }
                })
            }
        }

        // Removed again in onDestroy.
        window.decorView.viewTreeObserver.addOnGlobalLayoutListener(observer)
        // Collected in lifecycleScope, so each window layout emission recomputes isFold and calls
        // foldComplete until the activity is destroyed.
        lifecycleScope.launch {
            WindowInfoTracker.getOrCreate(this@BaseActivity)
                .windowLayoutInfo(this@BaseActivity)
                .collect { info ->
                    // 判断是否是折叠屏 (查找 FoldingFeature 特征)
                    val foldingFeature = info.displayFeatures
                        .filterIsInstance<FoldingFeature>()
                        .firstOrNull()

                    // A hinge that is not FLAT, such as HALF_OPENED, counts as folded; without a
                    // hinge a 411dp wide screen counts as folded and an 800dp one does not.
                    if (foldingFeature != null) {
                        // 获取折叠屏的状态 (FLAT: 展开 / HALF_OPENED: 半开)
                        isFold = foldingFeature.state != FoldingFeature.State.FLAT
                    } else {
                        // 普通屏幕：宽度小于 600dp 视为折叠状态
                        val screenWidthDp = resources.configuration.screenWidthDp
                        isFold = screenWidthDp < 600
                    }
                    foldComplete()
                }
        }
    }

    /**
     * Receives the visible-frame bottom in pixels on every global layout pass.
     */
    var registerPanelStateListener: ((height: Int) -> Unit)? = null

    var isFold = false
        private set

    open fun foldComplete() {
        XLog.d("折叠屏:$isFold", LogTag.APP)
    }

    /**
     * Uses the root view's window token; with isForce false it does nothing unless the keyboard is
     * seen as shown.
     */
    fun dismissInputPanel(isForce: Boolean = false) {
        val manager: InputMethodManager =
            getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (isShowInput || isForce) {
            manager.hideSoftInputFromWindow(this.aBinding?.root?.windowToken, 0)
        }
    }

    /**
     * Skips the request when the last layout pass already saw the keyboard as shown.
     */
    fun showInputPanel(editText: EditText) {
        val manager: InputMethodManager =
            getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (!isShowInput) {
            manager.showSoftInput(editText, 0)
        }
    }

    /**
     * On API 30+ an IME inset above 24dp means shown; a smaller inset falls through to the
     * fallback, where e.g. a decor height of 2400 and a visible bottom of 1500 leave a 900px gap
     * above 50dp, which means shown.
     */
    private fun isSoftInputShow(rect: Rect): Boolean {
        val insets = ViewCompat.getRootWindowInsets(window.decorView)
        // Android 11 及以上可直接获取软键盘的高度
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val imeHeight = insets?.getInsets(WindowInsetsCompat.Type.ime())?.bottom ?: 0
            if (imeHeight > dpToPx(24)) {
                return true
            }
        }
        // 其他情况，通过屏幕可视化高度之类判断
        val screenHeight = window.decorView.height
        return screenHeight - rect.bottom > dpToPx(50)
    }

    /**
     * The callback fires only if a request is launched; when everything is already granted it
     * returns true without calling back.
     */
    fun checkPermission(permission: Any, callBack: ((Map<String, Boolean>) -> Unit)? = null): Boolean {
        permissionCallBack = callBack
        return isGrantPermissions(permission, true)
    }

    /**
     * 是否已授权，可以在需要的地方调用，例如检查摄像头权限并进入拍照逻辑
     */
    fun isGrantPermissions(permission: Any, isRequest: Boolean = false): Boolean {
        // Accepts one name, a List whose items are turned into strings with toString, or an Array;
        // any other type throws.
        val permissions: Array<String> = when (permission) {
            is String -> arrayOf(permission)

            is List<*> -> {
                permission.map { it.toString() }.toTypedArray()
            }

            is Array<*> -> {
                @Suppress("UNCHECKED_CAST")
                permission as Array<String>
            }

            else -> throw IllegalArgumentException("checkPermission 不合法权限参数")
        }
        var isGrant = true
        // Every permission is checked; a single denial makes the result false.
        for (p in permissions) {
            if (ContextCompat.checkSelfPermission(this, p) != PackageManager.PERMISSION_GRANTED) {
                isGrant = false
            }
        }
        if (!isGrant && isRequest) {
            // 请求权限，结果通过 permissionCallBack 回调
            requestPermissionS.launch(permissions)
        }
        return isGrant
    }

    /**
     * The extra key is the class name of T.
     */
    inline fun <reified T> getArgs(cIntent: Intent? = intent): T {
        return cIntent?.getSerializableExtra(T::class.java.name) as T
    }

    /**
     * Returns the "params" extra only when it is a HashMap; otherwise null.
     */
    fun getMapParams(cIntent: Intent? = intent): HashMap<String, Any>? {
        if (cIntent != null) {
            val params = cIntent.getSerializableExtra("params")
            if (params != null && params is HashMap<*, *>) {
                @Suppress("UNCHECKED_CAST")
                return params as HashMap<String, Any>
            }
        }
        return null
    }

    inline fun <reified T> getParams(key: String, cIntent: Intent? = intent): T? {
        return try {
            // With reified T a wrong value type throws here and is turned into null.
            getMapParams(cIntent)?.get(key) as T?
        } catch (e: Exception) {
            e.takeIf { libBaseIsDebug }?.printStackTrace()
            null
        }
    }

    override fun onStart() {
        super.onStart()
        // The navigationBar call runs only when statusView is null; it passes false on start and
        // resume and true on pause.
        if (statusView == null) {
            navigationBar(window, false)
        }
    }

    override fun onResume() {
        super.onResume()
        isActivityInForeground = true
        window.decorView.requestFocus()
        if (statusView == null) {
            navigationBar(window, false)
        }
    }

    /**
     * True between onResume and onPause.
     */
    var isActivityInForeground: Boolean = false


    override fun onPause() {
        super.onPause()
        isActivityInForeground = false
        if (statusView == null) {
            navigationBar(window, true)
        }
    }

    override fun onDestroy() {
        // References and the layout listener are released before super.onDestroy.
        aBinding = null
        permissionCallBack = null
        if (isKeepScreenOn()) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
        window.decorView.viewTreeObserver.removeOnGlobalLayoutListener(observer)
        registerPanelStateListener = null
        clear()
        super.onDestroy()
    }

    fun getNavigationBarHeight(): Int {
        val windowInsets = ViewCompat.getRootWindowInsets(window.decorView)
        // Returns 0 when root insets are unavailable, e.g. before the decor view is attached.
        return if (windowInsets != null) {
            val insets =
                windowInsets.getInsets(
                    WindowInsetsCompat.Type.navigationBars()
                )
            insets.bottom - insets.top
        } else 0
    }

    //获取顶部状态栏高度
    fun getStatusBarHeight(): Int {
        // Reads the statusBars insets of the root window insets and returns 0 when they are
        // unavailable.
        val windowInsets = ViewCompat.getRootWindowInsets(window.decorView)
        return if (windowInsets != null) {
            val insets =
                windowInsets.getInsets(
                    WindowInsetsCompat.Type.statusBars()
                )
            insets.top - insets.bottom
        } else 0
    }

    /**
     * Width over height, e.g. 1080/2400 = 0.45 is not wide, 1536/2048 = 0.75 is wide and 2560/1600
     * = 1.6 is wide.
     */
    val isWideScreenForGrid: Boolean
        get() {
            val displayMetrics = resources.displayMetrics
            val screenWidthPx = displayMetrics.widthPixels.toFloat()
            val screenHeightPx = displayMetrics.heightPixels.toFloat()

            // 计算屏幕宽高比 (例如 0.56 代表 9:16, 1.33 代表 4:3)
            val aspectRatio = screenWidthPx / screenHeightPx

            // 宽高比不小于 0.75 时视为宽屏
            return aspectRatio >= 0.75f
        }
}
