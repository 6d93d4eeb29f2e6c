package com.tortalix.mmcp.module.home.activity

import android.app.AlertDialog
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.adapter.FragmentStateAdapter
import cn.ixsatro.bottomdialog.BottomDialog
import com.google.android.material.tabs.TabLayoutMediator
import com.tortalix.libbase.base.BaseActivity
import com.tortalix.libbase.base.util.SharePreferenceUtil
import com.tortalix.libbase.base.util.nullTOEmpty
import com.tortalix.libjsbridge.WebFragment
import com.tortalix.libjsbridge.model.WebModel
import com.tortalix.libjsbridge.util.openLink
import com.tortalix.libjsbridge.view.SimpleSpeechDialog
import com.tortalix.libmmcpapi.api.util.ImageHelper
import com.tortalix.libmmcpcommon.bean.HomeActivityNotification
import com.tortalix.libmmcpcommon.bean.MainTab
import com.tortalix.libmmcpcommon.model.CommonViewModel
import com.tortalix.libmmcpcommon.utils.addressKeys
import com.tortalix.libmmcpcommon.utils.buildSwitchCamPusDialog
import com.tortalix.libmmcpcommon.utils.setCampusChannelTv
import com.tortalix.mmcp.R
import com.tortalix.mmcp.databinding.ActivityMainNewBinding
import com.tortalix.mmcp.databinding.DialogHomeBinding
import com.tortalix.mmcp.databinding.LayoutUpdateBinding
import com.tortalix.mmcp.databinding.TabItemBinding
import com.tortalix.mmcp.module.home.fragment.AddressListFragment
import com.tortalix.mmcp.module.home.fragment.HomeFragment
import com.tortalix.mmcp.module.home.fragment.MyFragment
import com.tortalix.mmcp.module.home.fragment.ScheduleFragment
import com.tortalix.mmcp.module.home.fragment.WorkPlatformFragment
import com.tortalix.mmcp.module.home.model.MainTabViewModel
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import kotlin.jvm.internal.Ref

/**
 * The new main screen (work info isNewVersion true): a drawer holding the Me page, the role's
 * tabs with a "more" tab that opens the other tabs in a bottom dialog, a one-time gesture guide,
 * the speech dialog, home pop-up notices and the update dialog.
 */
class MainNewActivity : BaseActivity<ActivityMainNewBinding>(), FragmentPo {
    val mainViewModel by viewModel<MainTabViewModel>()
    val commonViewModel by viewModel<CommonViewModel>()
    private val webModel by viewModel<WebModel>()

    var scheduleWebFragment: WebFragment? = null
    var tabMoreDialog: BottomDialog? = null

    val speechDialog: SimpleSpeechDialog by lazy { createSpeechDialog(this) }
    val updateBinding: LayoutUpdateBinding by lazy { createUpdateBinding(this) }
    val dialog: AlertDialog by lazy { createHomeDialog(this) }
    private val switchCampusDialog: BottomDialog by lazy { createSwitchCampusDialog(this) }

    override fun bindView() {
        vBinding.watermark.setWaterMark(commonViewModel.waterMark, this)
        vBinding.mainLayout.isUserInputEnabled = false
        vBinding.mainLayout.adapter = TabsAdapter()
        TabLayoutMediator(vBinding.tabLayout, vBinding.mainLayout) { tab, position ->
            val item = mainViewModel.tabs[position]
            tab.customView = TabItemBinding.inflate(layoutInflater).apply {
                tabName.text = item.name
                tabIcon.setImageResource(item.icon)
            }.root
        }.attach()
        vBinding.tabMore.tabName.text = "更多"
        vBinding.tabMore.root.setOnClickListener { showTabMoreDialog() }
        // The gesture guide is shown once, until it is tapped away.
        if (!SharePreferenceUtil.preferences.getBoolean(GUIDE_KEY, false)) {
            vBinding.gestureBg.visibility = View.VISIBLE
            vBinding.guideView.visibility = View.VISIBLE
        }
        vBinding.gestureBg.setOnClickListener { onGestureBgClick(this, it) }
        readLocalWinTalkAddress()
        mainViewModel.appTabList()
        mainViewModel.getHomeActivityShow()
        commonViewModel.checkUpdate()
    }

