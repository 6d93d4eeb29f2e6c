/*
 * Marks the schedule tab, with its selected-state drawable, to keep through shrinking as well.
 */
package com.tortalix.mmcp.module.home.model

import androidx.annotation.Keep
import com.tortalix.libmmcpcommon.bean.MainTab
import com.tortalix.mmcp.R

@Keep
class PhoneScheduleTab : MainTab.ScheduleTab(R.drawable.tab_today_work_select)
