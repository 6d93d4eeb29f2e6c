/*
 * Plain RecyclerView holder that only keeps the given item view.
 */
package com.tortalix.mmcp.module.home.fragment

import android.view.View
import androidx.recyclerview.widget.RecyclerView

public class WorkAdapterViewHolder(view: View) : RecyclerView.ViewHolder(view)
