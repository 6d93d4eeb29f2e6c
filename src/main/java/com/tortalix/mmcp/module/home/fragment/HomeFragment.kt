/*
 * Builds the home screen: a title bar with user and organisation names, a scan button, a rotating
 * message strip, a grid of app entries read from mainViewModel.appUseState, and a WebFragment that
 * shows commonViewModel.homeUrl below them. bindView wires the click handlers and sets up the
 * title, grid and flipper. It then adds the WebFragment to the outermost parent fragment's child
 * manager and sizes its container from the screen height until the page reports its own height.
 * observer passes each view model state to a private handler, and onStart and onResume both ask
 * mainViewModel to refresh, which feeds those same flows. The grid adapter keeps no list of its
 * own and reads appUseState on every count and bind, so onAppUseSuccess only has to notify it when
 * the list changes.
 */
package com.tortalix.mmcp.module.home.fragment

import android.graphics.Rect
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewTreeObserver
import androidx.activity.result.ActivityResultLauncher
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tortalix.libbase.base.BaseFragment
import com.tortalix.libbase.base.BaseRecyclerViewAdapter
import com.tortalix.libbase.base.Tuple2
import com.tortalix.libbase.base.log.LogTag
import com.tortalix.libbase.base.log.XLog
import com.tortalix.libbase.base.route.navigationActivity
import com.tortalix.libbase.base.state.XResult
import com.tortalix.libbase.base.util.DeviceUtil
import com.tortalix.libbase.base.util.dpToPx
import com.tortalix.libbase.base.util.nullTOEmpty
import com.tortalix.libbase.base.view.MessageFlipperHelper
import com.tortalix.libbase.base.view.ToastManager
import com.tortalix.libjsbridge.WebFragment
import com.tortalix.libjsbridge.activity.scan.XScanContract
import com.tortalix.libjsbridge.activity.scan.XScanPosition
import com.tortalix.libjsbridge.activity.scan.XScanResult
import com.tortalix.libjsbridge.util.checkCameraPermission
import com.tortalix.libjsbridge.util.openLink
import com.tortalix.libmmcpapi.api.util.ImageHelper
import com.tortalix.libmmcpcommon.bean.App
import com.tortalix.libmmcpcommon.bean.AppMessage
import com.tortalix.libmmcpcommon.bean.AppMessageList
import com.tortalix.libmmcpcommon.bean.ScanBean
import com.tortalix.libmmcpcommon.model.CommonViewModel
import com.tortalix.libpush.push.PushManager
import com.tortalix.libpush.push.util.toHtml
import com.tortalix.mmcp.R
import com.tortalix.mmcp.databinding.ActivityNewHomeBinding
import com.tortalix.mmcp.databinding.ItemImageTextBinding
import com.tortalix.mmcp.databinding.ItemMessageBinding
import com.tortalix.mmcp.module.home.activity.FragmentPo
import com.tortalix.mmcp.module.home.activity.LogActivity
import com.tortalix.mmcp.module.home.activity.LoginConfirmActivity
import com.tortalix.mmcp.module.home.model.MainTabViewModel
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import java.util.concurrent.CopyOnWriteArrayList

class HomeFragment : BaseFragment<ActivityNewHomeBinding>() {

    /**
     * Set in bindView to the page hosted in fragment_container; campus switches and the
     * IS_SWITCH_CAMPUS event reload it through this reference.
     */
    var webFragment: WebFragment? = null
    /**
     * sharedViewModel resolves the activity-scoped instance, so these states are shared with the
     * host activity rather than owned by this fragment.
     */
    internal val mainViewModel by sharedViewModel<MainTabViewModel>()
    internal val commonViewModel by sharedViewModel<CommonViewModel>()

