/*
 * Marks the work platform tab, with its selected-state drawable, to keep through shrinking as
 * well.
 */
package com.tortalix.mmcp.module.home.model

import androidx.annotation.Keep
import com.tortalix.libmmcpcommon.bean.MainTab
import com.tortalix.mmcp.R

@Keep
class PhoneWorkPlatformTab : MainTab.WorkPlatformTab(R.drawable.tab_workbench_select)
