/*
 * Shows the signed-in user's profile header above a settings list that mixes fixed entries from
 * mainViewModel.mineText with app-menu entries cached from commonViewModel.appList(). bindView
 * attaches the list, the logout button and an optional screenshot-permission toggle, and observer
 * reacts to view-model state for list refresh, logout, hospital switching and language loading and
 * switching. A tapped row reaches onItemClick, which routes by row position for the first row and
 * the app rows and otherwise by matching the row's displayed text against translated labels.
 * Hospital and language switches both end by relaunching SplashActivity in a cleared task.
 */
package com.tortalix.mmcp.module.home.fragment

import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tortalix.libbase.base.BaseFragment
import com.tortalix.libbase.base.helper.ScreenShotHelper
import com.tortalix.libbase.base.lanuage.TranslateUtil
import com.tortalix.libbase.base.lanuage.TranslateUtil.setServerDataText
import com.tortalix.libbase.base.lanuage.TranslateUtil.translate
import com.tortalix.libbase.base.route.navigationActivity
import com.tortalix.libbase.base.util.EncryptUtil
import com.tortalix.libbase.base.util.SharePreferenceUtil
import com.tortalix.libbase.base.util.dpToPx
import com.tortalix.libbase.base.util.getXColor
import com.tortalix.libbase.base.util.nullTOEmpty
import com.tortalix.libbase.base.view.ToastManager
import com.tortalix.libjsbridge.util.checkReadPhonePermission
import com.tortalix.libjsbridge.util.checkStorePermission
import com.tortalix.libjsbridge.util.getStorePermission
import com.tortalix.libmmcpapi.api.util.ImageHelper
import com.tortalix.libmmcpcommon.bean.LanguageItemDTO
import com.tortalix.libmmcpcommon.bean.UserItem
import com.tortalix.libmmcpcommon.model.CommonViewModel
import com.tortalix.libmmcpcommon.model.LanguageViewModel
import com.tortalix.libmmcpcommon.utils.clearCache
import com.tortalix.libmmcpcommon.utils.exitUser
import com.tortalix.libmmcpcommon.utils.shareApp
import com.tortalix.libmmcpcommon.utils.showSingleChoiceDialog
import com.tortalix.mmcp.R
import com.tortalix.mmcp.databinding.FragmentMineBinding
import com.tortalix.mmcp.databinding.ItemAddressBinding
import com.tortalix.mmcp.module.home.activity.AddressActivity
import com.tortalix.mmcp.module.home.activity.FragmentPo
import com.tortalix.mmcp.module.home.activity.MyTabSortActivity
import com.tortalix.mmcp.module.home.activity.NetStateActivity
import com.tortalix.mmcp.module.home.activity.VersionInfoActivity
import com.tortalix.mmcp.module.home.activity.listActivity.ConfigListActivity
import com.tortalix.mmcp.module.home.model.MainTabViewModel
import com.tortalix.mmcp.module.login.activity.SplashActivity
import com.tortalix.mmcp.module.wintalk.MyWinTalkActivity
import com.tortalix.mmcp.module.wintalk.WinTalkStartActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import app.ble.BleConfig

class MyFragment : BaseFragment<FragmentMineBinding>() {
     val mainViewModel by sharedViewModel<MainTabViewModel>()
     val commonViewModel by sharedViewModel<CommonViewModel>()
    private val languageViewModel by viewModel<LanguageViewModel>()
     /**
      * Snapshot of commonViewModel.appList() that the adapter indexes into; it is reassigned in
      * bindView and on each appListState success, always before the adapter is told to redraw.
      */
     var cachedAppList: List<UserItem> = emptyList()

    /**
     * Fills name and icon only when an account exists, choosing the woman drawable when
     * userGenderDesc contains the checked character and the man drawable otherwise; the cast
     * requires the host activity to be a FragmentPo or it throws ClassCastException.
     */
    fun initView(isInit: Boolean) {
        commonViewModel.account?.also {
            vBinding.nameMine.text = it.userName.nullTOEmpty()
            vBinding.iconMine.setImageResource(if (it.userGenderDesc.contains("女")) R.drawable.woman else R.drawable.man)
        }
        (requireActivity() as FragmentPo).setChannelTv(vBinding.changeTv, isInit)
    }