    /**
     * Last appUseState success value seen by onAppUseSuccess, compared by equality to skip
     * redundant grid refreshes.
     */
    var cachedAppList: List<App>? = null
    /**
     * Placeholder shown when the unread list is empty or fails to load; lazy because getString
     * needs an attached context.
     */
    private val defaultMessage by lazy {
        AppMessage(
            msgContent = getString(com.tortalix.libcommon.R.string.home_text2),
            msgTitle = ""
        )
    }
    /**
     * Last grid height the global layout listener acted on; 0 means not yet handled, and
     * onDestroyView resets it so a recreated view recomputes.
     */
    private var recycleHeight = 0
    /**
     * Copy of the data last handed to the flipper, used only to detect changes in
     * updateMessageList.
     */
    private val messageList = CopyOnWriteArrayList<AppMessage>()
    private var messageFlipperHelper: MessageFlipperHelper<AppMessage>? = null
    /**
     * Until the page reports its height, this sizes fragmentContainer to the rest of the screen:
     * device height minus title, grid, message strip, 85dp and the status bar. For example, a
     * 2400px screen with a 200px title, 600px grid, 150px strip, 255px for 85dp at 3x density and
     * an 80px status bar gives 1115px. It recomputes only when the grid height changes, and does
     * nothing while detached from an activity.
     */
    private val globalListener =
        ViewTreeObserver.OnGlobalLayoutListener {
            if (vBinding.recycleHome.height != recycleHeight) {
                if (activity != null) {
                    recycleHeight = vBinding.recycleHome.height
                    val heightFull = DeviceUtil.getDeviceWidthHeight(
                        requireActivity()
                    )[1] - vBinding.titleLl.height - vBinding.recycleHome.height -
                            vBinding.messageLl.height - dpToPx(85) - baseActivity.getStatusBarHeight()
                    val layoutParams = vBinding.fragmentContainer.layoutParams
                    layoutParams.height = heightFull
                    vBinding.fragmentContainer.layoutParams = layoutParams
                }
            }
        }

    /**
     * Kept in a field so initHomeApp can remove this same instance before adding it, which stops a
     * repeated call from stacking spacing; its column count is fixed when first created.
     */
    private val dividerItemDecoration by lazy {
        GridSpacingItemDecoration(
            if (baseActivity.isFold) 4
            else if (baseActivity.isWideScreenForGrid) 8
            else 4, dpToPx(15), dpToPx(20)
        )
    }
    /**
     * Registered in bindView and launched by onScanClicked, so scanning cannot start before
     * bindView has run.
     */
    private lateinit var barcodeLauncher: ActivityResultLauncher<XScanPosition>
    /**
     * Grid adapter with no backing list: count and items come straight from
     * mainViewModel.appUseState.successValue, so notifyDataSetChanged is enough to show a new
     * list.
     */
    private val homeAdapter = object : BaseRecyclerViewAdapter<ItemImageTextBinding>() {
        // Disabled entries ignore the tap; every other tap is reported through uploadLog, the
        // log-viewer entry opens LogActivity, and anything else goes through openLink with
        // appArguments under jsonParams.
        private fun onItemClicked(
            disable: Boolean,
            homeFragment: HomeFragment,
            item: App,
            view: View
        ) {
            // 未开放的应用不响应点击
            if (disable) return
            // Reported before the name check, so taps on the log-viewer entry are uploaded too.
            homeFragment.mainViewModel.uploadLog(item.appNo, item.appName, 0)
            // Exact name match; this entry opens a local screen instead of following a link.
            if (item.appName == "日志查看") {
                homeFragment.navigationActivity(LogActivity::class.java)
                return
            }
            openLink(homeFragment, item.appStartupPath, mapOf("jsonParams" to item.appArguments))
        }

        // Zero while appUseState holds no success value, so the grid stays empty while loading and
        // after a failure.
        override fun getItemCount(): Int {
            return (mainViewModel.appUseState.successValue)?.size ?: 0
        }

        override fun bindView(adapterBinding: ItemImageTextBinding, position: Int) {
            val list =
                (mainViewModel.appUseState.successValue) as List<App>
            val item = list[position]
            // An entry is enabled when it has a non-empty startup path or its name contains 日志;
            // disabled entries show the waitOpen marker.
            val disable =
                !((item.appStartupPath?.isNotEmpty() == true) || (item.appName.contains("日志")))
            adapterBinding.apply {
                waitOpen.isVisible = disable
                text.text = item.appName
                // Unread messages take priority over appCount: 5 unread shows 5 and 150 shows 99+,
                // and only with no unread messages is a non-empty appCount other than "0" shown.
                if (item.unreadMsgCount > 0) {
                    count.isVisible = true
                    count.text = if (item.unreadMsgCount > 99) "99+"
                    else "${item.unreadMsgCount}"
                } else {
                    if (item.appCount?.isNotEmpty() == true && item.appCount != "0") {
                        count.isVisible = true
                        count.text = item.appCount
                    } else {
                        count.isVisible = false
                    }
                }
                // Loads only while attached; an Int appIcon goes to loadImage as is, any other
                // value becomes a URL through formatUrl, and defaultIcon is the fallback.
                this@HomeFragment.activity?.let { activity ->
                    ImageHelper.loadImage(
                        activity,
                        (item.appIcon as? Int)
                            ?: commonViewModel.formatUrl(item.appIcon.toString()),
                        item.defaultIcon(),
                        icon
                    )
                }
                // Set again on each bind so the listener captures this position's item and
                // disabled flag rather than those of a recycled row.
                root.setOnClickListener {
                    onItemClicked(disable, this@HomeFragment, item, it)
                }
            }
        }
    }

