package com.tortalix.mmcp.module.home.activity

import android.app.AlertDialog
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.lifecycle.lifecycleScope
import cn.ixsatro.bottomdialog.BottomDialog
import com.tortalix.libbase.base.util.SharePreferenceUtil
import com.tortalix.libjsbridge.view.SimpleSpeechDialog
import com.tortalix.libmmcpcommon.bean.HomeActivityNotification
import com.tortalix.libmmcpcommon.utils.setCampusChannelTv
import com.tortalix.mmcp.R
import com.tortalix.mmcp.databinding.ActivityMainNewBinding
import com.tortalix.mmcp.module.home.fragment.MyFragment
import com.tortalix.mmcp.module.home.fragment.WorkPlatformFragment
import kotlinx.coroutines.launch

/**
 * The new main screen (work info isNewVersion true): a drawer holding the Me page, the role's
 * tabs with a "more" tab that opens the other tabs in a bottom dialog, a one-time gesture guide,
 * the speech dialog, home pop-up notices, push and the update dialog.
 */
class MainNewActivity : MainScreenActivity<ActivityMainNewBinding>() {
    var tabMoreDialog: BottomDialog? = null

    val speechDialog: SimpleSpeechDialog by lazy { SimpleSpeechDialog(webModel) }

    override fun bindView() {
        vBinding.watermark.setWaterMark(commonViewModel.waterMark, this)
        attachTabs(vBinding.mainLayout, vBinding.tabLayout) { WorkPlatformFragment() }
        vBinding.tabMore.tabName.text = "更多"
        vBinding.tabMore.root.setOnClickListener { showTabMoreDialog() }
        // The gesture guide is shown once, until it is tapped away.
        if (!SharePreferenceUtil.preferences.getBoolean(GUIDE_KEY, false)) {
            vBinding.gestureBg.visibility = View.VISIBLE
            vBinding.guideView.visibility = View.VISIBLE
        }
        vBinding.gestureBg.setOnClickListener { onGestureBgClick(this, it) }
        readLocalWinTalkAddress()
        loadMainScreen()
    }

    override fun observer() {
        mainViewModel.tabListState.xCollect { observeTabsUi(it) }
        mainViewModel.appListState.xCollect { observeAppList(it) }
        mainViewModel.newCloudAppListState.xCollect { observeCloudApp(it) }
        mainViewModel.dateState.xCollect { observeDateSummary(it) }
        mainViewModel.homeActivityState.xCollect { observeHomeActivityNotices(it) }
        commonViewModel.processState.xCollect { observeProcessInfo(it) }
        commonViewModel.updateState.xCollect { observeUpdateBean(it) }
        commonViewModel.switchCampusState.xCollect { observeRefreshScheduleWeb(it) }
    }

    /** Rebuilds the shown and the "more" tabs, the pages and the red dot of the schedule tab. */
    fun updateTabUI() {
        mainViewModel.updateTabs()
        mainViewModel.updateNewTabs()
        updatePages(vBinding.mainLayout)
        vBinding.tabMore.root.visibility = if (mainViewModel.moreTabs.isEmpty()) View.GONE else View.VISIBLE
        tabMoreDialog?.contentBuilder?.updateContent(0)
        mainViewModel.getScheduleFromDate()
        lifecycleScope.launch { updateScheduleMessagePosition() }
    }

    private fun showTabMoreDialog() {
        val moreDialog = tabMoreDialog ?: BottomDialog.builder(this, false) {
            setPeekHeightProportion(0.4f)
            content(TabMoreDialogContent(this@MainNewActivity))
        }.also { tabMoreDialog = it }
        moreDialog.show()
    }

    /** Reconnects the WiNTALK recorder saved on this phone, if any. */
    fun readLocalWinTalkAddress() {
        lifecycleScope.launch { initBlueDevice() }
    }

    fun showSpeechDialog() {
        if (!speechDialog.isAdded) speechDialog.show(supportFragmentManager, "speech")
    }

    /** Shows the pop-up notice at [index]; closing it shows the next one after a short delay. */
    fun showHomeActivityDialog(list: List<HomeActivityNotification>, index: Int = 0) =
        showHomeNotice(list, index, 1) { showNextHomeActivityDialog(list, it) }

    override fun hideTabLayout(isShow: Boolean) {
        vBinding.tabLayoutLl.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    override fun setChannelTv(channelTv: TextView, isInit: Boolean) {
        val disable = commonViewModel.regionOrg.size <= 1
        val onClick: ((View) -> Unit)? = if (isInit) { { onCampusChannelClick(disable, this, it) } } else null
        setCampusChannelTv(this, commonViewModel, channelTv, if (disable) null else R.drawable.bottom_arrow, 25, onClick)
    }

    /** Opens or closes the drawer; the Me page is put in it the first time. */
    override fun switchDrawer() {
        if (supportFragmentManager.findFragmentById(R.id.fragment_container) == null) {
            supportFragmentManager.beginTransaction().replace(R.id.fragment_container, MyFragment().apply { arguments = Bundle() }).commitNow()
        }
        if (vBinding.drawer.isDrawerOpen(GravityCompat.START)) vBinding.drawer.closeDrawer(GravityCompat.START)
        else vBinding.drawer.openDrawer(GravityCompat.START)
    }

    companion object {
        private const val GUIDE_KEY = "MAIN_GESTURE_GUIDE"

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
        fun onRemindClick(host: Any, activityId: String, dialog: AlertDialog, v: View) = muteNotice(activityId, dialog)
    }
}
