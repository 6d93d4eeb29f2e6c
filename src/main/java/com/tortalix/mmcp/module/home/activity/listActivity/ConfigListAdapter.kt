/*
 * Describes one list screen for ConfigListActivity: a title, one string per row, resource ids for
 * colours and backgrounds with defaults, and a click handler. The hook methods do nothing unless
 * an implementation overrides them.
 */
package com.tortalix.mmcp.module.home.activity.listActivity

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.tortalix.libmmcpcommon.model.CommonViewModel
import com.tortalix.mmcp.R
import com.tortalix.mmcp.databinding.ItemAddressBinding

interface ConfigListAdapter {
    fun getBarTextColor() = R.color.black

    fun getBackground() = R.drawable.theme_bg

    /**
     * Returning null leaves the bar without an extra view.
     */
    fun getRightView(context: Context, recyclerAdapter: RecyclerView.Adapter<*>?): View? = null

    fun getListBg() = android.R.color.transparent

    val title: String

    val list: List<String>

    /**
     * Called once in bindView, before any other member is read.
     */
    fun initContext(baseActivity: ConfigListActivity){

    }

    fun onItemClick(context: Context, position: Int, commonViewModel: CommonViewModel)
    /**
     * Called after the shared text and click listener are set for each row.
     */
    fun listBindOver(itemAddressBinding: ItemAddressBinding,position : Int,adapter: RecyclerView.Adapter<*>){

    }
    companion object
}