    override fun bindView() {
        // Scan results are handled by bindViewScanResult.
        barcodeLauncher =
            registerForActivityResult(XScanContract()) { result ->
                bindViewScanResult(this@HomeFragment, result)
            }
        vBinding.scanIv.setOnClickListener {
            onScanClicked()
        }
        vBinding.messageIcon.setOnClickListener {
            onMessageIconClicked(it)
        }
        vBinding.messageBt.setOnClickListener {
            onMessageCenterClicked(it)
        }
        initTitle()
        initHomeApp()
        initScrollText()
        // 在最外层的父 Fragment 中创建并添加首页网页
        val params = mapOf("url" to commonViewModel.homeUrl)
        // Walks up to the top-level fragment so the WebFragment belongs to that fragment's child
        // manager rather than this one.
        var hostFragment: Fragment = this
        while (hostFragment.parentFragment != null) {
            hostFragment = hostFragment.requireParentFragment()
        }
        val tuple = Tuple2(hostFragment.childFragmentManager, hostFragment.requireActivity().classLoader)
        // Created through the manager's FragmentFactory and given the url under params as a
        // serializable HashMap.
        val newFragment = tuple.first.fragmentFactory.instantiate(tuple.second, WebFragment::class.java.name)
        val bundle = Bundle()
        bundle.putSerializable("params", HashMap(params))
        newFragment.arguments = bundle
        val web = newFragment as WebFragment
        // commit runs asynchronously, but the reference is kept right away so event and campus
        // handlers can reach the page.
        tuple.first.beginTransaction().replace(R.id.fragment_container, web, "").commit()
        webFragment = web
        web.interceptorBackEnable()
        // Once the page reports its height, onWebContentHeightChanged takes over sizing from the
        // global listener.
        webFragment?.resizeWebViewHeightCallback = { height ->
            onWebContentHeightChanged(height)
        }
        // Added last, once the grid has its layout manager and adapter, so the first measured
        // height reflects the app rows.
        vBinding.recycleHome.viewTreeObserver.addOnGlobalLayoutListener(globalListener)

    }

