package com.tortalix.mmcp.module.home.activity

import android.app.AlertDialog
import android.view.View
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.tortalix.libjsbridge.view.SpeechComponentsDialog
import com.tortalix.libmmcpcommon.bean.HomeActivityNotification
import com.tortalix.libmmcpcommon.utils.setCampusChannelTv
import com.tortalix.mmcp.R
import com.tortalix.mmcp.databinding.ActivityMainBinding
import com.tortalix.mmcp.module.home.fragment.OldWorkPlatFormFragment
import kotlinx.coroutines.launch

/**
 * The old main screen (work info isNewVersion false): a ViewPager2 of the role's tabs under a
 * TabLayout, the update dialog, home pop-up notices, push and the speech components dialog.
 */
class MainActivity : MainScreenActivity<ActivityMainBinding>() {
    val speechComponentsDialog: SpeechComponentsDialog by lazy { SpeechComponentsDialog(webModel) }

    override fun bindView() {
        vBinding.watermark.setWaterMark(commonViewModel.waterMark, this)
        attachTabs(vBinding.mainLayout, vBinding.tabLayout) { OldWorkPlatFormFragment() }
        vBinding.mainSpeech.setOnClickListener { speechComponentsDialog.show(supportFragmentManager, "speech") }
        loadMainScreen()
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
        updatePages(vBinding.mainLayout)
        mainViewModel.getScheduleFromDate()
        lifecycleScope.launch { positionScheduleMessage() }
    }

    /** Shows the pop-up notice at [index]; closing it shows the next one after a short delay. */
    fun showHomeActivityDialog(list: List<HomeActivityNotification>, index: Int = 0) =
        showHomeNotice(list, index, 0) { showNextHomeActivityDialog(list, it) }

    override fun hideTabLayout(isShow: Boolean) {
        val visibility = if (isShow) View.VISIBLE else View.GONE
        vBinding.tabLayout.visibility = visibility
        vBinding.tabBg.visibility = visibility
    }

    override fun setChannelTv(channelTv: TextView, isInit: Boolean) {
        onChannelTvClick(this, channelTv, isInit)
    }

    override fun switchDrawer() {
    }

    companion object {
        /** Shows the campus on [channelTv]; with several campuses a tap opens the switch dialog. */
        @JvmStatic
        fun onChannelTvClick(host: MainActivity, channelTv: TextView, isInit: Boolean) {
            val disable = host.commonViewModel.regionOrg.size <= 1
            val onClick: ((View) -> Unit)? = if (isInit) { { host.switchCampus() } } else null
            setCampusChannelTv(host, host.commonViewModel, channelTv, if (disable) null else R.drawable.bottom_arrow, 25, onClick)
        }

        /** "Don't remind again": remembers the notice and closes its dialog. */
        @JvmStatic
        fun onHomeActivityRemind(host: Any, activityId: String, dialog: AlertDialog, v: View) = muteNotice(activityId, dialog)
    }
}
