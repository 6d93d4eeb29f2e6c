/*
 * Fills a shared title header and an approval-status banner for an employee profile. initView
 * writes the current organization name and the logged-in account as name(number) into the header.
 * showApprovalStatusTip maps the detail's changeStatus to the tip container's visibility,
 * background, text and text color. It reports through the optional callback whether editing should
 * be locked, and returns true only while review is pending.
 */
package com.tortalix.mmcp.util

import android.graphics.Color
import android.view.View
import android.widget.TextView
import com.tortalix.libbase.base.lanuage.TranslateUtil
import com.tortalix.libbase.base.util.nullTOEmpty
import com.tortalix.libmmcpcommon.bean.EmpProfileDetailBean
import com.tortalix.libmmcpcommon.model.CommonViewModel
import com.tortalix.mmcp.databinding.IncludeCommonTitleHeaderBinding

fun  IncludeCommonTitleHeaderBinding.initView(commonViewModel: CommonViewModel){
    this@initView.tvTitle.text= nullTOEmpty(commonViewModel.currentRegionOrg?.orgName)
    // The run block builds the name(number) text only when employeeInfo is non-null; otherwise
    // null is passed to nullTOEmpty.
    this@initView.tvDesc.text=TranslateUtil.translate("当前登录账号:")+nullTOEmpty(commonViewModel.employeeInfo?.run { "$empName($empNo)" })
}

/**
 * 响应changeStatus=1 审核中；changeStatus=3 驳回
 *
 * @param tipContainer 显示提示语的容器
 * @param tipText 显示提示语的TextView
 * @param detail 审核bean
 * @param onLockEdit 配置标志位
 * @return 是否审核中，true-审核中
 */
fun showApprovalStatusTip(
    tipContainer: View,
    tipText: TextView,
    detail: EmpProfileDetailBean?,
    onLockEdit: ((Boolean) -> Unit)? = null
):Boolean {
    // A null detail gives a null status and falls to the else branch, which hides the tip without
    // calling onLockEdit.
    return when(detail?.changeStatus){
        1->{ // 审核中
            tipContainer.visibility = View.VISIBLE
            tipContainer.setBackgroundColor(Color.parseColor("#FFF9F2"))
            tipText.text = "个人资料审批中"
            tipText.setTextColor(Color.parseColor("#FF8C00"))
            onLockEdit?.invoke(true)

            true
        }
        3->{ // 驳回
            if (detail?.rejectReaded==1) { // 当rejectReaded为1时，不显示提示
                tipContainer.visibility = View.GONE
                onLockEdit?.invoke(false)
                return false
            }

            tipContainer.visibility = View.VISIBLE
            tipContainer.setBackgroundColor(Color.parseColor("#FBF4F4"))
            tipText.text = if (detail?.rejectReason.isNullOrEmpty()) "上次申请已被驳回"
            else detail?.rejectReason
            tipText.setTextColor(Color.parseColor("#EC0000"))
            onLockEdit?.invoke(false)

            false
        }
        else->{
            tipContainer.visibility = View.GONE

            false
        }
    }
}
