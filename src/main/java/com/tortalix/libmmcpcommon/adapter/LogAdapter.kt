/*
 * Lists log strings one per row in the platform's activated single-line item, handing the base
 * adapter a mutable copy of the given list.
 */
package com.tortalix.libmmcpcommon.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.LinearLayout
import android.widget.TextView

import com.tortalix.libbase.base.adapter.MMCPArrayAdapter

class LogAdapter(context: Context, list: List<String>) : MMCPArrayAdapter<String>(
    context, android.R.layout.simple_list_item_activated_1, list.toMutableList()
) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = super.getView(position, convertView, parent)
        // Only a TextView row is restyled to wrap its content, pad 15 pixels on each side and
        // allow text selection; any other view is returned as is.
        if (view is TextView) {
            view.layoutParams = AbsListView.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            view.setPadding(15, 15, 15, 15)
            view.setTextIsSelectable(true)
        }
        return view
    }
}
