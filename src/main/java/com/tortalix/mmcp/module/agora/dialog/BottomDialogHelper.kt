/*
 * Builds four bottom sheets for a meeting screen: a single-choice member list, a leave choice, a
 * share choice and a member manager split by isMeeting. Each sheet is created lazily on first use
 * and reused after that. show() picks the sheet by DialogType and, for the two list sheets,
 * refreshes the header first. Those headers in turn reload their list builders' items from
 * empIdList. Choices leave through callbacks: selectCallBack gets selectUid, shareCallBack gets a
 * list index and leaveCallBack gets a Boolean.
 */
package com.tortalix.mmcp.module.agora.dialog

import android.app.Activity
import android.app.Dialog
import android.view.View
import androidx.core.view.isVisible
import cn.ixsatro.bottomdialog.BottomDialog
import cn.ixsatro.bottomdialog.builder.ListAdapterBuilder
import cn.ixsatro.bottomdialog.builder.oneButton
import cn.ixsatro.bottomdialog.builder.simpleList
import cn.ixsatro.bottomdialog.interfaces.ContentBuilder
import cn.ixsatro.bottomdialog.util.ObservableList
import com.tortalix.libbase.base.lanuage.TranslateUtil
import com.tortalix.libbase.base.util.getXColor
import com.tortalix.libmmcpcommon.bean.MeetingEmpId
import com.tortalix.mmcp.R
import com.tortalix.mmcp.databinding.ContentLeaveBinding
import com.tortalix.mmcp.databinding.ItemMoreBinding
import com.tortalix.mmcp.databinding.ItemMoreTitleBinding

class BottomDialogHelper(val activity: Activity, val empIdList: List<MeetingEmpId>) {
    /**
     * Works on a copy made by toMutableList(), so the clear and addAll calls from
     * ManageHeadBuilder never change empIdList itself.
     */
    private val managerEmployeeSContentBuilder: ManagerEmployeeSContentBuilder by lazy {
        ManagerEmployeeSContentBuilder(
            this,
            ObservableList(empIdList.toMutableList())
        ) { dialog, position, item, isChecked ->
        }
    }
    /**
     * Only holds members whose isMeeting was true when this builder was first created.
     */
    private val changeCompereContentBuilder: ChangeCompereContentBuilder by lazy {
        ChangeCompereContentBuilder(
            this,
            ObservableList(empIdList.filter { it.isMeeting }.toMutableList())
        ) { dialog, position, item, isChecked ->
        }
    }
    private val manageHeadBuilder: ManageHeadBuilder by lazy {
        ManageHeadBuilder(this)
    }
    private val changeCompereHeadBuilder: ChangeCompereHeadBuilder by lazy {
        ChangeCompereHeadBuilder(this)
    }
    /**
     * Kept as a Lazy object apart from the delegate below, so its initialization state can be
     * checked.
     */
    private val bottomDialogManagerEmployeeSLazy: Lazy<BottomDialog> = lazy {
        BottomDialog.builder(activity, false) {
            setBackgroundColor(activity.getXColor(R.color.agora_dialog_bg))
            setPeekHeightProportion(0.6f)
            setExpandable(false)
            header(manageHeadBuilder)
            content(managerEmployeeSContentBuilder)
        }
    }
    private val bottomDialogManagerEmployeeS: BottomDialog by bottomDialogManagerEmployeeSLazy
    /**
     * Id of the member last checked in the single-choice list. ChangeCompereContentBuilder writes
     * it and compares each row against it, and the dialog's button hands it to selectCallBack.
     * show() does not reset it, so an earlier choice stays checked when the sheet is reopened.
     */
    var selectUid: String? = ""
    private val bottomDialogChangeCompereLazy: Lazy<BottomDialog> = lazy {
        BottomDialog.builder(activity, false) {
            setBackgroundColor(activity.getXColor(R.color.agora_dialog_bg))
            header(changeCompereHeadBuilder)
            content(changeCompereContentBuilder)
            // The button passes selectUid as it stands, which is still the initial value if no row
            // was checked. This listener does not dismiss the dialog.
            oneButton("指定并离开", R.color.agora_dialog_bg, R.color.white) {
                onClick {
                    selectCallBack?.invoke(selectUid)
                }
            }
        }
    }
    private val bottomDialogChangeCompere: BottomDialog by bottomDialogChangeCompereLazy
    private val bottomDialogShareLazy: Lazy<BottomDialog> = lazy {
        BottomDialog.builder(activity, false) {
            setPeekHeightProportion(0.3f)
            setExpandable(false)
            setBackgroundColor(activity.getXColor(R.color.agora_dialog_bg))
            // The listener gets the row position, so the first entry passes 0 and the second
            // passes 1 to shareCallBack before the sheet closes. It reads bottomDialogShare only
            // when a row is tapped, after the lazy has finished, so it does not re-enter its own
            // initializer.
            simpleList(
                listOf(
                    "共享屏幕",
                    "共享白板"
                ),
                config = { view ->
                    view.setTextColor(activity.getXColor(R.color.white))
                },
                listener = { _, index, _, _ ->
                    shareCallBack?.invoke(index)
                    bottomDialogShare.dismiss()
                })
            oneButton("取消", R.color.agora_dialog_bg, R.color.white)
        }
    }
    private val bottomDialogShare: BottomDialog by bottomDialogShareLazy
    private val bottomDialogLeaveLazy: Lazy<BottomDialog> = lazy {
        BottomDialog.builder(activity, false) {
            setPeekHeightProportion(0.3f)
            setExpandable(false)
            setBackgroundColor(activity.getXColor(R.color.agora_dialog_bg))
            content(LeaveContentBuilder(this@BottomDialogHelper))
            oneButton("取消", R.color.agora_dialog_bg, R.color.white)
        }
    }
    private val bottomDialogLeave: BottomDialog by bottomDialogLeaveLazy
    /**
     * Public, unlike the share and select callbacks, which go through setters. LeaveContentBuilder
     * calls it with true for the off view and false for the leave view.
     */
    var leaveCallBack: ((Boolean) -> Unit)? = null
    private var shareCallBack: ((Int) -> Unit)? = null
    private var selectCallBack: ((String?) -> Unit)? = null
    fun setSelectCallBack(callback: ((String?) -> Unit)?) {
        selectCallBack = callback
    }