    private val adapter = object : RecyclerView.Adapter<ItemViewHolder>() {
        override fun getItemCount(): Int {
            // Row count is fixed entries plus app entries, e.g. 5 fixed and 2 apps give 7 rows.
            return mainViewModel.mineText.size + cachedAppList.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
            return ItemViewHolder(
                ItemAddressBinding.inflate(
                    LayoutInflater.from(context),
                    parent,
                    false
                )
            )
        }

        override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
            val holderBinding = holder.binding
            // The binding is stored as the root's tag so onItemClick can read the displayed text
            // back from the clicked view.
            holderBinding.root.tag = holderBinding
            val text: String
            holderBinding.miniIcon.isVisible = true
            // Row layout: position 0 is mineText[0], positions 1..n are cachedAppList[position -
            // 1], and positions above n are mineText[position - n]; with 2 apps, position 3 maps
            // to mineText[1] and position 6 to mineText[4].
            if (position == 0 || position > cachedAppList.size) {
                val index = if (position == 0) 0 else position - cachedAppList.size
                holderBinding.miniIcon.setImageResource(mainViewModel.mineText[index].first)
                text = mainViewModel.mineText[index].second
            } else {
                val item = cachedAppList[position - 1]
                ImageHelper.loadImage(
                    context,
                    commonViewModel.formatUrl(item.appMenuIcon),
                    R.drawable.person_config,
                    holderBinding.miniIcon
                )
                text = item.appMenuName
            }
            // True only for the app rows, whose text is handed to setServerDataText with this
            // flag.
            val isLBs = position in 1..cachedAppList.size
            holderBinding.text.setServerDataText(text, isLBs)
            holderBinding.run {
                this.right.isVisible = true
                this.isLarge.isVisible = false
                // 对讲功能被禁用时，WiNTALK与切换音源置灰
                val isDisable = mainViewModel.isTalkFeatureDisabled() && (text == "WiNTALK" || text == ("切换音源".translate() ?: ""))
                holderBinding.text.setTextColor(
                    when (isDisable) {
                        true -> context?.getXColor(R.color.cl_999999)
                        false -> context?.getXColor(R.color.black)
                    } ?: Color.BLACK
                )
                holderBinding.root.isClickable = !isDisable // 禁用时不可点击
                holderBinding.root.isEnabled = !isDisable
                // Reads bindingAdapterPosition at click time instead of the bound position, so
                // rows that moved after binding still route correctly.
                this.root.setOnClickListener {
                    onItemClick(holder.bindingAdapterPosition, it)
                }
            }
        }
    }

    /**
     * Logs the tapped name after a 500 ms delay on the Default dispatcher, then routes: position 0
     * and the app range go by index, every other row by the first translated label its text
     * contains, so branch order decides which label wins when several match.
     */
    fun onItemClick(position: Int, childView: View) {
        // Clicks on views without the binding tag are ignored.
        val holderBinding = childView.tag as? ItemAddressBinding ?: return
        val name = holderBinding.text.text.toString()
        // Launched in lifecycleScope, so the delayed log is dropped if that scope is cancelled
        // before the 500 ms pass.
        lifecycleScope.launch(Dispatchers.Default) {
            delay(500)
            mainViewModel.uploadLog("", name, -1)
        }
        if (position == 0) {
            navigationActivity(ConfigListActivity::class.java, 3)
        } else if (name.contains("切换医院".translate() ?: "")) {
            // Index of the hospital flagged isWorking, or -1 when none is.
            val workDoctorIndex = mainViewModel.getHospital().indexOfFirst { it.isWorking }
            // The switch is requested only when the dialog is confirmed and the chosen index
            // differs from the working one.
            baseActivity.showSingleChoiceDialog(
                "选择医院", R.drawable.custom_radio_selector,
                mainViewModel.getHospital(), workDoctorIndex, { it.hospitalName },
                true
            ) { index, isConfirm ->
                if (isConfirm && index != workDoctorIndex) mainViewModel.switchHospital(mainViewModel.getHospital()[index].hospitalId)
            }
        } else if (position in 1..cachedAppList.size) {
            // App rows open ConfigListActivity with 1 and pass the app's appId under USER_ITEM_ID.
            navigationActivity(
                ConfigListActivity::class.java, 1,
                mapOf("USER_ITEM_ID" to cachedAppList[position - 1].appId)
            )
        } else if (name.contains("通讯录".translate() ?: "")) {
            navigationActivity(AddressActivity::class.java, true)
        } else if (name.contains("版本信息".translate() ?: "")) {
            navigationActivity(VersionInfoActivity::class.java)
        } else if (name.contains("网络状态".translate() ?: "")) {
            // The network state page opens only from the callback run once the read-phone
            // permission check passes.
            checkReadPhonePermission(baseActivity) {
                navigationActivity(NetStateActivity::class.java)
            }
        } else if (name.contains("清理缓存".translate() ?: "")) {
            clearCache()
        } else if (name.contains("底部栏配置".translate() ?: "")) {
            // Launched through the activity with request code 1001 and the current sortTabs, so
            // the result is delivered to the activity rather than this fragment.
            baseActivity.navigationActivity(
                MyTabSortActivity::class.java,
                mainViewModel.sortTabs,
                requestCode = 1001
            )
        } else if (name.contains("关于MY".translate() ?: "")) {
            navigationActivity(ConfigListActivity::class.java, 4)
        } else if (name.contains("WiNTALK".translate() ?: "")) {
            // Opens MyWinTalkActivity when BleConfig.client.reconnect() returns true, otherwise
            // WinTalkStartActivity.
            if (BleConfig.client.reconnect()) navigationActivity(MyWinTalkActivity::class.java)
            else navigationActivity(WinTalkStartActivity::class.java, true)
        } else if (name.contains("分享".translate() ?: "")) {
            baseActivity.shareApp(commonViewModel.formatUrl("mmcp-web-app/#/download", true))
        } else if (name.contains("切换音源".translate() ?: "")) {
            // USE_TALK is read as a string and decrypted with AES when a randomKey is set, before
            // being parsed as a boolean.
            var useTalkValue = SharePreferenceUtil.preferences.getString("USE_TALK", "").nullTOEmpty()
            if (SharePreferenceUtil.randomKey.isNotEmpty()) {
                useTalkValue = EncryptUtil.decryptStringAES(useTalkValue, SharePreferenceUtil.randomKey).nullTOEmpty()
            }
            // 未保存或无法解析时按 false 处理
            val useTalk = if (useTalkValue.isEmpty()) false else useTalkValue.toBooleanStrictOrNull() ?: false
            // A stored "true" checks index 0 (WinTalk); "false", an unparsable value or nothing
            // checks index 1; confirming writes true only when index 0 is picked.
            baseActivity.showSingleChoiceDialog(
                "音源选择", R.drawable.custom_radio_selector,
                listOf("WinTalk", "手机"), if (useTalk) 0 else 1, { it },
                false
            ) { index, isConfirm -> if (isConfirm) SharePreferenceUtil.putAsync("USE_TALK", index == 0) }
        } else if (name.contains("切换语言".translate() ?: "")) {
            // Only requests the list; the dialog is shown later by the getLanguageItemsState
            // observer.
            languageViewModel.loadLanguageItems()
        }
    }

    /**显示语言切换单选Dialog*/
     fun showLanguageDialog(items: List<LanguageItemDTO>) {
        // 找到当前语言对应的索引用于高亮回显
        val currentCode = TranslateUtil.currentLanguageCode()
        // When the current code is not in the list, index 0 is highlighted instead of -1.
        val checkedIndex = items.indexOfFirst { it.languageItemCode == currentCode }.takeIf { it >= 0 } ?: 0
        baseActivity.showSingleChoiceDialog(
            "切换语言", R.drawable.custom_radio_selector,
            items, checkedIndex,
            displayText = { it.languageItemName }, // ← 直接使用 languageItemName 显示，不做本地化映射
            isServerData = true
        ) { index, isConfirm ->
            if (isConfirm) {
                val selected = items[index]
                // Confirming the language already in use does nothing, so no download or restart
                // follows.
                if (selected.languageItemCode != currentCode) {
                    languageViewModel.switchLanguage(selected.languageItemCode)
                }
            }
        }
    }

    class ItemViewHolder(val binding: ItemAddressBinding) : RecyclerView.ViewHolder(binding.root)

    /**
     * initView runs and cachedAppList is loaded before the adapter is attached, so the first
     * getItemCount already counts the app rows.
     */
    override fun bindView() {
        initView(true)
        cachedAppList = commonViewModel.appList()
        this.vBinding.run {
            listMine.layoutManager = LinearLayoutManager(context)
            listMine.adapter = adapter
            listMine.addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    // Adds 3 dp below every row.
                    outRect.bottom = this@MyFragment.dpToPx(3)
                }
            })
            exit.setOnClickListener {
                // Only starts the logout request; exitUser runs later from the exitState observer.
                mainViewModel.httpExitUser()
            }
        }
        if (activity != null) {
            baseActivity.run {
                // 检查存储权限
                if (!isGrantPermissions(getStorePermission(this))) {
                    this@MyFragment.vBinding.screen.isVisible = true
                    // 截屏监听
                    this@MyFragment.vBinding.screen.setOnClickListener {
                        // Denial unchecks the toggle; a grant hides it and starts
                        // ScreenShotHelper's listener.
                        checkStorePermission(
                            this,
                            { this@MyFragment.vBinding.screen.isChecked = false }
                        ) {
                            this@MyFragment.vBinding.screen.isVisible = false
                            ScreenShotHelper.startListener()
                        }
                    }
                }
            }
        }
    }


    override fun observer() {
       // A successful campus switch refreshes the header and channel text with isInit false.
       commonViewModel.switchCampusState.xCollect { res ->//切换院区
            res.onSuccess { initView(false) }
        }
        mainViewModel.appListState.xCollect {//应用列表
            it.onSuccess {
                cachedAppList = commonViewModel.appList()
                // cachedAppList is updated even when the fragment has no activity, but the redraw
                // is only posted to the UI thread when an activity exists.
                activity?.runOnUiThread {
                    adapter.notifyDataSetChanged()
                }
            }
        }
        mainViewModel.exitState.xCollect {//退出登录
            // Loading state drives the loading indicator, and completion hands off to exitUser.
            it.onLoading { loading -> autoLoading(isLoading = loading) }
                .onComplete { exitUser() }
        }
        // 监听切换回调
        mainViewModel.switchHospitalState.xCollect { result ->
            result.onLoading { autoLoading("切换中···", isLoading = it) }
                .onSuccess {
                    ToastManager.showToast(
                        this,
                        "切换完成",
                        ToastManager.ToastType.SUCCESS
                    ) {
                        // After the success toast, SplashActivity is started with NEW_TASK and
                        // CLEAR_TASK so the old back stack is discarded.
                        navigationActivity(
                            SplashActivity::class.java, null, null,
                            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        )
                    }
                }.onFail {
                    ToastManager.showToast(
                        this@MyFragment,
                        it.msg.ifEmpty { "切换失败" }
                    )
                }
        }
        // 监听语言列表拉取回调
        languageViewModel.getLanguageItemsState().xCollect { result ->
            result.onLoading { autoLoading(isLoading = it) }
                .onSuccess { items ->
                    if (!items.isNullOrEmpty()) {
                        // A null or empty list is reported with the same failure toast as a failed
                        // request.
                        showLanguageDialog(items)
                    } else {
                        ToastManager.showToast(this, "获取语言列表失败")
                    }
                }.onFail {
                    ToastManager.showToast(this@MyFragment, it.msg.ifEmpty { "获取语言列表失败" })
                }
        }
        // 监听语言切换回调
        languageViewModel.getSwitchState().xCollect { result ->
            result.onLoading { autoLoading("下载语言包···", isLoading = it) }
                .onSuccess {
                    ToastManager.showToast(
                        this, "语言已切换，重启应用后生效", ToastManager.ToastType.SUCCESS
                    ) {
                        // Unlike the hospital switch, the token is cleared before relaunching
                        // SplashActivity in a fresh task.
                        mainViewModel.clearToken()
                        navigationActivity(
                            SplashActivity::class.java, null, null,
                            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        )
                    }
                }.onFail {
                    // An empty failure message is replaced with a retry prompt.
                    ToastManager.showToast(this@MyFragment, it.msg.ifEmpty { "下载失败请重试" })
                }
        }
    }
}