    override fun observer() {
        // A successful campus switch refreshes the title, unread messages, apps and the web page.
        commonViewModel.switchCampusState.xCollect { dataState ->
            dataState.onSuccess {
                onCampusSwitchSuccess(this@HomeFragment, it)
            }
        }
        // Loading toggles the progress text, success acts on the returned ScanBean, and failure
        // shows a toast.
        mainViewModel.scanTextState.xCollect { dataState ->
            dataState.onLoading {
                onScanLoading(this@HomeFragment, it)
            }.onSuccess {
                onScanSuccess(this@HomeFragment, it)
            }.onFail {
                onScanFail(this@HomeFragment, it)
            }
        }
        // Both branches update the message strip; failure falls back to the default message.
        mainViewModel.unReadMessageListState.xCollect { dataState ->
            dataState.onSuccess {
                onUnReadMessageSuccess(this@HomeFragment, it)
            }.onFail {
                onUnReadMessageFail(this@HomeFragment, it)
            }
        }
        // Only success is handled; on failure the grid keeps showing whatever successValue still
        // holds.
        mainViewModel.appUseState.xCollect { dataState ->
            dataState.onSuccess {
                onAppUseSuccess(this@HomeFragment, it)
            }
        }
    }

    /**
     * The listener reads views of this binding, so it is detached here, and the flipper is
     * released and cleared so initScrollText builds a new one for the next view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        vBinding.recycleHome.viewTreeObserver.removeOnGlobalLayoutListener(globalListener)
        recycleHeight = 0
        messageFlipperHelper?.release()
        messageFlipperHelper = null
    }

    /**
     * Reloads apps and the current page only, unlike onCampusSwitchSuccess, which also refreshes
     * title and messages and reloads with homeUrl.
     */
    override fun onEvent(code: String?, data: Any?) {
        if (code == "IS_SWITCH_CAMPUS") {
            mainViewModel.appUse()
            webFragment?.reload()
        }
    }

    override fun onResume() {
        super.onResume()
        // A normal return to this screen runs onStart and then onResume, so refreshHomeData is
        // called twice.
        homeRefreshData()
    }

    override fun onStart() {
        super.onStart()
        homeRefreshData()
    }

    /**
     * 根据屏幕折叠状态更新网格布局的列数。
     *
     * 方法行为：
     * - 使用 [spanCount] 属性获取当前屏幕状态下的目标列数。
     * - 对当前的 [GridLayoutManager] 布局管理器设置新的列数（spanCount）。
     * - 移除已存在的 [GridSpacingItemDecoration] 间距装饰，避免重复叠加。
     * - 重新创建一个新的网格间距装饰，并应用到 RecyclerView 上。
     * - 手动通知 [homeAdapter] 数据已变更，强制刷新列表布局以适应列数变化。
     *
     * 注意：
     * - 若当前布局管理器不是 GridLayoutManager，此操作将被忽略。
     */
    fun updateFoldState() {
        // 获取新的列数
        val spanCount = spanCount

        // 获取当前布局管理器，若不是 GridLayoutManager 则直接返回
        val layoutManager = vBinding.recycleHome.layoutManager as? GridLayoutManager ?: return

        // 设置列数
        layoutManager.spanCount = spanCount

        // 移除旧的间距装饰
        for (i in vBinding.recycleHome.itemDecorationCount - 1 downTo 0) {
            // Walking from the last index down keeps the indices still to be visited valid while
            // removing; every GridSpacingItemDecoration goes, including the lazy one added by
            // initHomeApp.
            if (vBinding.recycleHome.getItemDecorationAt(i) is GridSpacingItemDecoration) {
                vBinding.recycleHome.removeItemDecorationAt(i)
            }
        }

        // 添加新的间距装饰
        val newItemDecoration = GridSpacingItemDecoration(
            spanCount = spanCount,
            spacingPx = dpToPx(15),
            topSpacingPx = dpToPx(20)
        )
        // The new decoration is not stored in dividerItemDecoration, so later removal relies on
        // the type check above.
        vBinding.recycleHome.addItemDecoration(newItemDecoration)

        // 通知 adapter 数据变更以触发刷新
        homeAdapter.notifyDataSetChanged()
    }

    private fun homeRefreshData() {
        mainViewModel.refreshHomeData()
    }

