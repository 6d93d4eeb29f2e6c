/*
 * Writes a switch's state back into its TaskBean, using "0" when turned on and "1" when turned
 * off, then calls toggleSwitch on the view. A null view still updates the bean.
 */
package com.tortalix.mmcp.module.home.fragment

import com.tortalix.libbase.base.view.SwitchView
import com.tortalix.libmmcpcommon.bean.TaskBean

class ScheduleSortItemListener(private val bean: TaskBean) : SwitchView.OnStateChangedListener {

    override fun toggleToOn(view: SwitchView?) {
        bean.visible = "0"
        view?.toggleSwitch(true)
    }

    override fun toggleToOff(view: SwitchView?) {
        bean.visible = "1"
        view?.toggleSwitch(false)
    }
}
