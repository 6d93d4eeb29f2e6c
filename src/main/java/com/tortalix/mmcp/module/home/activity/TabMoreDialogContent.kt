/*
 * Builds the body of the bottom dialog listing overflow tabs. It reads the tab list from the
 * activity's main view model, shows it in a grid, and opens a TabActivity for the tapped tab
 * before dismissing the activity's dialog. Calling updateContent with type 0 reloads the list from
 * the view model.
 */
package com.tortalix.mmcp.module.home.activity

import android.graphics.Rect
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import cn.ixsatro.bottomdialog.interfaces.ContentBuilder
import com.tortalix.libbase.base.route.navigationActivity
import com.tortalix.libbase.base.util.dpToPx
import com.tortalix.libmmcpcommon.bean.MainTab
import com.tortalix.mmcp.R
import com.tortalix.mmcp.module.home.activity.adapter.TabMoreGridAdapter
import com.tortalix.mmcp.module.home.model.PhoneHomeTab

class TabMoreDialogContent(
    private val activity: MainNewActivity
) : ContentBuilder() {
    private lateinit var contentLayout: LinearLayout
    private lateinit var recyclerView: RecyclerView
    private lateinit var tabAdapter: TabMoreGridAdapter
    override fun getLayoutRes(): Any {
        return R.layout.dialog_tab_more
    }

    override fun init(view: View) {
        // The layout's root must be a LinearLayout, or this cast throws.
        contentLayout = view as LinearLayout
        recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)!!
        // Every item except position 0 gets a 25 dp top gap, so items 1, 2 and 3 each sit 25 dp
        // below the item before them.
        recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                val position = parent.getChildAdapterPosition(view)
                if (position > 0) {
                    outRect.top = activity.dpToPx(25)
                }
            }
        })
        tabAdapter = TabMoreGridAdapter().apply {
            submitList(activity.mainViewModel.moreTabs)
            // Built-in tab types map to fixed TabActivity routes; any other tab navigates to its
            // own url, and the tab name is passed as the title.
            setOnItemClickListener { data, _ ->
                val url = when (data) {
                    is PhoneHomeTab -> TabActivity.HOME
                    is MainTab.ScheduleTab -> TabActivity.SCHEDULE
                    is MainTab.WorkPlatformTab -> TabActivity.WORK
                    is MainTab.AddressTab -> TabActivity.ADDRESS
                    is MainTab.MyTab -> TabActivity.MY
                    else -> data.url
                }
                activity.navigationActivity(
                    TabActivity::class.java,
                    url,
                    mapOf(TabActivity.TITLE to data.name)
                )
                // The dialog reference may be null, in which case navigation still happens but
                // nothing is dismissed.
                activity.tabMoreDialog?.dismiss()
            }
        }
        recyclerView.adapter = tabAdapter
        contentLayout.setOnClickListener {
            activity.tabMoreDialog?.dismiss()
        }
        // Replaces the listener above with one that swallows clicks
        contentLayout.setOnClickListener { }
    }

    /**
     * Only type 0 triggers a refresh; any other type and the data argument are ignored.
     */
    override fun updateContent(type: Int, data: Any?) {
        if (type == 0) {
            tabAdapter.submitList(activity.mainViewModel.moreTabs)
        }
    }

}
