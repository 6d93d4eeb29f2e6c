/*
 * Shows MainTab entries in a RecyclerView through ListAdapter, which diffs new lists by tab name.
 * Each holder sets its click listener once, when it is created. At click time it looks up the
 * current item by adapter position, so rebinding never has to register the listener again. Taps go
 * to an optional callback set with setOnItemClickListener.
 */
package com.tortalix.mmcp.module.home.activity.adapter

import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.tortalix.libjsbridge.R
import com.tortalix.libmmcpapi.api.util.ImageHelper
import com.tortalix.libmmcpcommon.bean.MainTab
import com.tortalix.mmcp.databinding.TabItemBinding

/**
 * 底下输入更多的列表
 */
class TabMoreGridAdapter : ListAdapter<MainTab, TabMoreGridAdapter.ViewHolder>(DiffCallback()) {

    inner class ViewHolder(private val binding: TabItemBinding) : RecyclerView.ViewHolder(binding.root) {
        init {
            binding.root.setOnClickListener {
                val position = bindingAdapterPosition
                // NO_POSITION can show up while the holder is being removed or the list is
                // updating; such clicks are dropped.
                if (position != RecyclerView.NO_POSITION) {
                    onItemClickListener?.invoke(getItem(position), position)
                }
            }
        }

        fun bind(item: MainTab, index: Int) {
            // Layout params are replaced on every bind: the item fills the width and its content
            // is centred at the top.
            binding.root.layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
            }
            binding.tabName.text = item.name
            // Custom tabs load their icon from iconPath, with load_fail as the fallback image;
            // other tabs use a local drawable id.
            if (item is MainTab.CustomTab) {
                ImageHelper.loadImage(binding.root.context,item.iconPath,R.drawable.load_fail,binding.tabIcon)

            } else {
                binding.tabIcon.setImageResource(
                    item.icon
                )
            }

            // Opacity and selection are reset on each bind, so every item looks unselected and
            // fully opaque whatever the recycled view held before.
            binding.tabIcon.alpha = 1f
            binding.tabName.isSelected = false
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            TabItemBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getItem(position), position)
    }

    class DiffCallback : DiffUtil.ItemCallback<MainTab>() {
        override fun areItemsTheSame(oldItem: MainTab, newItem: MainTab): Boolean {
            // Both checks compare only name, so two tabs with the same name count as one item, and
            // a change to the icon alone does not trigger a rebind.
            return oldItem.name == newItem.name
        }

        override fun areContentsTheSame(oldItem: MainTab, newItem: MainTab): Boolean {
            return oldItem.name == newItem.name
        }
    }

    /**
     * Null until setOnItemClickListener is called; taps before that do nothing.
     */
    private var onItemClickListener: ((MainTab, Int) -> Unit)? = null

    fun setOnItemClickListener(listener: (MainTab, Int) -> Unit) {
        onItemClickListener = listener
    }
}