    /**
     * 初始化首页应用入口列表布局与样式。
     *
     * 方法行为：
     * - 使用 [spanCount] 属性计算当前屏幕状态下的网格列数，用于网格布局的列数设置。
     * - 移除已有的 ItemDecoration 并添加 [GridSpacingItemDecoration]
     * 用于定义项之间的水平和垂直间距。
     * - 设置 RecyclerView 的布局管理器为 [GridLayoutManager]，
     * 列数由当前屏幕折叠状态或窗口宽度动态决定。
     * - 绑定 [homeAdapter]，用于显示 App 列表。
     */
    private fun initHomeApp() {
        // 8 columns only on a wide screen that is not a fold, otherwise 4; the decoration must use
        // the same count, since it derives each item's column from it.
        val spanCount = spanCount
        // Removing first means a second call on the same RecyclerView does not stack spacing.
        vBinding.recycleHome.removeItemDecoration(dividerItemDecoration)
        // 设置分割线
        vBinding.recycleHome.addItemDecoration(dividerItemDecoration)
        // 使用GridLayoutManager，列数由 spanCount 决定
        vBinding.recycleHome.layoutManager = GridLayoutManager(
            activity,
            spanCount
        )
        vBinding.recycleHome.adapter = homeAdapter
    }

    /**
     * 根据当前屏幕状态计算 GridLayoutManager 的网格列数。
     *
     * - 折叠屏返回 4 列。
     * - 宽屏返回 8 列。
     * - 其他情况返回 4 列。
     */
    private val spanCount: Int
        get() = when {
            // 折叠屏设备，返回 4 列
            baseActivity.isFold -> 4

            // 宽屏设备，返回 8 列
            baseActivity.isWideScreenForGrid -> 8

            // 默认返回 4 列
            else -> 4
        }

    /**
     * 初始化滚动消息轮播控件，并绑定数据、样式及事件。
     *
     * 方法行为：
     * - 使用 [MessageFlipperHelper] 管理消息轮播组件（ViewFlipper）。
     * - 设置消息项的布局（通过 [R.layout.item_message]）及其绑定逻辑。
     * - 为消息项设置点击监听器，点击某条消息将跳转至其关联链接页面。
     *
     * 注意事项：
     * - 消息内容同时包含 "<" 与 ">" 时按 HTML 渲染。
     */
    private fun initScrollText() {
        // Bound to viewLifecycleOwner and released in onDestroyView; until this runs,
        // updateMessageList changes only messageList.
        messageFlipperHelper = MessageFlipperHelper(
            vBinding.messageContent,
            R.layout.item_message,
            viewLifecycleOwner,
            { view, it ->
                ItemMessageBinding.bind(view).apply {
                    // The title row is hidden when empty, and empty content falls back to the same
                    // string as defaultMessage.
                    titleTv.isVisible = it.msgTitle.isNotEmpty()
                    titleTv.setText(it.msgTitle)
                    //消息内容
                    val messageContent =
                        it.msgContent.ifEmpty { getString(com.tortalix.libcommon.R.string.home_text2) }
                    // Content containing both characters is rendered as HTML: "<b>Hi</b>" goes
                    // through toHtml, while "a < b" stays plain text.
                    messageTv.text =
                        if (messageContent.contains("<") && messageContent.contains(">")) {
                            messageContent.toHtml()
                        } else {
                            messageContent
                        }
                }
            },
            { data ->
                onScrollMessageClicked(data)
            }
        )
    }

    /**
     * 初始化页面顶部标题区域。
     *
     * 方法行为：
     * - 设置姓名的点击事件，用于打开侧边栏。
     * - 显示当前登录用户的姓名。
     * - 在标题布局完成后调整标题的最大宽度。
     * - 设置机构名称、用户信息及切换按钮的显示。
     * - 为“切换”按钮设置点击事件，用于切换校区。
     */
    private fun initTitle() {

        vBinding.name.setOnClickListener {
            onNameClicked(it)
        }

        val userName = commonViewModel.account?.userName.nullTOEmpty()
        // nullTOEmpty turns a missing account into empty text; trim applies only to non-empty
        // names.
        vBinding.name.text =
            if (!userName.isNullOrEmpty()) userName.trim() else userName.nullTOEmpty()
        vBinding.name.isVisible = true
        // Deferred until the title has been laid out, because left, right and width read zero
        // before layout.
        postBase(vBinding.title) {
            updateTitleMaxWidth()
        }

        setChannelTitle()

        vBinding.switchTv.setOnClickListener {
            onSwitchCampusClicked(it)
        }

    }