    fun setShareCallBack(callback: ((Int) -> Unit)?) {
        shareCallBack = callback
    }

    /**
     * Each check reads the Lazy first, because touching the delegated property would build a
     * dialog only to dismiss it.
     */
    fun onDestroy() {
        if (bottomDialogLeaveLazy.isInitialized() && bottomDialogLeave.isShowing) {
            bottomDialogLeave.dismiss()
        }
        if (bottomDialogShareLazy.isInitialized() && bottomDialogShare.isShowing) {
            bottomDialogShare.dismiss()
        }
        if (bottomDialogChangeCompereLazy.isInitialized() && bottomDialogChangeCompere.isShowing) {
            bottomDialogChangeCompere.dismiss()
        }
        if (bottomDialogManagerEmployeeSLazy.isInitialized() && bottomDialogManagerEmployeeS.isShowing) {
            bottomDialogManagerEmployeeS.dismiss()
        }
    }

    /**
     * Both list sheets refresh their header before showing, and the header pushes the current
     * filter of empIdList into the list. If the header's getContentView() returns null, as it may
     * before init has run, the refresh does nothing and the list keeps the items it was created
     * with.
     */
    fun show(type: DialogType) {
        when (type) {
            DialogType.EMPLOYEES -> {
                // EMPLOYEES opens the single-choice sheet, not the manager one. The -1 and null
                // arguments are ignored by every updateContent here.
                changeCompereHeadBuilder.updateContent(-1, null)
                bottomDialogChangeCompere.show()
            }
            DialogType.LEAVE -> bottomDialogLeave.show()
            DialogType.SHARE -> bottomDialogShare.show()
            DialogType.MANAGER_EMPLOYEES -> {
                manageHeadBuilder.updateContent(-1, null)
                bottomDialogManagerEmployeeS.show()
            }
        }
    }

