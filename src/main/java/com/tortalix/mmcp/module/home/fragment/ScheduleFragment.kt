/*
 * Shows a schedule screen where a calendar picks a day, a tab row picks a task group, and
 * expandable cards below list each group's task items with paging, while a draggable button opens
 * the memo editor. A calendar selection calls initData, which asks the shared ScheduleModel for
 * the schedule, task frames and counts. The model's flows then call back into setRadioTab and
 * setList to rebuild the tabs and cards. Each card's root tag holds its group id, and
 * ChildAdapter, the scroll listener and the height code read the open card's data through that tag
 * via currentExpandItem. Card bindings are cached per group id, so switching tabs reuses them, and
 * list heights are recomputed after each data change.
 */
package com.tortalix.mmcp.module.home.fragment

import android.annotation.SuppressLint
import android.graphics.Paint
import android.graphics.Rect
import android.view.DragEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.ixsatro.bottomdialog.BottomDialog
import cn.ixsatro.bottomdialog.builder.oneButton
import cn.ixsatro.bottomdialog.builder.title
import com.google.gson.Gson
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.CalendarView
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.tortalix.libbase.base.BaseFragment
import com.tortalix.libbase.base.BaseRecyclerViewAdapter
import com.tortalix.libbase.base.Tuple2
import com.tortalix.libbase.base.lanuage.TranslateUtil
import com.tortalix.libbase.base.log.LogTag
import com.tortalix.libbase.base.log.XLog
import com.tortalix.libbase.base.state.isSuccessful
import com.tortalix.libbase.base.util.dpToPx
import com.tortalix.libbase.base.util.getDrawableWH
import com.tortalix.libbase.base.util.getXColor
import com.tortalix.libbase.base.util.nullTOEmpty
import com.tortalix.libbase.base.view.WaterMarkLinearLayout
import com.tortalix.libbase.base.view.XRadioGroup
import com.tortalix.libjsbridge.util.initPicker
import com.tortalix.libjsbridge.util.openLink
import com.tortalix.libmmcpapi.api.util.ImageHelper
import com.tortalix.libmmcpcommon.bean.ChildData
import com.tortalix.libmmcpcommon.bean.TaskFrame
import com.tortalix.libmmcpcommon.bean.TaskItemBean
import com.tortalix.libmmcpcommon.bean.TaskListBean
import com.tortalix.libmmcpcommon.bean.memorandumIdS
import com.tortalix.libmmcpcommon.model.CommonViewModel
import com.tortalix.mmcp.R
import com.tortalix.mmcp.databinding.FragmentScheduleBinding
import com.tortalix.mmcp.databinding.ScheduleChildItemBinding
import com.tortalix.mmcp.databinding.ScheduleParentItemBinding
import com.tortalix.mmcp.databinding.ScheduleTabLayoutBinding
import com.tortalix.mmcp.module.home.activity.FragmentPo
import com.tortalix.mmcp.module.home.model.ScheduleModel
import app.date.SimpleDate
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/**
 * Acts as its own year and day listener for the calendar view. The lint suppression covers the
 * whole-list notifyDataSetChanged calls that the tab adapter and child lists use on each model
 * update.
 */
