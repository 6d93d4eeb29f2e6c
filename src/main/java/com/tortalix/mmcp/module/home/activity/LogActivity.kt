/*
 * Shows the app's logs as tabs in a pager, with one ListView per tab backed by that tab's
 * LogAdapter, plus a popup menu that toggles an "Other" tab, saves the current tab to a text file,
 * or filters and clears the logs. The tab list tabS is loaded once from the view model and then
 * replaced as a whole whenever the "Other" tab is added or removed. The pager adapter reads tabS
 * live, so every replacement is followed by refreshTabLayout. A page callback keeps currentPage up
 * to date, and saveLogToFile uses it to choose which tab to write out. The popup and the filter
 * dialog are built on first use and reused after that.
 */
package com.tortalix.mmcp.module.home.activity

import android.app.AlertDialog
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Environment
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.ScrollView
import android.widget.Switch
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.tabs.TabLayoutMediator
import com.tortalix.libbase.base.Tuple2
import com.tortalix.libbase.base.lanuage.TranslateUtil
import com.tortalix.libbase.base.log.LogTag
import com.tortalix.libbase.base.log.XLog
import com.tortalix.libbase.base.util.dpToPx
import com.tortalix.libbase.base.BaseActivity
import com.tortalix.libbase.base.view.ToastManager
import com.tortalix.libmmcpcommon.adapter.LogAdapter
import com.tortalix.libmmcpcommon.model.CommonViewModel
import com.tortalix.libmmcpcommon.utils.getLogArray
import com.tortalix.mmcp.R
import com.tortalix.mmcp.databinding.ActivityLogBinding
import com.tortalix.mmcp.databinding.LayoutFilterLogBinding
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.io.File

class LogActivity : BaseActivity<ActivityLogBinding>() {

    private val commonViewModel: CommonViewModel by viewModel()
    /**
     * Ordered (title, adapter) pairs, one per tab; the titles "APP", "H5" and "Other" also decide
     * the file name used when saving.
     */
    private var tabS = arrayOf<Tuple2<String, LogAdapter>>()
    /**
     * Starts from the setting XLog keeps; the popup switch updates both this field and that
     * setting.
     */
    private var showOther = XLog.isSaveOtherToMemory()
    private var popupWindow: PopupWindow? = null
    private lateinit var alertDialog: AlertDialog

    private var tabsInitialized = false

    /**
     * Guarded so that calling bindView again does not reload the tabs and throw away the adapters,
     * along with any filter applied to them.
     */
    private fun ensureTabs() {
        if (!tabsInitialized) {
            tabS = commonViewModel.getLogArray(this)
            tabsInitialized = true
        }
    }

    override fun bindView() {
        ensureTabs()

        // "Other" is appended at the end, and only when the setting is on and no tab with that
        // title exists yet.
        if (showOther && tabS.none { it.first == "Other" }) {
            tabS = tabS.plus(Tuple2("Other", LogAdapter(this, XLog.getList(LogTag.OTHER))))
        }

        // 在customBar的右侧添加一个更多图标
        val rightView = vBinding.customBar.rightView
        val morePopMenuBtn = ImageView(this).apply {
            setImageResource(R.drawable.icon_more)
            setPadding(dpToPx(8), dpToPx(8), dpToPx(8), dpToPx(8))
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = Gravity.END or Gravity.CENTER_VERTICAL
            }
            // 点击弹出更多操作面板
            setOnClickListener {
                // Dismisses first because the same PopupWindow instance is reused by showPopup.
                popupWindow?.dismiss()
                showPopup(this)
            }
        }
        rightView.addView(morePopMenuBtn)

        // Keeps up to four pages on each side alive; swiping is turned off, so pages change only
        // through the tabs.
        vBinding.mainLayout.offscreenPageLimit = 4
        vBinding.mainLayout.isUserInputEnabled = false
        vBinding.mainLayout.orientation = ViewPager2.ORIENTATION_HORIZONTAL
        vBinding.mainLayout.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount(): Int = tabS.size