    /**
     * 设置页面顶部机构名称及用户信息标题
     *
     * 功能说明：
     * 1. 从 `commonViewModel.currentRegionOrg` 获取当前选中的机构信息，并设置到标题栏的 TextView 上
     * 2. 如果没有选中的机构，则显示空字符串
     *
     * 用户信息拼接逻辑：
     * 1. 使用 `commonViewModel.employeeInfo` 获取当前用户信息
     * 2. 优先显示姓名
     * 3. 如果职称字段非空，则拼接成 `姓名|职称` 形式
     *
     * 切换校区入口控制：
     * - 如果可用校区数量小于等于 1，则隐藏切换按钮
     */
    internal fun setChannelTitle() {
        // 设置当前机构名称
        vBinding.title.text = commonViewModel.currentRegionOrg?.orgName.nullTOEmpty()

        // 拼接用户信息，优先姓名，其次职称
        val userInfo = commonViewModel.employeeInfo?.let {
            // TextUtils.isEmpty treats null and "" alike, so either gives just the name; a name
            // with a title gives name|title.
            if (TextUtils.isEmpty(it.empProTitleCodeDesc)) {
                it.empName
            } else {
                "${it.empName}|${it.empProTitleCodeDesc}"
            }
        }

        // With no employeeInfo this sets null, which TextView shows as empty text.
        vBinding.info.text = userInfo

        // 控制切换校区按钮的显示
        vBinding.switchTv.isVisible = commonViewModel.regionOrg.size > 1
    }

    /**
     * 更新滚动消息区域的数据源，并刷新 UI 展示
     *
     * 逻辑说明：
     * 1. 如果提供的列表为空，则显示默认消息。
     * 2. 比较新旧数据是否不同，避免重复更新 UI。
     * 3. 更新内部数据结构 [messageList]，先清空再添加。
     * 4. 将新数据传入 [messageFlipperHelper]，触发轮播刷新。
     *
     * @param detailList 要展示的消息数据列表，可为空。
     */
    internal fun updateMessageList(detailList: List<AppMessage>? = null) {
        // 使用传入数据或默认消息
        val newList = if (detailList.isNullOrEmpty()) {
            // Null and empty lists both become the single default message.
            listOf(defaultMessage)
        } else {
            detailList
        }

        // 如果新旧数据不一致，才进行更新
        if (messageList.toList() != newList) {
            // Reached only when the contents differ by element equality, so identical results from
            // repeated refreshes do not reset the flipper.
            XLog.d("更新消息列表数据${newList.firstOrNull()?.msgTitle}", LogTag.OTHER)
            // 清空并更新本地数据副本
            messageList.clear()
            messageList.addAll(newList)

            // 更新 UI 组件的数据
            messageFlipperHelper?.setData(newList)
        }
    }

