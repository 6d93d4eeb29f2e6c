package com.tortalix.libmmcpcommon.utils

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.annotation.DrawableRes
import com.tortalix.libbase.base.util.getDrawableWH
import com.tortalix.libmmcpcommon.model.CommonViewModel

/**
 * Shows the current campus on [channelTv], with [arrow] (sized [size] dp) after it when campuses can
 * be switched; [onClick], when given, becomes its click action.
 */
fun setCampusChannelTv(
    activity: Activity,
    commonViewModel: CommonViewModel,
    channelTv: TextView,
    @DrawableRes arrow: Int?,
    size: Int,
    onClick: ((View) -> Unit)?
) {
    channelTv.text = commonViewModel.currentRegionOrg?.orgName.orEmpty()
    channelTv.setCompoundDrawables(null, null, arrow?.let { activity.getDrawableWH(it, size, size) }, null)
    onClick?.let { channelTv.setOnClickListener(it) }
}
