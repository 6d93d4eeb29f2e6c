/*
 * Marks the home tab, with its selected-state drawable, to keep through shrinking.
 */
package com.tortalix.mmcp.module.home.model

import androidx.annotation.Keep
import com.tortalix.libmmcpcommon.bean.MainTab
import com.tortalix.mmcp.R

@Keep
class PhoneHomeTab : MainTab.HomeTab(R.drawable.tab_globalhost_select)
