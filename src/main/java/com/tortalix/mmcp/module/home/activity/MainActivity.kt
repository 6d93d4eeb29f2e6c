package com.tortalix.mmcp.module.home.activity

import android.app.AlertDialog
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.adapter.FragmentStateAdapter
import cn.ixsatro.bottomdialog.BottomDialog
import com.google.android.material.tabs.TabLayoutMediator
import com.tortalix.libbase.base.BaseActivity
import com.tortalix.libbase.base.util.SharePreferenceUtil
import com.tortalix.libbase.base.util.nullTOEmpty
import com.tortalix.libjsbridge.WebFragment
import com.tortalix.libjsbridge.util.openLink
import com.tortalix.libjsbridge.model.WebModel
import com.tortalix.libjsbridge.view.SpeechComponentsDialog
import com.tortalix.libmmcpapi.api.util.ImageHelper
import com.tortalix.libmmcpcommon.bean.HomeActivityNotification
import com.tortalix.libmmcpcommon.bean.MainTab
import com.tortalix.libmmcpcommon.model.CommonViewModel
import com.tortalix.libmmcpcommon.utils.addressKeys
import com.tortalix.libmmcpcommon.utils.buildSwitchCamPusDialog
import com.tortalix.libmmcpcommon.utils.setCampusChannelTv
import com.tortalix.mmcp.R
import com.tortalix.mmcp.databinding.ActivityMainBinding
import com.tortalix.mmcp.databinding.DialogHomeBinding
import com.tortalix.mmcp.databinding.LayoutUpdateBinding
import com.tortalix.mmcp.databinding.TabItemBinding
import com.tortalix.mmcp.module.home.fragment.AddressListFragment
import com.tortalix.mmcp.module.home.fragment.HomeFragment
import com.tortalix.mmcp.module.home.fragment.MyFragment
import com.tortalix.mmcp.module.home.fragment.OldWorkPlatFormFragment
import com.tortalix.mmcp.module.home.fragment.ScheduleFragment
import com.tortalix.mmcp.module.home.model.MainTabViewModel
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import kotlin.jvm.internal.Ref

/**
 * The old main screen (work info isNewVersion false): a ViewPager2 of the role's tabs under a
 * TabLayout, the update dialog, home pop-up notices, push and the speech components dialog.
 */
class MainActivity : BaseActivity<ActivityMainBinding>(), FragmentPo {
    val mainViewModel by viewModel<MainTabViewModel>()
    val commonViewModel by viewModel<CommonViewModel>()
    private val webModel by viewModel<WebModel>()

    /** The schedule tab's web page, reloaded when the schedule changes. */
    var scheduleWebFragment: WebFragment? = null

    val updateBinding: LayoutUpdateBinding by lazy { inflateUpdateBinding(this) }
    val speechComponentsDialog: SpeechComponentsDialog by lazy { createSpeechComponentsDialog(this) }
    val dialog: AlertDialog by lazy { createDialog(this) }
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
        vBinding.mainSpeech.setOnClickListener { speechComponentsDialog.show(supportFragmentManager, "speech") }
        initPush()
        mainViewModel.appTabList()
        mainViewModel.getHomeActivityShow()
        commonViewModel.checkUpdate()
    }

    override fun observer() {
        mainViewModel.tabListState.xCollect { observeTabsUi(it) }
        mainViewModel.appListState.xCollect { observeAppList(it) }
        mainViewModel.newCloudAppListState.xCollect { observeCloudApp(it) }
        mainViewModel.dateState.xCollect { observeScheduleMessageVisibility(it) }
        mainViewModel.homeActivityState.xCollect { observeHomeActivityNotifications(it) }
        commonViewModel.processState.xCollect { observeProcessInfo(it) }
        commonViewModel.updateState.xCollect { observeUpdateBean(it) }
        commonViewModel.switchCampusState.xCollect { observeScheduleReload(it) }
    }

    /** Rebuilds the pages and tab views from the role's tabs, then places the schedule red dot. */
    fun updateTabUI() {
        mainViewModel.updateTabs()
        vBinding.mainLayout.adapter?.notifyDataSetChanged()
        vBinding.mainLayout.offscreenPageLimit = mainViewModel.tabs.size.coerceAtLeast(1)
        mainViewModel.getScheduleFromDate()
        lifecycleScope.launch { positionScheduleMessage() }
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
        binding.isRemind.setOnClickListener(DialogClickListener(Ref.ObjectRef<Any>().apply { element = this@MainActivity }, item.activityId, homeDialog, 0))
        binding.close.setOnClickListener { homeDialog.dismiss() }
        binding.picture.setOnClickListener {
            homeDialog.dismiss()
            item.jumpUrl?.takeIf { it.isNotEmpty() }?.let { url -> openLink(url) }
        }
        homeDialog.setOnDismissListener { lifecycleScope.launch { showNextHomeActivityDialog(list, index) } }
        homeDialog.show()
    }

    override fun hideTabLayout(isShow: Boolean) {
        val v = if (isShow) View.VISIBLE else View.GONE
        vBinding.tabLayout.visibility = v
        vBinding.tabBg.visibility = v
    }

    override fun setChannelTv(channelTv: TextView, isInit: Boolean) {
        onChannelTvClick(this, channelTv, isInit)
    }

    override fun switchCampus() {
        if (commonViewModel.regionOrg.size > 1) switchCampusDialog.show()
    }

    override fun switchDrawer() {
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
                is MainTab.WorkPlatformTab -> OldWorkPlatFormFragment() to null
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

        @JvmStatic
        fun inflateUpdateBinding(host: MainActivity) = LayoutUpdateBinding.inflate(host.layoutInflater)

        @JvmStatic
        fun createSpeechComponentsDialog(host: MainActivity) = SpeechComponentsDialog(host.webModel)

        @JvmStatic
        fun createDialog(host: MainActivity): AlertDialog =
            AlertDialog.Builder(host).setView(host.updateBinding.root).setCancelable(false).create()

        @JvmStatic
        fun createSwitchCampusDialog(host: MainActivity) = host.buildSwitchCamPusDialog(host.commonViewModel, 0.4f)

        /** Shows the campus on [channelTv]; with several campuses a tap opens the switch dialog. */
        @JvmStatic
        fun onChannelTvClick(host: MainActivity, channelTv: TextView, isInit: Boolean) {
            val disable = host.commonViewModel.regionOrg.size <= 1
            val onClick: ((View) -> Unit)? = if (isInit) { { host.switchCampus() } } else null
            setCampusChannelTv(host, host.commonViewModel, channelTv, if (disable) null else R.drawable.bottom_arrow, 25, onClick)
        }

        /** "Don't remind again": remembers the notice and closes its dialog. */
        @JvmStatic
        fun onHomeActivityRemind(host: Ref.ObjectRef<*>, value: String, dialog: AlertDialog, v: View) {
            SharePreferenceUtil.preferences.edit().putBoolean(REMIND_KEY + value, true).apply()
            dialog.dismiss()
        }
    }
}
