/*
 * Holds the view models and dialogs that both main screens share, and builds their tab pages and
 * home pop-up notices. A subclass calls attachTabs on its pager before anything calls updatePages,
 * because updatePages does nothing while the pager has no adapter. loadMainScreen starts the
 * loads, and the subclass observes their results. When the tab list changes, updatePages makes the
 * adapter and mediator read mainViewModel.tabs again. Notices are chained: closing one calls back
 * into the subclass, which asks for the next index.
 */
package com.tortalix.mmcp.module.home.activity

import android.app.AlertDialog
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBinding
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import cn.ixsatro.bottomdialog.BottomDialog
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.tortalix.libbase.base.BaseActivity
import com.tortalix.libbase.base.util.SharePreferenceUtil
import com.tortalix.libbase.base.util.nullTOEmpty
import com.tortalix.libjsbridge.WebFragment
import com.tortalix.libjsbridge.model.WebModel
import com.tortalix.libjsbridge.util.openLink
import com.tortalix.libmmcpapi.api.util.ImageHelper
import com.tortalix.libmmcpcommon.bean.HomeActivityNotification
import com.tortalix.libmmcpcommon.bean.MainTab
import com.tortalix.libmmcpcommon.model.CommonViewModel
import com.tortalix.libmmcpcommon.utils.addressKeys
import com.tortalix.libmmcpcommon.utils.buildSwitchCamPusDialog
import com.tortalix.mmcp.databinding.DialogHomeBinding
import com.tortalix.mmcp.databinding.LayoutUpdateBinding
import com.tortalix.mmcp.databinding.TabItemBinding
import com.tortalix.mmcp.module.home.fragment.AddressListFragment
import com.tortalix.mmcp.module.home.fragment.HomeFragment
import com.tortalix.mmcp.module.home.fragment.MyFragment
import com.tortalix.mmcp.module.home.fragment.ScheduleFragment
import com.tortalix.mmcp.module.home.model.MainTabViewModel
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * What the old and the new main screen share: the role's tab pages, the update dialog, the home
 * pop-up notices and the campus switch.
 */
abstract class MainScreenActivity<VB : ViewBinding> : BaseActivity<VB>(), FragmentPo {
    /**
     * These view models belong to the activity, so fragments that use sharedViewModel get the same
     * instances and see the same tab and app states.
     */
    val mainViewModel by viewModel<MainTabViewModel>()
    val commonViewModel by viewModel<CommonViewModel>()
    protected val webModel by viewModel<WebModel>()

    /** The schedule tab's web page, reloaded when the schedule changes. */
    var scheduleWebFragment: WebFragment? = null

    /**
     * Inflated once and used as the update dialog's content, so the update observers can write
     * into these views whether or not the dialog is showing.
     */
    val updateBinding: LayoutUpdateBinding by lazy { LayoutUpdateBinding.inflate(layoutInflater) }
    /**
     * Not cancelable, so the back key and taps outside do not close it; only code that holds
     * dialog can dismiss it.
     */
    val dialog: AlertDialog by lazy { AlertDialog.Builder(this).setView(updateBinding.root).setCancelable(false).create() }
    /**
     * Built on first use; switchCampus and the campus name tap both show this one instance.
     */
    val switchCampusDialog: BottomDialog by lazy { buildSwitchCamPusDialog(commonViewModel, 0.4f) }

    /** What both main screens load when they open: push, the role's tabs, the home notices, the update check. */
    protected fun loadMainScreen() {
        initPush()
        // The tab list comes back through tabListState, and the subclass's observer rebuilds the
        // tabs from it.
        mainViewModel.appTabList()
        mainViewModel.getHomeActivityShow()
        commonViewModel.checkUpdate()
    }

    /** Pages and tab views of the role's tabs; [workPage] makes this screen's workbench page. */
    protected fun attachTabs(pager: ViewPager2, tabLayout: TabLayout, workPage: () -> Fragment) {
        // Swiping is turned off, so pages change only through the tab layout.
        pager.isUserInputEnabled = false
        pager.adapter = TabsAdapter(workPage)
        // Each tab view is built from the tab at the same position in mainViewModel.tabs. After
        // attach, the mediator rebuilds the tab views whenever the adapter reports a data change.
        TabLayoutMediator(tabLayout, pager) { tab, position ->
            val item = mainViewModel.tabs[position]
            tab.customView = TabItemBinding.inflate(layoutInflater).apply {
                tabName.text = item.name
                tabIcon.setImageResource(item.icon)
            }.root
        }.attach()
    }