            // Each position gets its own view type, and RecyclerView only reuses a holder for the
            // same type, so onCreateViewHolder can bind tabS[viewType] directly.
            override fun getItemViewType(position: Int): Int = position

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                val listView = ListView(this@LogActivity)
                listView.setBackgroundResource(R.color.white)
                listView.layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                listView.adapter = tabS[viewType].second
                // The tag records which tab index this ListView currently shows, and
                // onBindViewHolder compares against it.
                listView.tag = viewType
                return object : RecyclerView.ViewHolder(listView) {}
            }

            // Resets the adapter only when the tag and position differ, as can happen after tabS
            // shrinks. For example, a holder tagged 2 and bound at position 2 is left as it is,
            // which keeps its list state.
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                val listView = holder.itemView as? ListView ?: return
                val tagPosition = listView.tag as? Int
                if (tagPosition != position) {
                    listView.adapter = tabS[position].second
                    listView.tag = position
                }
            }
        }
        // Removes the selection underline from the tabs entirely.
        vBinding.tabLayout.setSelectedTabIndicator(null)
        refreshTabLayout()

        vBinding.mainLayout.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                currentPage = position
            }
        })
    }

    /**
     * Index of the selected page; 0 until the page callback reports a change.
     */
    private var currentPage = 0

    private fun addDivider(parent: LinearLayout) {
        val divider = View(this)
        val params = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, 1
        )
        params.topMargin = dpToPx(8)
        params.bottomMargin = dpToPx(8)
        divider.layoutParams = params
        divider.setBackgroundColor(Color.DKGRAY)
        parent.addView(divider)
    }

    override val statusView: View
        get() = vBinding.customBar

    /**
     * The menu views are created only once, so the switch reads showOther just at creation time;
     * after that, changes come only from the switch itself, which keeps the two in step.
     */
    private fun showPopup(anchor: View) {
        if (popupWindow == null) {
            val scrollView = ScrollView(this)
            val menuLayout = LinearLayout(this).apply {
                orientation = LinearLayout.VERTICAL
                setPadding(dpToPx(12), dpToPx(12), dpToPx(12), dpToPx(12))
            }
            val showOtherLayout = LinearLayout(this).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
            }
            val switchCompat = Switch(this).apply {
                // Zero minimum widths and zero padding keep the switch tight against its label.
                minimumWidth = 0
                switchMinWidth = 0
                switchPadding = 0
                isChecked = showOther
                // Saves the choice to XLog first and then adds or removes the tab, so the setting
                // and the tab list change together.
                setOnCheckedChangeListener { _, isChecked ->
                    showOther = isChecked
                    XLog.setSaveOtherToMemory(isChecked)
                    toggleOtherTab()
                }
            }
            showOtherLayout.addView(switchCompat)
            showOtherLayout.addView(TextView(this).apply {
                text = "Other日志"
                setTextColor(Color.WHITE)
                layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply {
                    leftMargin = dpToPx(3)
                }
            })
            menuLayout.addView(showOtherLayout)
            addDivider(menuLayout)
            menuLayout.addView(TextView(this).apply {
                text = "保存"
                setTextColor(Color.WHITE)
                setPadding(0, dpToPx(8), 0, dpToPx(8))
                gravity = Gravity.CENTER
                setOnClickListener {
                    saveLogToFile()
                    popupWindow?.dismiss()
                }
            })
            addDivider(menuLayout)

            menuLayout.addView(TextView(this).apply {
                // 显示筛选项对话框
                text = "筛选/清空"
                setTextColor(Color.WHITE)
                setPadding(0, dpToPx(8), 0, dpToPx(8))
                gravity = Gravity.CENTER
                setOnClickListener {
                    popupWindow?.dismiss()
                    showFilterDialog()
                }
            })
            scrollView.addView(menuLayout)
            val background = GradientDrawable().apply {
                setColor(Color.parseColor("#292929"))
                setStroke(dpToPx(1), Color.parseColor("#3D3D3D"))
                cornerRadius = dpToPx(12).toFloat()
            }
            scrollView.elevation = dpToPx(8).toFloat()
            // The width is fixed at 200dp and the height wraps the menu; passing focusable true
            // lets an outside tap or the back key dismiss the popup.
            popupWindow = PopupWindow(
                scrollView,
                dpToPx(200),
                ViewGroup.LayoutParams.WRAP_CONTENT,
                true
            ).apply {
                setOutsideTouchable(true)
                setBackgroundDrawable(background)
            }
        }
        popupWindow?.showAsDropDown(anchor)
    }

    /**
     * Adds the "Other" tab when showOther is true and removes it when false, then rebuilds the tab
     * titles.
     */
    private fun toggleOtherTab() {
        if (!showOther) {
            val otherIndex = tabS.indexOfFirst { it.first == "Other" }
            if (otherIndex >= 0) {
                // The page index is clamped before the tab is removed. For example, with 3 tabs
                // and currentPage 2, it becomes 1, so it points at a tab that still exists.
                if (currentPage >= tabS.size - 1) {
                    currentPage = tabS.size - 2
                }
                tabS = tabS.toMutableList().apply {
                    removeAt(otherIndex)
                }.toTypedArray()
            }
        } else {
            // Returns early so that repeated toggles never add a second "Other" tab.
            if (tabS.any { it.first == "Other" }) return
            tabS = tabS.plus(Tuple2("Other", LogAdapter(this, XLog.getList(LogTag.OTHER))))
        }
        refreshTabLayout()
    }

    /**
     * Tells the pager that tabS changed, then attaches a new TabLayoutMediator; attaching rebuilds
     * every tab title from the current tabS.
     */
    private fun refreshTabLayout() {
        vBinding.mainLayout.adapter?.notifyDataSetChanged()
        TabLayoutMediator(
            vBinding.tabLayout, vBinding.mainLayout,
            TabLayoutMediator.TabConfigurationStrategy { tab, position -> tab.text = tabS[position].first }
        ).attach()
    }

    /**
     * The dialog is inflated once; later calls just show it again, and the text last typed is
     * kept.
     */
    private fun showFilterDialog() {
        if (!::alertDialog.isInitialized) {
            val filterBinding = LayoutFilterLogBinding.inflate(LayoutInflater.from(this))
            filterBinding.filterBt.setOnClickListener {
                val filterStr = filterBinding.filterEv.text
                // The same filter text is applied to every tab's adapter, the first tab included.
                tabS.forEach {
                    it.second.filter(filterStr.toString())
                }
                alertDialog.dismiss()
            }
            filterBinding.clearBt.setOnClickListener {
                // After XLog's stored logs are cleared, each adapter except index 0 has its filter
                // reset to empty and its items cleared, so those lists show nothing; the first
                // tab's adapter is left as it was.
                XLog.clearLog()
                // Reset every log adapter except the first tab
                tabS.forEachIndexed { index, pair ->
                    if (index != 0) {
                        pair.second.filter.filter("")
                        pair.second.clear()
                    }
                }
                alertDialog.dismiss()
                ToastManager.showToast(this, "数据已清空", ToastManager.ToastType.SUCCESS)
            }
            alertDialog = AlertDialog.Builder(this)
                .setView(filterBinding.root)
                .create()
        }
        alertDialog.show()
    }

    private fun saveLogToFile() {
        // The file name comes from the current tab's title. Any other title shows a warning and
        // returns, and the size check keeps the index inside tabS.
        val fileName = when {
            currentPage < tabS.size && tabS[currentPage].first == "APP" -> "log_app.txt"
            currentPage < tabS.size && tabS[currentPage].first == "H5" -> "log_web.txt"
            currentPage < tabS.size && tabS[currentPage].first == "Other" -> "log_other.txt"
            else -> {
                ToastManager.showToast(this, "当前页面不支持日志保存", ToastManager.ToastType.WARN)
                return
            }
        }
        val logAdapter = tabS[currentPage].second
        // Uses the adapter's current item count, so with a filter active only the entries it
        // currently shows are saved.
        val logCount = logAdapter.count
        // An empty tab writes no file and shows a warning.
        if (logCount == 0) {
            ToastManager.showToast(this, "没有日志内容可保存", ToastManager.ToastType.WARN)
            return
        }

        // Each item is written on its own line; for example, 3 items give 3 lines, each ending in
        // a newline.
        val logContent = buildString {
            for (i in 0 until logCount) {
                append(logAdapter.getItem(i))
                append('\n')
            }
        }

        try {
            // 优先存到 Documents 目录，不可用时退回内部存储
            val docDir = getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) ?: File(filesDir, "Documents")
            if (!docDir.exists()) docDir.mkdirs()

            val file = File(docDir, fileName)
            // Replaces any earlier file with the same name instead of appending to it.
            file.writeText(logContent)
            ToastManager.showToast(this, TranslateUtil.translate("日志已保存到") + file.absolutePath, ToastManager.ToastType.SUCCESS)

        } catch (e: Exception) {
            // Any exception from creating the folder or writing the file is logged and shown in a
            // failure toast rather than passed on.
            XLog.e("LogActivity", "保存日志失败: ${e.message}")
            ToastManager.showToast(this, "${TranslateUtil.translate("保存失败: ")}${e.message}", ToastManager.ToastType.FAIL)
        }
    }
}
