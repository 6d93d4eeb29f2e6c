/*
 * Supplies the fixed list of five about-page entries. A tap opens the matching agreement page,
 * formatted by CommonViewModel, with the entry's label passed as the title parameters.
 */
package com.tortalix.mmcp.module.home.activity.listActivity

import android.content.Context
import com.tortalix.libcommon.R
import com.tortalix.libjsbridge.WebFragment
import com.tortalix.libjsbridge.util.openLink
import com.tortalix.libmmcpcommon.model.CommonViewModel

class AboutAdapter(override val title: String = "关于MY") : ConfigListAdapter {
    override val list: List<String>
        get() = listOf(
            "关于个人信息收集清单",
            "第三方信息共享清单",
            "服务协议",
            "隐私协议",
            "法律声明"
        )

    override fun onItemClick(context: Context, position: Int, commonViewModel: CommonViewModel) {
        // Positions 0 to 4 follow the list order. Position 3 takes its address from a string
        // resource instead of a fixed path.
        val url = when (position) {
            0 -> "html/components/agree.html#/agree?type=individual-info"
            1 -> "html/components/agree.html#/agree?type=sharing-info"
            2 -> "html/components/agree.html#/agree?type=service"
            3 -> context.getString(R.string.privacy_6)
            4 -> "html/components/agree.html#/agree?type=law"
            else -> ""
        }
        context.openLink(
            commonViewModel.formatUrl(url),
            mapOf("jsonParams" to WebFragment.buildTitleParams(list[position], true))
        )
    }
}