    /**
     * 首页 App 入口列表的间距处理器。
     * [spacingPx] 水平间距
     * [topSpacingPx] 顶部间距
     */
    class GridSpacingItemDecoration(
        private val spanCount: Int,
        private val spacingPx: Int,
        private val topSpacingPx: Int
    ) : RecyclerView.ItemDecoration() {

        /**
         * 设置每一个条目的边距
         *
         * @param outRect 每个条目的Rect,用于设置网格的间距
         * @param view RecyclerView的条目view
         * @param parent RecyclerView
         * @param state 此时RecyclerView的状态
         */
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            // Offsets apply only under a GridLayoutManager; any other manager leaves outRect at
            // zero.
            if (parent.layoutManager is GridLayoutManager) {
                val position = parent.getChildAdapterPosition(view)
                // NO_POSITION views, such as ones being removed, get no offset.
                if (position == RecyclerView.NO_POSITION) return
                val column = position % spanCount
                // Splits spacingPx so columns keep equal width: with 4 columns and 45px, columns 0
                // to 3 get left/right of 0/33, 11/22, 22/11 and 33/0, so each inner gap is about
                // 45px (44 after integer division).
                outRect.left = column * spacingPx / spanCount
                outRect.right = (spanCount - 1 - column) * spacingPx / spanCount
                // Every row except the first gets top spacing, so the first row sits flush with
                // the top.
                outRect.top = if (position >= spanCount) topSpacingPx else 0
            }
        }
    }

    private fun onScanClicked() {
        // Launches only when the camera permission is granted; a denial does nothing. The bundle
        // carries ISHOME set to true.
        checkCameraPermission(baseActivity) { granted ->
            if (granted) {
                barcodeLauncher.launch(XScanPosition(Bundle().apply {
                    putBoolean("ISHOME", true)
                }))
            }
        }
    }

    /**
     * Runs on each height report; after the first one the global listener is gone, so only the
     * page's height sizes the container until the view is recreated.
     */
    private fun onWebContentHeightChanged(height: Int) {
        // 处理 Web 内容高度变化事件，用于根据 Web 容器实际高度动态调整布局区域

        // 移除全局布局监听器，避免重复回调
        vBinding.recycleHome.viewTreeObserver.removeOnGlobalLayoutListener(globalListener)

        // 打印首页返回高度日志
        XLog.d("多首页返回首页高度", LogTag.APP)

        // 启用滚动交互
        vBinding.scroll.setIsDisAble(false)

        // 获取 fragmentContainer 当前布局参数
        val layoutParams = vBinding.fragmentContainer.layoutParams

        // 更新高度为 Web 实际高度
        layoutParams.height = height

        // 应用修改后的布局参数
        vBinding.fragmentContainer.layoutParams = layoutParams
    }

    private fun onNameClicked(view: View) {
        // Does nothing when the host activity is not a FragmentPo.
        if (activity is FragmentPo) (activity as FragmentPo).switchDrawer()
    }

    private fun bindViewScanResult(
        homeFragment: HomeFragment,
        scanResult: XScanResult
    ) {
        XLog.d("扫码结果:${scanResult.originValue}", LogTag.OTHER)
        // Checked before isSuccess, so any scanned text containing loginQrCode opens
        // LoginConfirmActivity with the raw value.
        if (scanResult.originValue.contains("loginQrCode")) {
            homeFragment.navigationActivity(
                LoginConfirmActivity::class.java,
                scanResult.originValue
            )
            return
        }
        if (scanResult.isSuccess()) {
            // Other successful scans are sent through scanText, and the answer comes back in
            // scanTextState.
            homeFragment.mainViewModel.scanText(scanResult.originValue)
        } else {
            // 扫描失败
            ToastManager.showToast(homeFragment, scanResult.tip())
        }
    }

    /**
     * 动态调整标题 TextView 的最大宽度
     *
     * 功能说明：
     * 1. 通过已知 UI 元素的位置和宽度，计算标题文本框可用的最大宽度
     * 2. 设置 [vBinding.title] 的最大宽度为剩余可用宽度
     * 3. 确保标题不遮挡切换按钮
     *
     * 逻辑说明：
     * - scanIv.left：扫码按钮的左边界位置
     * - name.right：用户姓名文本框的右边界位置
     * - switchTv.width：切换按钮的宽度
     * - dpToPx(25)：标题与按钮之间的间距（25dp 转为像素）
     *
     * 计算公式：
     * maxWidth = scanIv.left - name.right - switchTv.width - 间距
     */
    private fun updateTitleMaxWidth() {
        // For example, scanIv.left 900, name.right 200, switchTv.width 120 and 25dp as 75px give a
        // max width of 505px.
        vBinding.title.maxWidth = vBinding.scanIv.left - vBinding.name.right -
                vBinding.switchTv.width - dpToPx(25)
    }

    private fun onMessageIconClicked(view: View) {
        // formatUrl may be given a null msgCenter; an empty result is replaced in
        // jumpMessageDetail.
        commonViewModel.formatUrl(commonViewModel.getH5Config()?.msgCenter).let {
            jumpMessageDetail(it)
        }
    }

    private fun jumpMessageDetail(link: String?) {
        // A null or empty link falls back to msgCenter and then to a fixed message page path, so
        // openLink always receives a non-empty url.
        val url = if (link.isNullOrEmpty()) {
            commonViewModel.getH5Config()?.msgCenter.nullTOEmpty().ifEmpty {
                "/html/components/message.html"
            }
        } else {
            link
        }
        openLink(this, url)
    }

    private fun onSwitchCampusClicked(view: View) {
        (activity as FragmentPo).switchCampus()
    }

    private fun onMessageCenterClicked(view: View) {
        // 从当前显示的消息中提取链接
        messageFlipperHelper?.getCurrentData()?.msgLink?.let { link ->
            jumpMessageDetail(link)
            return
        }
        // Reached when there is no helper, no current message or no link, and opens the message
        // center instead.
        jumpMessageDetail(null)
    }

    private fun onScrollMessageClicked(data: AppMessage) {
        // 提取消息链接并处理跳转逻辑
        jumpMessageDetail(data.msgLink)
    }

    /**
     * data is not used; each refresh goes to a flow observed above, so the results come back
     * through the other handlers.
     */
    private fun onCampusSwitchSuccess(homeFragment: HomeFragment, data: String?) {
        // 刷新标题、消息、应用列表及首页网页
        homeFragment.setChannelTitle()
        homeFragment.mainViewModel.getUnReadMessageList()
        homeFragment.mainViewModel.appUse()
        homeFragment.webFragment?.reload(homeFragment.commonViewModel.homeUrl)

    }

    private fun onScanLoading(homeFragment: HomeFragment, data: Boolean) {
        // true shows the progress text and false hides it.
        homeFragment.autoLoading("识别中···", data)
    }

    private fun onScanFail(homeFragment: HomeFragment, data: XResult.FAIL<*>) {
        // An empty failure message falls back to a generic recognition-failed text.
        ToastManager.showToast(
            homeFragment,
            data.msg.ifEmpty { "二维码识别失败" })
    }

    private fun onScanSuccess(homeFragment: HomeFragment, data: ScanBean?) {
        data?.let {
            // actionType 1 only shows the returned message; any other value opens actionUrl.
            when (data.actionType) {
                1 -> {
                    ToastManager.showToast(
                        homeFragment,
                        data.message.nullTOEmpty().ifEmpty { "二维码识别失败" })
                }

                else -> {
                    openLink(homeFragment, data.actionUrl)
                }
            }
        }
    }

    private fun onUnReadMessageFail(homeFragment: HomeFragment, data: XResult.FAIL<*>) {
        homeFragment.updateMessageList()
    }

    private fun onUnReadMessageSuccess(homeFragment: HomeFragment, data: AppMessageList?) {
        // Count is the list size, with null data or list counting as 0; 150 messages show 99+ as
        // text while the launcher badge is set to 150.
        val size = data?.list?.size ?: 0
        val unReadCount = homeFragment.vBinding.unReadCount
        if (size > 0) {
            homeFragment.vBinding.unReadCount.text = if (size > 99) "99+" else "$size"
            homeFragment.updateMessageList(data?.list)
            PushManager.setBadgeNum(size, homeFragment.context)
        } else {
            PushManager.setBadgeNum(0, homeFragment.context)
            homeFragment.updateMessageList()
        }
        // An empty result hides the count, so a stale number is never left on screen.
        unReadCount.isVisible = size > 0
    }

    private fun onAppUseSuccess(homeFragment: HomeFragment, data: List<App>?) {
        // data is not used; the adapter reads appUseState directly, so the comparison uses the
        // same success value.
        val currentList = homeFragment.mainViewModel.appUseState.successValue
        // List equality, so a refresh that returns equal apps skips the full rebind.
        if (homeFragment.cachedAppList != currentList) {
            homeFragment.cachedAppList = currentList
            homeFragment.homeAdapter.notifyDataSetChanged()
        }
    }
}