@SuppressLint("NotifyDataSetChanged")
class ScheduleFragment : BaseFragment<FragmentScheduleBinding>(), CalendarView.OnYearChangeListener,
    CalendarView.OnCalendarSelectListener {
    /**
     * Obtained through Koin's sharedViewModel, so it is scoped to the host activity and shared
     * with other holders of this fragment, such as the sort adapters and the tab check listeners.
     */
    internal val scheduleModel: ScheduleModel by sharedViewModel()
    /**
     * Supplies the watermark, the H5 page config and URL formatting used for links and icons.
     */
    private val commonViewModel: CommonViewModel by sharedViewModel()
    /**
     * Built on the first tap of the title. Its range runs from January 1 of the current year to
     * December 31 two years later, the same span as the calendar's setRange(curYear, curYear + 2),
     * so any wheel choice can be scrolled to.
     */
    private val datePicker: BottomDialog by lazy {
        val startDate = SimpleDate().apply {
            year = SimpleDate.today().year
            month = 1
            day = 1
        }
        val endDate = SimpleDate().apply {
            year = SimpleDate.today().year + 2
            month = 12
            day = 31
        }
        // A chosen date only scrolls the calendar, without animation, and onCalendarSelect then
        // reloads the data. onBind presets the wheel from the selected day, subtracting 1 from the
        // month because java.util.Calendar counts months from 0 while the calendar view counts
        // from 1. Dismissing the picker redraws the calendar.
        initPicker(
            waterMark = commonViewModel.waterMark,
            onDateSelected = { year, month, day, _, _, _, _ ->
                vBinding.calendarView.scrollToCalendar(year, month, day, false)
            },
            type = 4,
            range = Tuple2(startDate, endDate),
            onBind = {
                val wheelPicker = it.wheelPicker
                val selectedCalendar = vBinding.calendarView.selectedCalendar
                val instance = java.util.Calendar.getInstance()
                instance.set(selectedCalendar.year, selectedCalendar.month - 1, selectedCalendar.day)
                wheelPicker.setDefaultValue(SimpleDate.fromCalendar(instance))
            },
            onDismiss = {
                vBinding.calendarView.update()
            }
        )
    }
    /**
     * Opened through configState after the settings button asks the model for the task config. It
     * shows ScheduleSortDialogAdapter, and its single button asks the model to save the reordered
     * config; the header reuses the common watermark.
     */
    private val sortDialog: BottomDialog by lazy {
        BottomDialog.builder(requireActivity()) {
            title("标签管理", true, true)
            peekHeightProportion = 0.5f
            navBgColor = context.getXColor(R.color.black)
            expandable = false
            content(ScheduleSortDialogAdapter(this@ScheduleFragment))
            oneButton("保存", R.color.schedule_main, R.color.white) {
                onClick {
                    scheduleModel.saveTaskConfig()
                }
            }
            topBackGround = WaterMarkLinearLayout(context).apply {
                setWaterMark(commonViewModel.waterMark, context, android.R.color.transparent)
            }
        }
    }
    /**
     * Adapter for the tab order list in the sort dialog; the drag callback below notifies it
     * directly after each move.
     */
    internal val sortAdapter: ScheduleSortAdapter = ScheduleSortAdapter(this)
    /**
     * Allows only vertical drag reordering of task frames, started by a long press. Swiping is
     * disabled, so onSwiped is never reached.
     */
    internal val itemTouchHelper: ItemTouchHelper by lazy {
        ItemTouchHelper(object : ItemTouchHelper.Callback() {
            override fun getMovementFlags(
                recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder
            ): Int {
                // 只允许上下拖动
                val dragFlags: Int = ItemTouchHelper.UP or ItemTouchHelper.DOWN
                // Grants no swipe directions.
                return makeMovementFlags(dragFlags, 0)
            }

            override fun onMove(
                recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder
            ): Boolean {
                // 拖拽交换
                val fromPosition = viewHolder.bindingAdapterPosition
                val toPosition = target.bindingAdapterPosition
                // Rows of different view types never trade places, so a drag across them is
                // refused.
                if (viewHolder.itemViewType != target.itemViewType) {
                    return false
                }
                // Moves the dragged frame one neighbour at a time. Moving from 1 to 4 swaps (1,2),
                // (2,3), (3,4), so the frame lands at 4 and frames 2 to 4 shift up by one; moving
                // from 4 to 1 swaps (4,3), (3,2), (2,1). Adapter positions are passed straight to
                // the model, so they must match the frame list indexes.
                if (fromPosition < toPosition) {
                    for (i in fromPosition until toPosition) {
                        scheduleModel.swapTaskFrame(i, i + 1)
                    }
                } else {
                    for (i in fromPosition downTo toPosition + 1) {
                        scheduleModel.swapTaskFrame(i, i - 1)
                    }
                }
                // Only the moved row is animated, because the model has already been reordered to
                // match.
                sortAdapter.notifyItemMoved(fromPosition, toPosition)
                return true
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                // 滑动删除
            }

            override fun isLongPressDragEnabled(): Boolean {
                // 长按拖拽
                return true
            }

            override fun isItemViewSwipeEnabled(): Boolean {
                // 是否滑动删除
                return false
            }
        })
    }
    /**
     * Set when the memo editor is opened; onStart then reloads the memos for the selected day.
     */
    private var isRefreshMemorandum = false
    /**
     * Last y reported while the memo button is dragged over dragFr; it is reset to 100 each time a
     * drag starts.
     */
    private var y: Float = 0f
    override fun bindView() {
        initView()
        setChannelTv(true)
        initDragButton()
        setCalenderData()
    }

    /**
     * Each model flow maps to one redraw. Frames and counts rebuild the tabs, the init flag
     * rebuilds the cards, a date change resizes the open card, and a loaded config opens the sort
     * dialog. taskFrameState also drives the loading dialog through onLoading.
     */
    override fun observer() {
        commonViewModel.switchCampusState.xCollect {
            setChannelTv(false)
        }
        scheduleModel.let { model ->
            model.taskFrameState.xCollect {
                it.onLoading { loading -> autoLoading("拉取赛程中...", isLoading = loading) }
                setRadioTab()
            }
            model.taskCountState.xCollect {
                setRadioTab()
            }
            model.taskIsInitState.xCollect {
                setList()
            }
            model.dateState.xCollect {
                refreshChildHeight(currentExpandItem)
            }
            model.configState.xCollect {
                sortDialog.show()
            }
        }
    }

    override fun hasStatusBar(): Boolean = true

    /**
     * A tap opens a new memo. A long press starts a system drag that uses the button itself as the
     * shadow, and dragFr's listener places the button on drop.
     */
    private fun initDragButton() {
        vBinding.newMemorandum.let {
            it.setOnLongClickListener { view ->
                view.startDragAndDrop(null, View.DragShadowBuilder(view), null, 0)
                true
            }
            it.setOnClickListener {
                goToMemorandum()
            }
        }
        // Returns true for every event, so dragFr keeps receiving location and end events for the
        // whole drag.
        vBinding.dragFr.setOnDragListener(View.OnDragListener { v, event ->
            when (event.action) {
                // The real button is hidden while its shadow moves. y falls back to 100 in case no
                // location event arrives.
                DragEvent.ACTION_DRAG_STARTED -> {
                    y =
                        100f
                    if (vBinding.newMemorandum.visibility == View.VISIBLE) {
                        vBinding.newMemorandum.visibility = View.INVISIBLE
                    }
                }

                DragEvent.ACTION_DRAG_ENTERED -> {
                    XLog.d(
                        "DragEvent ACTION_DRAG_ENTERED", LogTag.APP
                    )
                }

                DragEvent.ACTION_DRAG_LOCATION -> {
                    XLog.d(
                        "DragEvent ACTION_DRAG_LOCATION", LogTag.APP
                    )
                    // Only the vertical position is tracked; the drop x is fixed below.
                    y = event.y
                }

                // ACTION_DRAG_ENDED reaches every listener that accepted the start, whether or not
                // the drop landed here. The button is therefore always shown again, with x set to
                // v.right minus its width and y set to the last tracked value.
                DragEvent.ACTION_DRAG_ENDED -> {
                    vBinding.newMemorandum.x =
                        (v.right - vBinding.newMemorandum.width).toFloat()
                    vBinding.newMemorandum.y = y
                    vBinding.newMemorandum.visibility = View.VISIBLE
                }
            }

            return@OnDragListener true
        })
    }

    /**
     * The settings reply arrives through configState, which opens the sort dialog.
     */
    private fun initView() {
        vBinding.apply {
            settings.setOnClickListener {
                scheduleModel.getTaskConfig()
            }
            smartRefresh.setEnableRefresh(true)
            smartRefresh.setRefreshHeader(
                ClassicsHeader(requireContext()),
            )
            smartRefresh.setOnRefreshListener {
                // The header is closed after 500 ms on its own, regardless of when the reload
                // finishes. initData(false) then passes false as isCache to getTaskFrame.
                smartRefresh.finishRefresh(500, false, true)
                lifecycleScope.launch {
                    initData(false)
                }
            }
        }
    }

    /**
     * Reloads data for the selected calendar day: the schedule by month (getSelectDate(false)
     * gives year and month only), the task frames with the given cache flag, and the task counts
     * for the full date. Results come back through the flows handled in observer.
     */
    internal fun initData(isCache: Boolean = true) {
        scheduleModel.getScheduleFromDate(getSelectDate(false))
        scheduleModel.getTaskFrame(isCache)
        scheduleModel.getTaskCount(getSelectDate())
    }

    /**
     * Delegates to the host activity, which must be a FragmentPo. isInit separates the first setup
     * from later campus switches.
     */
    private fun setChannelTv(isInit: Boolean = false) {
        (requireActivity() as FragmentPo).setChannelTv(vBinding.channelTv, isInit)
    }

    private fun setCalenderData() {
        vBinding.apply {
            calenderTitle.setOnClickListener {
                datePicker.show()
            }
            calendarView.run {
                // Limits the calendar to the current year and the next two, the same span as the
                // date picker.
                setRange(curYear, curYear + 2)
                setOnYearChangeListener(this@ScheduleFragment)
                setOnCalendarSelectListener(this@ScheduleFragment)
            }
            // Steps whichever pager is showing by one page: the year pager, then the week pager,
            // with the month pager as the fallback when neither is visible.
            weekAdd.setOnClickListener {
                calendarView.run {
                    if (yearViewPager.visibility == View.VISIBLE) {
                        yearViewPager.setCurrentItem(yearViewPager.currentItem + 1, true)
                    } else if (weekViewPager.visibility == View.VISIBLE) {
                        weekViewPager.setCurrentItem(weekViewPager.currentItem + 1, true)
                    } else {
                        monthViewPager.setCurrentItem(monthViewPager.currentItem + 1, true)
                    }
                }
            }
            weekMinus.setOnClickListener {
                calendarView.run {
                    if (yearViewPager.visibility == View.VISIBLE) {
                        yearViewPager.setCurrentItem(yearViewPager.currentItem - 1, true)
                    } else if (weekViewPager.visibility == View.VISIBLE) {
                        weekViewPager.setCurrentItem(weekViewPager.currentItem - 1, true)
                    } else {
                        monthViewPager.setCurrentItem(monthViewPager.currentItem - 1, true)
                    }
                }
            }
            // Moves to the month after the selected date, wrapping December into January: month 12
            // gives (year + 1, 1). The day passed is the calendar's curDay, not the selected day.
            monthAdd.setOnClickListener {
                calendarView.run {
                    val tuple = if (selectedCalendar.month + 1 > 12) {
                        Tuple2(selectedCalendar.year + 1, 1)
                    } else {
                        Tuple2(selectedCalendar.year, selectedCalendar.month + 1)
                    }
                    scrollToCalendar(tuple.first, tuple.second, curDay, true)
                }
            }
            // Mirror of monthAdd: month 1 wraps to (year - 1, 12).
            monthMinus.setOnClickListener {
                calendarView.run {
                    val tuple = if (selectedCalendar.month - 1 <= 0) {
                        Tuple2(selectedCalendar.year - 1, 12)
                    } else {
                        Tuple2(selectedCalendar.year, selectedCalendar.month - 1)
                    }
                    scrollToCalendar(tuple.first, tuple.second, curDay, true)
                }
            }
            // 周末两列使用高亮色
            val xColor = getXColor(R.color.cl_4081F7)
            // Indexes 0 and 6 are the first and last week-bar columns.
            val weekendIndexes = listOf(0, 6)
            calendarView.weekBar.let { weekBar ->
                for (i in 0 until weekBar.childCount) {
                    if (weekendIndexes.contains(i)) {
                        (weekBar.getChildAt(i) as TextView).setTextColor(xColor)
                    }
                }
            }
            calendarView.update()
        }
    }

    override fun onYearChange(year: Int) {
    }

    /**
     * Formats the selected day with a zero-padded month and day. Month 3 and day 7 give
     * "<year>-03-07", and with isHasDay false only "<year>-03". Both forms are sent to the model
     * and into memo links.
     */
    fun getSelectDate(isHasDay: Boolean = true): String {
        return vBinding.calendarView.selectedCalendar.let {
            "${it.year}-${(if (it.month < 10) {
                "0${it.month}"
            } else {
                "${it.month}"
            })}${
                if (isHasDay) (
                    "-${
                        (if (it.day < 10) {
                            "0${it.day}"
                        } else {
                            "${it.day}"
                        })
                    }"
                    ) else ""
            }"
        }
    }

    /**
     * Opens the memo editor page. The path comes from the H5 config's memoEdit when it is
     * non-empty, otherwise the built-in route. With nowDate it edits an existing memo, passing
     * nowDate and memoId; without it, it opens a new memo preset to the selected day through
     * memoAt. isRefreshMemorandum is set first, so returning to this screen reloads the memos.
     */
    private fun goToMemorandum(id: String? = null, nowDate: String? = null) {
        isRefreshMemorandum = true
        openLink(
            "${commonViewModel.getH5Config()?.memoEdit.nullTOEmpty().takeIf { it.isNotEmpty() }
                ?: "/html/hlgl/index.html#/newMemorandum"}${
                if (nowDate != null) "?nowDate=${nowDate}&memoId=${id}" else "?memoAt=${getSelectDate()}"
            }"
        )
    }

    override fun onCalendarOutOfRange(calendar: Calendar?) {
    }

    /**
     * The title's tag holds the toString of the last handled calendar, so repeated callbacks for
     * the same day neither retitle nor reload. A new day sets the year and month title and calls
     * initData with the cache allowed.
     */
    override fun onCalendarSelect(calendar: Calendar?, isClick: Boolean) {
        if (calendar.toString() != vBinding.calenderTitle.tag) {
            val title = "${calendar?.year}${TranslateUtil.translate("年")}${calendar?.month}${
                TranslateUtil.translate(
                    "月"
                )
            }"
            vBinding.calenderTitle.text = title
            vBinding.calenderTitle.tag = calendar.toString()
            initData()
        }
    }

    /**
     * Runs on every return to the screen; once a memo has been opened, the memos for the selected
     * day are reloaded each time.
     */
    override fun onStart() {
        super.onStart()
        if (isRefreshMemorandum) {
            scheduleModel.refreshMemorandum(getSelectDate())
        }
    }

    /**
     * Lists the rows of the open card: one row per task item plus a trailing footer row. It holds
     * no data of its own; every bind and count reads the model through currentExpandItem's root
     * tag, so it shows whichever card is open at bind time.
     */
    inner class ChildAdapter : BaseRecyclerViewAdapter<ScheduleChildItemBinding>() {
        override fun bindView(adapterBinding: ScheduleChildItemBinding, position: Int) {
            val model = scheduleModel.getCurrentChildData(currentExpandItem?.root?.tag.toString())
            val isMemo =
                model?.key?.let { it.isMemorandumBean() } ?: false
            adapterBinding.run {
                (listOf(tv1Ll, tv2Ll, tv3Ll)).forEach {
                    it.visibility = if (position != itemCount - 1 && !isMemo) View.VISIBLE else View.GONE
                }
                memorandumLl.visibility = if (position != itemCount - 1 && isMemo) View.VISIBLE else View.GONE
                loadingLl.visibility = if (position == itemCount - 1) View.VISIBLE else View.GONE
                process.visibility = View.GONE
                loadMessage.text = "没有更多的数据了"
                loadMessage.setOnClickListener(null)
            }
            model?.let {
                // Footer states: state 0 means more pages are loading and shows the progress view.
                // State 3 means the last load failed and makes the text retry the next page for
                // this group. Any other state keeps the end-of-data text.
                if (position == itemCount - 1) {
                    adapterBinding.root.setOnClickListener(null)
                    adapterBinding.process.visibility =
                        if (model.key.state != 0) View.GONE else View.VISIBLE
                    if (model.key.state == 0) {
                        adapterBinding.loadMessage.text =
                            "加载中···"
                    } else if (model.key.state == 3) {
                        adapterBinding.loadMessage.text = "网络加载失败,点击重试"
                        adapterBinding.loadMessage.setOnClickListener {
                            scheduleModel.getTaskChild(
                                listOf(model.key), getSelectDate(), true
                            )
                        }
                    }
                } else {
                    // Item rows index model.data directly; position stays below data.size because
                    // the footer takes the last slot.
                    val childBean = model.data[position]
                    adapterBinding.apply {
                        tv3Content.text = childBean.taskSummary
                        // The group id picks the layout: ids "1", "2" and "3" use the text lines,
                        // and any other id is drawn as a memo.
                        when (model.key.id) {
                            "1" -> {
                                // The first line joins the creator name with the createdAt date
                                // minus its year. creatorName "A" and createdAt "Y-03-07 10:00"
                                // give "A|03-07", and a null name leaves just "03-07". A null
                                // patient hides the second line.
                                tv1Title.text = "申请人员"
                                tv2Title.text = "患者信息"
                                tv1Content.text = "${childBean.creatorName?.plus("|") ?: ""}${
                                    childBean.createdAt.split(" ")[0].substringAfter("-")
                                }"
                                childBean.patient?.let {
                                    tv2Content.text =
                                        "${it.name} | ${it.gender} | ${it.age}"
                                } ?: let {
                                    tv2Ll.visibility = View.GONE
                                }
                            }

                            "2" -> {
                                tv1Title.text =
                                    "质控计划名称"
                                tv2Title.text =
                                    "质量检查表单名称"
                                tv1Content.setTextColor(
                                    context.getXColor(
                                        R.color.black
                                    )
                                )
                                tv2Content.setTextColor(
                                    context.getXColor(
                                        R.color.black
                                    )
                                )
                                tv1Content.text = childBean.planName
                                tv2Content.text = childBean.checkFormName
                            }

                            "3" -> {
                                tv1Title.text = "被检查病区名称"
                                tv1Content.text = childBean.targetOrgName
                                // This group has no second line.
                                tv2Ll.visibility = View.GONE
                            }

                            else -> {
                                // Expired memos are struck through, greyed and shown checked. The
                                // else branch resets the paint flags and colour so a recycled row
                                // does not keep them.
                                if (childBean.expired) {
                                    memorandumContent.paintFlags =
                                        Paint.STRIKE_THRU_TEXT_FLAG
                                    memorandumContent.setTextColor(
                                        context.getXColor(
                                            R.color.cl_6f6f6f
                                        )
                                    )
                                    icon.setImageResource(R.drawable.check)
                                } else {
                                    memorandumContent.paintFlags =
                                        0
                                    memorandumContent.setTextColor(
                                        context.getXColor(
                                            R.color.black
                                        )
                                    )
                                    icon.setImageResource(R.drawable.nochecked)
                                }
                                memorandumContent.text = "${childBean.memoAt} ${childBean.memoSummary}"
                            }
                        }
                        // Ids in memorandumIdS open the memo editor for this memo and the date
                        // part of memoAt. Other items open the detail page built by getChildUrl,
                        // passed through formatUrl.
                        root.setOnClickListener {
                            if (memorandumIdS.contains(model.key.id)) {
                                this@ScheduleFragment.goToMemorandum(
                                    childBean.memoId,
                                    childBean.memoAt.split(" ")[0]
                                )
                            } else {
                                this@ScheduleFragment.openLink(
                                    commonViewModel.formatUrl(this@ChildAdapter.getChildUrl(model, childBean))
                                )
                            }
                        }
                    }
                }
            }
        }

        /**
         * Item count plus one for the footer; with no data for the open card, only the footer is
         * shown.
         */
        override fun getItemCount(): Int =
            scheduleModel.getCurrentChildData(currentExpandItem?.root?.tag.toString())?.data?.size?.plus(
                1
            ) ?: (1)

        /**
         * Without a taskDetailUrl, the route is built under the default page path; with one, the
         * same query is appended to that URL. Group "1" embeds the whole item as JSON in detail,
         * "2" and "3" pass taskBizId with a fixed state, and "3" adds wardName. An unknown id
         * yields the bare default path in the first branch and an empty string in the second.
         */
        private fun getChildUrl(group: ChildData, childBean: TaskItemBean): String {
            if (childBean.taskDetailUrl.isNullOrEmpty()) {
                val path = when (group.key.id) {
                    "1" -> "approvalDetail?detail=" + Gson().toJson(
                        childBean
                    )

                    "2" -> "taskDistributionDetial?taskBizId=" + childBean.taskBizId + "&taskBizState=0"
                    "3" -> "reformDetail?improveTaskId=" + childBean.taskBizId + "&status=0&wardName=" + childBean.wardName
                    else -> {
                        ""
                    }
                }
                return "/html/hlgl/index.html#/" + path
            } else {
                return when (group.key.id) {
                    "1" -> childBean.taskDetailUrl + "?detail=" + Gson().toJson(
                        childBean
                    )

                    "2" -> childBean.taskDetailUrl + "?taskBizId=" + childBean.taskBizId + "&taskBizState=0"
                    "3" -> childBean.taskDetailUrl + "?improveTaskId=" + childBean.taskBizId + "&status=0&wardName=" + childBean.wardName
                    else -> ""
                }
            }
        }

    }

    /**
     * The card whose list is open, or null. ChildAdapter, the scroll listener and
     * setRecycleViewHeight all read through it, so it must be set before they run.
     */
    var currentExpandItem: ScheduleParentItemBinding? = null
    /**
     * Adds decorationInt above every row except the first, so gaps sit only between rows;
     * setRecycleViewHeight counts the same gaps when summing heights.
     */
    private val decoration = object : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State
        ) {
            if (parent.getChildAdapterPosition(view) != 0) outRect.top =
                decorationInt
        }
    }
    /**
     * One listener shared by every card. When a list comes to rest, the open card's state is 0,
     * and the footer is the last visible row (itemCount equals last visible position + 1), the
     * next page is requested for the selected date.
     */
    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            val manager = recyclerView.layoutManager as LinearLayoutManager
            val isLoadLast =
                recyclerView.adapter?.let { it.itemCount == manager.findLastVisibleItemPosition() + 1 } ?: false
            val model =
                scheduleModel.getCurrentChildData(currentExpandItem?.root?.tag.toString())
            //状态为静止时加载更多
            if (newState == RecyclerView.SCROLL_STATE_IDLE && model != null) {
                if (model.key?.state == 0 && isLoadLast) {
                    scheduleModel.getTaskChild(
                        listOf(model.key), getSelectDate(), true
                    )
                }
            }
        }
    }
    /**
     * Gives 8 dp between rows while the memo button is hidden and none while it shows, and 0 when
     * the fragment has no activity.
     */
    private val decorationInt: Int
        get() = activity?.run {
            dpToPx(if (vBinding.newMemorandum.visibility != View.VISIBLE) (8) else 0)
        } ?: 0

    /**
     * Card bindings per task group id, so switching tabs reuses built cards instead of inflating
     * them again.
     */
    private val parentItemList =
        hashMapOf<String, List<ScheduleParentItemBinding>>()

    /**
     * Shows the cards of the current group. Cached cards get fresh count titles and heights and
     * are added again. Otherwise one card is inflated per groupData entry, the list is cached
     * under the group id, and the first card is expanded afterwards by clicking its arrow.
     */
    internal fun setList() {
        val key = scheduleModel.currentGroupId
        XLog.d("setList 更新列表布局", LogTag.APP)
        vBinding.scrollLl.let { scrollLl ->
            scrollLl.removeAllViews()
            // An empty cached list counts as missing and triggers a rebuild.
            if (parentItemList.containsKey(key) && !parentItemList[key].isNullOrEmpty()) {
                parentItemList[key]?.forEach { item ->
                    scheduleModel.getCurrentChildData(item.root.tag.toString())?.key?.apply {
                        item.title.text = getCountText(this)
                    }
                    refreshChildHeight(item)
                    scrollLl.addView(item.root)
                }
            } else {
                XLog.d("setList 重建布局", LogTag.APP)
                val list = mutableListOf<ScheduleParentItemBinding>()
                scheduleModel.groupData.forEach { groupEntry ->
                    val binding = ScheduleParentItemBinding.inflate(
                        LayoutInflater.from(
                            scrollLl.context
                        )
                    )
                    val bean = groupEntry.key
                    ImageHelper.loadImage(
                        scrollLl.context,
                        commonViewModel.formatUrl(bean.icon),
                        R.drawable.load_fail,
                        binding.icon
                    )
                    binding.run {
                        title.text = getCountText(bean)
                        recycleChild.addItemDecoration(decoration)
                        recycleChild.addOnScrollListener(scrollListener)
                        recycleChild.adapter = ChildAdapter()
                        // The tag is the lookup key for this card's child data everywhere else.
                        root.tag = groupEntry.key.id
                        list.add(this)
                        arrow.setOnClickListener {
                            // 展开点击项，收起其余项
                            currentExpandItem?.recycleChild?.stopScroll()
                            // Clicking the open card closes it, and clicking another card opens
                            // that one. All cards of the current group are collapsed first; then
                            // only the chosen card is reopened with the down arrow, resized, and
                            // scrolled to 8 dp above its top.
                            currentExpandItem = if (currentExpandItem == binding) null else binding
                            parentItemList[scheduleModel.currentGroupId]?.forEach { item ->
                                item.arrow.setImageDrawable(
                                    scrollLl.context.getDrawableWH(R.drawable.top_arrow)
                                )
                                item.recycleChild.visibility = View.GONE
                            }
                            currentExpandItem?.let { expandItem ->
                                expandItem.recycleChild.visibility = View.VISIBLE
                                expandItem.arrow.setImageDrawable(
                                    scrollLl.context.getDrawableWH(R.drawable.bottom_arrow)
                                )
                                refreshChildHeight(expandItem) {
                                    vBinding.scroll.smoothScrollTo(
                                        0, expandItem.root.y.toInt() - dpToPx(8)
                                    )
                                }
                            }
                        }
                    }
                    scrollLl.addView(binding.root)
                }
                parentItemList[key] = list
                // Posted 50 ms later, after all cards are added, so the first card opens through
                // the same click path as a user tap.
                postDelayedBase(scrollLl, 50) {
                    list.firstOrNull()?.arrow?.performClick()
                }
            }
        }
    }

    /**
     * Builds the title plus the count in brackets when it is positive, always ending in a space:
     * countNum 3 gives "title (3) " and 0 gives "title ".
     */
    private fun getCountText(bean: TaskListBean) = "${bean.title}${
        if (bean.countNum > 0) (" (${bean.countNum})") else ""
    } "

    /**
     * Rebuilds the tab row from the loaded frames. Each frame whose visible is not "1" gets a tab
     * whose id is its index in the full list. The selection defaults to the first such frame and
     * is replaced by the frame matching currentGroupId. With no tabs the error panel shows, and
     * when the frame load itself succeeded the icon is hidden and the address_text2 string is
     * shown.
     */
    internal fun setRadioTab() {
        // The sort dialog list reflects the same frames.
        sortAdapter.notifyDataSetChanged()
        vBinding.tabGroup.run {
            clearCheck()
            removeAllViews()
            var selectChild = -1
            scheduleModel.taskFrameState.successValue?.forEachIndexed { index, taskFrame ->
                if (taskFrame.visible != "1") {
                    if (selectChild == -1) {
                        selectChild = index
                    }
                    buildRadioButton(index, taskFrame)?.let {
                        selectChild = it
                    }
                }
            }
            if (this.childCount > 0) {
                vBinding.scrollLl.visibility = View.VISIBLE
                vBinding.errorLl.visibility = View.INVISIBLE
                check(selectChild)
            } else {
                vBinding.scrollLl.visibility = View.INVISIBLE
                vBinding.errorLl.visibility = View.VISIBLE
                vBinding.errorIv.visibility = View.VISIBLE
                scheduleModel.taskFrameState.value?.apply {
                    if (isSuccessful()) {
                        vBinding.errorIv.visibility = View.INVISIBLE
                        vBinding.errorTv.text = getString(com.tortalix.libcommon.R.string.address_text2)
                    }
                }
            }
        }
    }

    /**
     * Inflates one tab, shows a dot when the frame's count is above 0, and adds the tab with a
     * RadioButtonCheckListener bound to the frame. It returns the index only for the frame of
     * currentGroupId, so setRadioTab can select that tab.
     */
    private fun buildRadioButton(index: Int, taskFrame: TaskFrame): Int? {
        val itemRadioButton = ScheduleTabLayoutBinding.inflate(
            LayoutInflater.from(
                vBinding.tabGroup.context
            )
        )
        itemRadioButton.apply {
            radioButton.id = index
            radioButton.text = taskFrame.taskGroupName
            radioDot.visibility = if (taskFrame.count > 0) View.VISIBLE else View.GONE
            radioButton.isChecked = false
            vBinding.tabGroup.addView(
                root, XRadioGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT
                ), RadioButtonCheckListener(this, this@ScheduleFragment, taskFrame)
            )
        }
        return if (scheduleModel.currentGroupId == taskFrame.taskGroupId) {
            index
        } else {
            null
        }
    }

    /**
     * Rebinds a card's list and first gives it the tall height from setRecycleViewHeight(list), so
     * rows can be laid out. If the list is visible, the card becomes currentExpandItem. 88 ms
     * later the height is recomputed from the measured rows, and then delayCall runs, such as the
     * scroll after expanding.
     */
    private fun refreshChildHeight(expandItem: ScheduleParentItemBinding?, delayCall: () -> Unit = {}) {
        expandItem?.let {
            it.recycleChild.adapter?.notifyDataSetChanged()
            setRecycleViewHeight(it.recycleChild)
            if (it.recycleChild.visibility == View.VISIBLE) {
                currentExpandItem = it
                postDelayedBase(it.recycleChild, 88) {
                    setRecycleViewHeight()
                    delayCall.invoke()
                }
            }
        }
    }

    /**
     * 传入列表时按拖拽区高度设置；不传时按当前展开列表的子项高度累加，超出拖拽区高度则限高
     */
    private fun setRecycleViewHeight(recyclerView: RecyclerView? = null) {
        // Runs on the UI thread through the activity; nothing happens when the fragment is
        // detached.
        activity?.runOnUiThread {
            val height = vBinding.dragFr.height
            val offset = dpToPx(110)
            // The height used when a list is passed: the drag area's height plus 110 dp.
            var total = height + offset
            val recycleChild: RecyclerView? = if (recyclerView == null) {
                currentExpandItem?.recycleChild?.also {
                    val decorationInt = decorationInt
                    // Starts at minus one gap, so n rows add n heights and n - 1 gaps. Rows of
                    // 200, 200 and 100 px with 24 px gaps give 548.
                    total = -decorationInt
                    it.children.forEach { child ->
                        total += child.measuredHeight + decorationInt
                    }
                }
            } else {
                recyclerView
            }
            val params = recycleChild?.layoutParams
            // Only the measured case is capped: a sum at or above the drag area's height becomes
            // that height minus 110 dp. A passed list always gets the height plus 110 dp.
            if (total >= height && recyclerView == null) {
                params?.height = height - offset
            } else {
                params?.height = total
            }
            recycleChild?.layoutParams = params
        }
    }

}