    override fun observer() {
        mainViewModel.tabListState.xCollect { observeCommonInfoState(it) }
        mainViewModel.appListState.xCollect { observeHomeTabs(it) }
        mainViewModel.newCloudAppListState.xCollect { observeCloudApp(it) }
        mainViewModel.dateState.xCollect { observeDateSummary(it) }
        mainViewModel.homeActivityState.xCollect { observeHomeActivityNotices(it) }
        commonViewModel.processState.xCollect { observeDocPointProcessDraftState(it) }
        commonViewModel.updateState.xCollect { observeAppUpdateLiveData(it) }
        commonViewModel.switchCampusState.xCollect { observeRefreshScheduleWeb(it) }
    }

    /** Rebuilds the shown and the "more" tabs, the pages and the red dot of the schedule tab. */
    fun updateTabUI() {
        mainViewModel.updateTabs()
        mainViewModel.updateNewTabs()
        vBinding.mainLayout.adapter?.notifyDataSetChanged()
        vBinding.mainLayout.offscreenPageLimit = mainViewModel.tabs.size.coerceAtLeast(1)
        vBinding.tabMore.root.visibility = if (mainViewModel.moreTabs.isEmpty()) View.GONE else View.VISIBLE
        tabMoreDialog?.contentBuilder?.updateContent(0)
        mainViewModel.getScheduleFromDate()
        lifecycleScope.launch { updateScheduleMessagePosition() }
    }

    private fun showTabMoreDialog() {
        val d = tabMoreDialog ?: BottomDialog.builder(this, false) {
            setPeekHeightProportion(0.4f)
            content(TabMoreDialogContent(this@MainNewActivity))
        }.also { tabMoreDialog = it }
        d.show()
    }

    /** Reconnects the WiNTALK recorder saved on this phone, if any. */
    fun readLocalWinTalkAddress() {
        lifecycleScope.launch { initBlueDevice() }
    }

    fun showSpeechDialog() {
        if (!speechDialog.isAdded) speechDialog.show(supportFragmentManager, "speech")
    }

    /** Shows the pop-up notice at [index]; closing it shows the next one after a short delay. */
    fun showHomeActivityDialog(list: List<HomeActivityNotification>, index: Int = 0) {
        val item = list.getOrNull(index) ?: return
        if (SharePreferenceUtil.preferences.getBoolean(REMIND_KEY + item.activityId, false)) {
            showHomeActivityDialog(list, index + 1)
            return
        }
        val binding = DialogHomeBinding.inflate(layoutInflater)
        val homeDialog = AlertDialog.Builder(this).setView(binding.root).create()
        ImageHelper.loadImage(this, item.activityIcon, android.R.color.transparent, binding.picture)
        binding.isRemind.visibility = if (item.isRemind == 1) View.VISIBLE else View.GONE
        binding.isRemind.setOnClickListener(DialogClickListener(Ref.ObjectRef<Any>().apply { element = this@MainNewActivity }, item.activityId, homeDialog, 1))
        binding.close.setOnClickListener { homeDialog.dismiss() }
        binding.picture.setOnClickListener {
            homeDialog.dismiss()
            item.jumpUrl?.takeIf { it.isNotEmpty() }?.let { url -> openLink(url) }
        }
        homeDialog.setOnDismissListener { lifecycleScope.launch { showNextHomeActivityDialog(list, index) } }
        homeDialog.show()
    }

