/*
 * Lists APP log entries followed by WEB log entries in white-themed list rows, with a filter icon
 * in the bar. The icon opens a dialog whose button either narrows the shown list to entries
 * containing the typed text or reloads the full list, then refreshes the RecyclerView adapter it
 * was given.
 */
package com.tortalix.mmcp.module.home.activity.listActivity

import android.app.AlertDialog
import android.content.Context
import android.content.res.ColorStateList
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.tortalix.libbase.base.log.LogTag
import com.tortalix.libbase.base.log.XLog
import com.tortalix.libbase.base.util.dpToPx
import com.tortalix.libbase.base.util.getXColor
import com.tortalix.libmmcpcommon.model.CommonViewModel
import com.tortalix.mmcp.R
import com.tortalix.mmcp.databinding.LayoutFilterLogBinding

class LogAdapter(override val title: String = "日志") : ConfigListAdapter {
    private lateinit var alertDialog: AlertDialog
    /**
     * Read once at construction; later log entries appear only after an empty-text filter reloads
     * the list.
     */
    override var list: List<String> = XLog.getList(LogTag.APP) + XLog.getList(LogTag.WEB)
        private set
    override fun getBarTextColor(): Int {
        return R.color.white
    }
    override fun getListBg(): Int {
        return R.color.white
    }
    override fun getBackground(): Int {
        return super.getBackground()
    }
    override fun getRightView(context: Context, recyclerAdapter: RecyclerView.Adapter<*>?): View {
        val filterView = ImageView(context)
        val params = FrameLayout.LayoutParams(context.dpToPx(20), context.dpToPx(20))
        params.gravity = Gravity.END or Gravity.CENTER_VERTICAL
        // Padding is in raw pixels, while the size above is 20dp.
        filterView.setPadding(8,8,8,8)
        filterView.layoutParams = params
        filterView.setBackgroundResource(R.drawable.filter)
        filterView.backgroundTintList = ColorStateList.valueOf(context.getXColor(getBarTextColor()))
        filterView.setOnClickListener {
            // The dialog and its binding are built on the first tap and reused, so typed text
            // stays between opens.
            if (!::alertDialog.isInitialized) {
                val binding = LayoutFilterLogBinding.inflate(LayoutInflater.from(context))
                binding.filterBt.setOnClickListener {
                    // A non-empty filter narrows the current list, not the full log, so filters
                    // add up: filtering by "a" then "b" keeps only entries containing both.
                    // Matching is case-sensitive. Empty text restores APP plus WEB entries.
                    list = if (binding.filterEv.text.isNullOrEmpty()) { XLog.getList(LogTag.APP) + (XLog.getList(LogTag.WEB)) } else { list.filter { it.contains(binding.filterEv.text.toString()) } }
                    alertDialog.dismiss()
                    recyclerAdapter?.notifyDataSetChanged()
                }
                alertDialog = AlertDialog.Builder(context).setView(binding.root).create()
            }
            alertDialog.show()
        }
        return filterView

    }
    /**
     * Tapping a log row does nothing.
     */
    override fun onItemClick(context: Context, position: Int, commonViewModel: CommonViewModel) {
    }

}
