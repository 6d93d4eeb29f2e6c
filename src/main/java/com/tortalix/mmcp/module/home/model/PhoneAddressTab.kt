/*
 * Marks the address tab, with its selected-state drawable, to keep through shrinking.
 */
package com.tortalix.mmcp.module.home.model

import androidx.annotation.Keep
import com.tortalix.libmmcpcommon.bean.MainTab
import com.tortalix.mmcp.R

@Keep
class PhoneAddressTab : MainTab.AddressTab(R.drawable.tab_contact_select)