    override fun hideTabLayout(isShow: Boolean) {
        vBinding.tabLayoutLl.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    override fun setChannelTv(channelTv: TextView, isInit: Boolean) {
        val disable = commonViewModel.regionOrg.size <= 1
        val onClick: ((View) -> Unit)? = if (isInit) { { onCampusChannelClick(disable, this, it) } } else null
        setCampusChannelTv(this, commonViewModel, channelTv, if (disable) null else R.drawable.bottom_arrow, 25, onClick)
    }

    override fun switchCampus() {
        if (commonViewModel.regionOrg.size > 1) switchCampusDialog.show()
    }

    /** Opens or closes the drawer; the Me page is put in it the first time. */
    override fun switchDrawer() {
        if (supportFragmentManager.findFragmentById(R.id.fragment_container) == null) {
            supportFragmentManager.beginTransaction().replace(R.id.fragment_container, MyFragment().apply { arguments = Bundle() }).commitNow()
        }
        if (vBinding.drawer.isDrawerOpen(GravityCompat.START)) vBinding.drawer.closeDrawer(GravityCompat.START)
        else vBinding.drawer.openDrawer(GravityCompat.START)
    }

    private inner class TabsAdapter : FragmentStateAdapter(this) {
        override fun getItemCount(): Int = mainViewModel.tabs.size

        override fun getItemId(position: Int): Long = mainViewModel.tabs[position].let { (it.javaClass.name + it.url).hashCode().toLong() }

        override fun containsItem(itemId: Long): Boolean = mainViewModel.tabs.any { (it.javaClass.name + it.url).hashCode().toLong() == itemId }

        override fun createFragment(position: Int): Fragment {
            val tab = mainViewModel.tabs[position]
            val (fragment, params) = when (tab) {
                is MainTab.HomeTab -> HomeFragment() to null
                is MainTab.ScheduleTab -> ScheduleFragment() to null
                is MainTab.WorkPlatformTab -> WorkPlatformFragment() to null
                is MainTab.AddressTab -> AddressListFragment() to mapOf(
                    "title" to tab.name, addressKeys[0] to commonViewModel.employeeInfo?.groupOrgId.nullTOEmpty()
                )
                is MainTab.MyTab -> MyFragment() to null
                else -> WebFragment() to mapOf("url" to tab.url)
            }
            fragment.arguments = Bundle().apply { params?.let { putSerializable("params", HashMap(it)) } }
            return fragment
        }
    }

    companion object {
        private const val REMIND_KEY = "HOME_ACTIVITY_REMIND_"
        private const val GUIDE_KEY = "MAIN_GESTURE_GUIDE"

        @JvmStatic
        fun createSpeechDialog(host: MainNewActivity) = SimpleSpeechDialog(host.webModel)

        @JvmStatic
        fun createUpdateBinding(host: MainNewActivity) = LayoutUpdateBinding.inflate(host.layoutInflater)

        @JvmStatic
        fun createHomeDialog(host: MainNewActivity): AlertDialog =
            AlertDialog.Builder(host).setView(host.updateBinding.root).setCancelable(false).create()

        @JvmStatic
        fun createSwitchCampusDialog(host: MainNewActivity) = host.buildSwitchCamPusDialog(host.commonViewModel, 0.4f)

        /** Hides the gesture guide for good. */
        @JvmStatic
        fun onGestureBgClick(host: MainNewActivity, view: View) {
            host.vBinding.gestureBg.visibility = View.GONE
            host.vBinding.guideView.visibility = View.GONE
            SharePreferenceUtil.preferences.edit().putBoolean(GUIDE_KEY, true).apply()
        }

        /** A tap on the campus name opens the switch dialog unless there is one campus only. */
        @JvmStatic
        fun onCampusChannelClick(disabled: Boolean, host: MainNewActivity, view: View) {
            if (!disabled) host.switchCampusDialog.show()
        }

        /** "Don't remind again": remembers the notice and closes its dialog. */
        @JvmStatic
        fun onRemindClick(host: Ref.ObjectRef<*>, value: String, dialog: AlertDialog, v: View) {
            SharePreferenceUtil.preferences.edit().putBoolean(REMIND_KEY + value, true).apply()
            dialog.dismiss()
        }

    }
}