    /** Rebuilds the pages from the role's tabs. */
    protected fun updatePages(pager: ViewPager2) {
        // FragmentStateAdapter matches items by getItemId and containsItem, so a page whose class
        // and url are unchanged keeps its fragment. A page whose id is gone has its fragment
        // removed.
        pager.adapter?.notifyDataSetChanged()
        // Keeps every tab's page created. ViewPager2 rejects 0, so an empty tab list still sets 1.
        pager.offscreenPageLimit = mainViewModel.tabs.size.coerceAtLeast(1)
    }

    /**
     * Shows the pop-up notice at [index] unless it was muted; closing it calls [showNext] with the
     * index shown. [remindType] picks the host in DialogClickListener.
     */
    protected fun showHomeNotice(list: List<HomeActivityNotification>, index: Int, remindType: Int, showNext: suspend (Int) -> Unit) {
        // An index past the end ends the chain. For example, with three notices where the second
        // is muted, index 1 skips straight to index 2.
        val item = list.getOrNull(index) ?: return
        // A notice counts as muted once muteNotice has stored true under REMIND_KEY plus its
        // activityId.
        if (SharePreferenceUtil.preferences.getBoolean(REMIND_KEY + item.activityId, false)) {
            showHomeNotice(list, index + 1, remindType, showNext)
            return
        }
        val binding = DialogHomeBinding.inflate(layoutInflater)
        val homeDialog = AlertDialog.Builder(this).setView(binding.root).create()
        ImageHelper.loadImage(this, item.activityIcon, android.R.color.transparent, binding.picture)
        // The mute button is shown only when isRemind is exactly 1.
        binding.isRemind.visibility = if (item.isRemind == 1) View.VISIBLE else View.GONE
        binding.isRemind.setOnClickListener(DialogClickListener(this@MainScreenActivity, item.activityId, homeDialog, remindType))
        binding.close.setOnClickListener { homeDialog.dismiss() }
        binding.picture.setOnClickListener {
            homeDialog.dismiss()
            // With a null or empty jumpUrl, a tap on the picture only closes the dialog.
            item.jumpUrl?.takeIf { it.isNotEmpty() }?.let { url -> openLink(url) }
        }
        // Every way of closing the dialog ends here: the close button, the picture or the mute
        // button. showNext gets the index just shown, and it runs in lifecycleScope, so it is
        // cancelled if the activity is destroyed.
        homeDialog.setOnDismissListener { lifecycleScope.launch { showNext(index) } }
        homeDialog.show()
    }

    /**
     * With one region or none, the switch dialog is not shown.
     */
    override fun switchCampus() {
        if (commonViewModel.regionOrg.size > 1) switchCampusDialog.show()
    }

    /**
     * Tied to the activity's fragment manager and lifecycle.
     */
    private inner class TabsAdapter(private val workPage: () -> Fragment) : FragmentStateAdapter(this) {
        override fun getItemCount(): Int = mainViewModel.tabs.size

        /**
         * The id is the hash of the tab's class name plus its url. Tabs with the same class and
         * url get the same id.
         */
        override fun getItemId(position: Int): Long = mainViewModel.tabs[position].let { (it.javaClass.name + it.url).hashCode().toLong() }

        /**
         * This must use the same formula as getItemId. Otherwise saved fragments would be judged
         * stale and dropped.
         */
        override fun containsItem(itemId: Long): Boolean = mainViewModel.tabs.any { (it.javaClass.name + it.url).hashCode().toLong() == itemId }

        override fun createFragment(position: Int): Fragment {
            val tab = mainViewModel.tabs[position]
            // Tab types without their own fragment open their url in a WebFragment.
            val (fragment, params) = when (tab) {
                is MainTab.HomeTab -> HomeFragment() to null
                is MainTab.ScheduleTab -> ScheduleFragment() to null
                is MainTab.WorkPlatformTab -> workPage() to null
                is MainTab.AddressTab -> AddressListFragment() to mapOf(
                    "title" to tab.name, addressKeys[0] to commonViewModel.employeeInfo?.groupOrgId.nullTOEmpty()
                )
                is MainTab.MyTab -> MyFragment() to null
                else -> WebFragment() to mapOf("url" to tab.url)
            }
            // The params are copied into a HashMap because a Bundle needs a Serializable value.
            // Pages without params get an empty Bundle.
            fragment.arguments = Bundle().apply { params?.let { putSerializable("params", HashMap(it)) } }
            return fragment
        }
    }

    companion object {
        private const val REMIND_KEY = "HOME_ACTIVITY_REMIND_"

        /** "Don't remind again": remembers the notice and closes its dialog. */
        @JvmStatic
        fun muteNotice(activityId: String, dialog: AlertDialog) {
            // apply writes to disk later, but the in-memory value is set at once, so the very next
            // showHomeNotice check already sees the mute.
            SharePreferenceUtil.preferences.edit().putBoolean(REMIND_KEY + activityId, true).apply()
            dialog.dismiss()
        }
    }
}
