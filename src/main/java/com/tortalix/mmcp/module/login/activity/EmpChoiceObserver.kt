/*
 * On a successful multi-employee result, shows a single-choice dialog of the employee entries,
 * with each row formatted by describeEmp. Confirming switches to the chosen employee number
 * through loginViewModel. Cancelling clears the stored user config and token and hides the loading
 * view.
 */
package com.tortalix.mmcp.module.login.activity

import com.tortalix.libbase.base.state.UiState
import com.tortalix.libbase.base.util.SharePreferenceUtil
import com.tortalix.libmmcpcommon.bean.EmpInfo
import com.tortalix.libmmcpcommon.utils.clearUserConfig
import com.tortalix.libmmcpcommon.utils.showSingleChoiceDialog
import com.tortalix.mmcp.R

/**
 * 多工号选择
 */
fun LoginActivity.observeEmpChoice(data: UiState.Data<List<EmpInfo>>){
    data.onSuccess {
        showEmpChoice(it)
    }
}

fun LoginActivity.showEmpChoice(list:List<EmpInfo>?){
    // A null list returns without showing any dialog.
    val empList = list?:return
    showSingleChoiceDialog("选择工号",R.drawable.custom_radio_selector,empList, -1, {
        describeEmp(it)
    }, true) { index, isConfirm ->
        if (isConfirm) loginViewModel.switchEmpNo(empList[index].empNo) else {
            //清除用户数据
            SharePreferenceUtil.clearUserConfig()
            loginViewModel.clearToken()
            disMissLoadingView()
        }
    }
}

fun describeEmp(info: EmpInfo): String {
    return "${info.empNo}(${info.empName})\n${info.hospitalName}"
}
