/*
 * Shows a grid of apps grouped under title rows, followed by one blank spacer row after the last
 * item. Row kind drives everything: getItemViewType picks 0 for titles, 1 for apps and 2 for the
 * spacer, onCreateViewHolder inflates a matching view and stores its binding in itemView.tag, and
 * onBindViewHolder dispatches on that tag. The span lookup set when attached makes titles and the
 * spacer fill a full grid row. Tapping an app first uploads a usage log, then opens the log screen
 * or the app's startup link.
 */
package com.tortalix.mmcp.module.home.fragment

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.tortalix.libbase.base.route.navigationActivity
import com.tortalix.libbase.base.util.dpToPx
import com.tortalix.libbase.base.util.nullTOEmpty
import com.tortalix.libjsbridge.util.openLink
import com.tortalix.libmmcpapi.api.util.ImageHelper
import com.tortalix.libmmcpcommon.bean.App
import com.tortalix.mmcp.databinding.FragmentOldWorkplatformBinding
import com.tortalix.mmcp.databinding.ItemImageTextBinding
import com.tortalix.mmcp.databinding.ItemTextBinding
import com.tortalix.mmcp.module.home.activity.LogActivity

class WorkAdapter(
    private val fragment: OldWorkPlatFormFragment,
    callback: OldWorkPlatFormFragment.AppDiffCallback
) :
    ListAdapter<App, RecyclerView.ViewHolder>(callback) {

    /**
     * Example: five items give six rows; an empty list gives zero, so no spacer shows on its own.
     */
    override fun getItemCount(): Int {
        if (currentList.isEmpty()) {
            return 0
        }
        // 添加一个空行
        return currentList.size + 1
    }

    override fun getItemViewType(position: Int): Int {
        // The index just past the list is the spacer row.
        if (position == currentList.size) {
            return 2
        }
        return if (getItem(position).isTitle) 0 else 1
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        val layoutManager = (fragment.vBinding.unComeRc.layoutManager as GridLayoutManager).apply {
            // 标题和末尾空行占满整行
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    val item = currentList.getOrNull(position)
                    // Example: with four items itemCount is 5, so position 4 (the spacer) takes
                    // spanCount; title rows do too, other apps take one cell.
                    return if (position == itemCount - 1 || item?.isTitle == true) spanCount else 1
                }
            }
        }
        fragment.vBinding.unComeRc.layoutManager = layoutManager
        super.onAttachedToRecyclerView(recyclerView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The spacer has nothing to bind and must not call getItem, which would be out of range.
        if (position == currentList.size) {
            return
        }
        val item = getItem(position)
        // The tag holds the binding set in onCreateViewHolder; the spacer view has no tag and
        // matches neither branch.
        when (val binding = holder.itemView.tag) {
            is ItemTextBinding -> {
                binding.text.text = item.appGroupName
                binding.root.isEnabled = !item.isTitle
            }

            is ItemImageTextBinding -> {
                // Binding stops here when the fragment is not attached, since context and view
                // models are needed below.
                if (!fragment.isAdded || fragment.isDetached) {
                    return
                }
                with(fragment) {
                    val context = this.context ?: return
                    // An Int icon is passed as-is; any other value is turned into a string and
                    // formatted into a URL.
                    val data = if (item.appIcon is Int) item.appIcon else fragment.commonViewModel.formatUrl("${item.appIcon}")
                    ImageHelper.loadImage(
                        context,
                        data,
                        item.defaultIcon(),
                        binding.icon,
                        null,
                        false,
                        true
                    )
                }
                // The waiting marker shows for apps with no startup path, unless the name contains
                // "日志".
                binding.waitOpen.isVisible = item.appStartupPath.isNullOrEmpty() && item.appName.contains("日志").not()
                binding.text.text = item.appName
                // Unread messages take priority over appCount; e.g. 150 shows "99+", 7 shows "7",
                // and an appCount of "0" hides the badge.
                if (item.unreadMsgCount > 0) {
                    binding.count.isVisible = true
                    binding.count.text =
                        if (item.unreadMsgCount > 99) "99+" else item.unreadMsgCount.toString()
                } else if (!item.appCount.isNullOrEmpty() && item.appCount != "0") {
                    binding.count.isVisible = true
                    binding.count.text = item.appCount
                } else {
                    binding.count.isVisible = false
                }
                binding.root.isEnabled = !item.isTitle
                binding.root.setOnClickListener {
                    onItemClick(fragment, item, it)
                }
            }
        }
    }

    companion object {
        /**
         * Always uploads a log first, then routes the tap; an app matching neither branch only
         * gets the log upload.
         */
        fun onItemClick(
            fragment: OldWorkPlatFormFragment,
            app: App,
            view: View
        ) {
            fragment.mainViewModel.uploadLog(app.appNo, app.appName, 0)
            when {
                // Checked before the startup path, so this app opens LogActivity even if it also
                // has a path.
                app.appName == "日志查看" -> {
                    fragment.navigationActivity(LogActivity::class.java)
                }

                app.appStartupPath.isNullOrEmpty().not() -> {
                    // The app's arguments go under the jsonParams key, with null turned into an
                    // empty value.
                    openLink(
                        fragment,
                        app.appStartupPath.nullTOEmpty(),
                        mapOf(
                            "jsonParams" to app.appArguments.nullTOEmpty()
                        )
                    )
                }
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        when (viewType) {
            // The spacer is a plain 15 dp tall, full-width view with no binding tag.
            2 -> return object : RecyclerView.ViewHolder(View(parent.context).apply {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, fragment.dpToPx(15)
                )
            }) {}
        }
        // Any type other than 0 gets the image-and-text layout.
        val binding = when (viewType) {
            0 -> {
                ItemTextBinding.inflate(layoutInflater, parent, false)
            }

            else -> {
                ItemImageTextBinding.inflate(layoutInflater, parent, false)
            }
        }
        return object :
            RecyclerView.ViewHolder(binding.root.apply { this.tag = binding }) {}
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        // Clears the icon so a reused row does not show the previous app's image while the new one
        // loads.
        when (val binding = holder.itemView.tag) {
            is ItemImageTextBinding -> {
                binding.icon.setImageDrawable(null)
            }
        }
        super.onViewRecycled(holder)
    }
}