    /**
     * Content of the leave sheet. Each of its two views reports a Boolean and then closes the
     * sheet, and the sheet closes even when leaveCallBack is null.
     */
    class LeaveContentBuilder(val helper: BottomDialogHelper) : ContentBuilder() {
        override fun init(view: View) {
            setContentView(ContentLeaveBinding.inflate(helper.activity.layoutInflater).apply {
                off.setOnClickListener {
                    helper.leaveCallBack?.invoke(true)
                    helper.bottomDialogLeave.dismiss()
                }
                leave.setOnClickListener {
                    helper.leaveCallBack?.invoke(false)
                    helper.bottomDialogLeave.dismiss()
                }
            }.root)
        }

        override fun updateContent(type: Int, data: Any?) {
        }

        override fun getLayoutRes(): Any {
            return -1
        }
    }

    /**
     * Rows with a check control that together act as one choice, driven by helper.selectUid rather
     * than by state kept in each row.
     */
    class ChangeCompereContentBuilder(
        val helper: BottomDialogHelper,
        list: ObservableList<MeetingEmpId>,
        function: (dialog: Dialog, position: Int, item: MeetingEmpId, isChecked: Boolean) -> Unit
    ) : ListAdapterBuilder<MeetingEmpId>(list, true, function) {
        override val itemView: (viewType: Int) -> Any = {
            ItemMoreBinding.inflate(helper.activity.layoutInflater, recyclerView, false).apply {
                // Stores the binding in the row's tag so bindView can reach it from a recycled
                // View without inflating again.
                root.tag = this
            }.root
        }
        /**
         * The listener is cleared before isChecked is set, because setting it on a recycled row
         * would otherwise fire the earlier listener and overwrite selectUid. After a user check,
         * notifyDataSetChanged rebinds every row. If A was selected and B is checked, selectUid
         * becomes B's id and A is redrawn unchecked. Unchecking the selected row leaves selectUid
         * unchanged, so the rebind checks it again.
         */
        override val bindView: (v: View, item: MeetingEmpId?, position: Int) -> Unit = { v, item, position ->
            val binding = v.tag as ItemMoreBinding
            TranslateUtil.setServerDataText(binding.content, item?.empName, true)
            binding.select.isVisible = true
            binding.select.setOnCheckedChangeListener(null)
            binding.select.isChecked = item?.empId == helper.selectUid
            binding.select.setOnCheckedChangeListener { button, isChecked ->
                if (isChecked)
                // 记录选中的主持人
                    helper.selectUid = item?.empId
                // Runs for checks and unchecks alike, because only the assignment above sits under
                // the if.
                adapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Header of the single-choice sheet. Besides the tip, its updateContent is what refills that
     * sheet's list from empIdList.
     */
    class ChangeCompereHeadBuilder(val helper: BottomDialogHelper) : ContentBuilder() {
        override fun init(view: View) {
            setContentView(ItemMoreTitleBinding.inflate(helper.activity.layoutInflater).apply {
                cancel.setOnClickListener {
                    helper.bottomDialogChangeCompere.dismiss()
                }
                // The count covers only members where isMeeting is true. With 5 members and 3 in
                // the meeting, the tip is translate("会中成员（") + "3" + translate("人）").
                tip.text = "${TranslateUtil.translate("会中成员（")}${helper.empIdList.filter { it.isMeeting }.size}${TranslateUtil.translate("人）")}"
                // The tag lets updateContent find the binding again from getContentView().
                root.tag = this
            }.root)
        }

        override fun updateContent(type: Int, data: Any?) {
            getContentView()?.let {
                (it.tag as? ItemMoreTitleBinding)?.apply {
                    tip.text =
                        "${TranslateUtil.translate("会中成员（")}${helper.empIdList.filter { it.isMeeting }.size}${TranslateUtil.translate("人）")}"
                }
                // Rebuilt from empIdList on every refresh, so members whose isMeeting changed
                // since the builder was created are added or dropped.
                helper.changeCompereContentBuilder.items.clear()
                helper.changeCompereContentBuilder.items.addAll(helper.empIdList.filter { it.isMeeting })
            }
        }

        override fun getLayoutRes(): Any {
            return -1
        }
    }

    /**
     * Header with two radio options that decide which part of empIdList the manager list shows.
     * init sets the title and counts, and updateContent recounts and filters again.
     */
    class ManageHeadBuilder(val helper: BottomDialogHelper) : ContentBuilder() {
        override fun init(view: View) {
            setContentView(ItemMoreTitleBinding.inflate(helper.activity.layoutInflater).apply {
                title.text = "管理成员"
                tip.visibility = View.GONE
                itemRg.visibility = View.VISIBLE
                cancel.setOnClickListener {
                    helper.bottomDialogManagerEmployeeS.dismiss()
                }
                // The counts split empIdList. With 5 members, 3 of them in the meeting, the labels
                // end in 3) and 2). The closing bracket is appended outside translate().
                meeting.text = "${TranslateUtil.translate("会议中(")}${helper.empIdList.count { it.isMeeting }})"
                noMeeting.text = "${TranslateUtil.translate("未入会(")}${helper.empIdList.count { !it.isMeeting }})"
                // Only a newly checked option reloads the list, and a callback with isChecked
                // false does nothing.
                meeting.setOnCheckedChangeListener { buttonView, isChecked ->
                    if (isChecked) {
                        helper.managerEmployeeSContentBuilder.items.clear()
                        helper.managerEmployeeSContentBuilder.items.addAll(
                            helper.empIdList.filter { it.isMeeting }
                        )
                    }
                }
                noMeeting.setOnCheckedChangeListener { buttonView, isChecked ->
                    if (isChecked) {
                        helper.managerEmployeeSContentBuilder.items.clear()
                        helper.managerEmployeeSContentBuilder.items.addAll(
                            helper.empIdList.filter { !it.isMeeting }
                        )
                    }
                }
                // Set after both listeners are attached. If the option starts unchecked, its
                // listener fires here and fills the list with in-meeting members while the header
                // is built.
                meeting.isChecked = true
                root.tag = this
            }.root)
        }

        /**
         * show() calls this before the sheet appears. The counts and the list are both recomputed
         * from the same empIdList instance, so changes to its items' isMeeting flags appear on
         * reopen.
         */
        override fun updateContent(type: Int, data: Any?) {
            getContentView()?.let {
                (it.tag as? ItemMoreTitleBinding)?.apply {
                    meeting.text =
                        "${TranslateUtil.translate("会议中(")}${helper.empIdList.count { it.isMeeting }})"
                    noMeeting.text =
                        "${TranslateUtil.translate("未入会(")}${helper.empIdList.count { !it.isMeeting }})"
                }
                // This reloads the members that match whichever radio is checked.
                val showMeeting = (it.tag as? ItemMoreTitleBinding)?.noMeeting?.isChecked != true
                helper.managerEmployeeSContentBuilder.items.clear()
                helper.managerEmployeeSContentBuilder.items.addAll(
                    helper.empIdList.filter { emp -> emp.isMeeting == showMeeting }
                )
            }
        }

        override fun getLayoutRes(): Any {
            return -1
        }
    }

    /**
     * List for the manager sheet. Its rows show only the name and a fixed icon, and no check
     * control is bound here.
     */
    class ManagerEmployeeSContentBuilder(
        val helper: BottomDialogHelper,
        list: ObservableList<MeetingEmpId>,
        function: (dialog: Dialog, position: Int, item: MeetingEmpId, isChecked: Boolean) -> Unit
    ) : ListAdapterBuilder<MeetingEmpId>(list, true, function) {
        override val itemView: (viewType: Int) -> Any = {
            ItemMoreBinding.inflate(helper.activity.layoutInflater, recyclerView, false).apply {
                root.tag = this
                icon.setBackgroundResource(R.drawable.man)
            }.root
        }
        override val bindView: (v: View, item: MeetingEmpId?, position: Int) -> Unit = { v, item, position ->
            val binding = v.tag as ItemMoreBinding
            TranslateUtil.setServerDataText(binding.content, item?.empName, true)
        }
    }
}
