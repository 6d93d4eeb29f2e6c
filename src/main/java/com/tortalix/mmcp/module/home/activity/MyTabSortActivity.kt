/*
 * Lets the user reorder tab entries by dragging and saves the new order. bindView reads a TabApp
 * list from the "args" intent extra, drops the "APP-Tab-my" entry and binds the result to a
 * RecyclerView through sortAdapter. A lazily built ItemTouchHelper is attached when the adapter
 * reaches the RecyclerView. Each drag swaps entries in the shared list field in place, so the list
 * already holds the final order when the done button serializes it to preferences and finishes
 * with RESULT_OK.
 */
package com.tortalix.mmcp.module.home.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Parcelable
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.tortalix.libbase.base.BaseActivity
import com.tortalix.libbase.base.BaseRecyclerViewAdapter
import com.tortalix.libbase.base.util.SharePreferenceUtil
import com.tortalix.libbase.base.util.dpToPx
import com.tortalix.libbase.base.util.getXColor
import com.tortalix.libbase.base.util.isInterfaceImplemented
import com.tortalix.libmmcpcommon.bean.TabApp
import com.tortalix.libmmcpcommon.model.CommonViewModel
import com.tortalix.mmcp.R
import com.tortalix.mmcp.databinding.ActivityMyTabSortBinding
import com.tortalix.mmcp.databinding.SortItemBinding
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.util.Collections
import kotlin.reflect.KClass

class MyTabSortActivity : BaseActivity<ActivityMyTabSortBinding>() {

    /**
     * The one order shared by the adapter, the drag callback and onDoneClick; it stays null until
     * bindView runs, and a null list shows as zero rows.
     */
    var list: List<TabApp>? = null
        private set
    private val commonViewModel by viewModel<CommonViewModel>()

    override fun bindView() {
        vBinding.waterMark.setWaterMark(commonViewModel.waterMark, this, R.drawable.theme_bg)
        // Adds a right-aligned, vertically centred "完成" button to the title bar; tapping it runs
        // onDoneClick.
        vBinding.title.rightView.addView(TextView(this).apply {
            text = "完成"
            setTextColor(this@MyTabSortActivity.getXColor(R.color.blue))
            val padding = this@MyTabSortActivity.dpToPx(8)
            setPadding(padding,padding,padding,padding)
            setOnClickListener { onDoneClick(this@MyTabSortActivity, it) }
        }, FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            gravity = Gravity.END or Gravity.CENTER_VERTICAL
        })

        // Read the "args" extra according to the expected type
        val intent: Intent? = intent
        // Because kClass is List::class, it matches none of the primitive cases, so only the else
        // branch is reached; isInterfaceImplemented then picks a parcelable or a serializable read
        // of the extra.
        val kClass: KClass<*> = List::class
        @Suppress("UNCHECKED_CAST")
        val args: List<TabApp>? = when (kClass) {
            String::class -> intent?.getStringExtra("args") as List<TabApp>?
            Byte::class -> intent?.getByteExtra("args", -1) as List<TabApp>?
            Char::class -> {
                if (intent != null) {
                    throw IllegalArgumentException("Invalid Char code: -1")
                }
                null
            }
            Float::class -> intent?.getFloatExtra("args", -1.0f) as List<TabApp>?
            Short::class -> intent?.getShortExtra("args", -1) as List<TabApp>?
            Boolean::class -> intent?.getBooleanExtra("args", false) as List<TabApp>?
            Int::class -> intent?.getIntExtra("args", -1) as List<TabApp>?
            Double::class -> intent?.getDoubleExtra("args", -1.0) as List<TabApp>?
            Long::class -> intent?.getLongExtra("args", -1L) as List<TabApp>?
            else -> if (isInterfaceImplemented(List::class.java, Parcelable::class.java)) {
                // From TIRAMISU on, the class-typed getParcelableExtra overload is used; older
                // levels use the untyped one and cast.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    intent?.getParcelableExtra("args", List::class.java) as List<TabApp>?
                } else {
                    intent?.getParcelableExtra<Parcelable>("args") as List<TabApp>?
                }
            } else {
                intent?.getSerializableExtra("args") as List<TabApp>?
            }
        }
        // A missing extra gives an empty list, so getItemCount returns 0 and no rows are bound.
        list = (args ?: emptyList()).filter {
            it.appNo != "APP-Tab-my"
        }

        vBinding.tabList.adapter = sortAdapter
    }

    private fun onDoneClick(activity: MyTabSortActivity, view: View) {
        // Stores the current order as JSON under "tabs_sort" before setting the result and
        // finishing, so the caller can read it once it gets RESULT_OK.
        SharePreferenceUtil.putSync("tabs_sort",Gson().toJson(activity.list))
        activity.setResult(Activity.RESULT_OK)
        activity.finish()
    }

    // 适配器
    private val sortAdapter = object : BaseRecyclerViewAdapter<SortItemBinding>() {
        override fun bindView(
            adapterBinding: SortItemBinding,
            position: Int
        ) {
        }

        @SuppressLint("ClickableViewAccessibility")
        override fun onBindViewHolder(
            holder: RecyclerView.ViewHolder,
            position: Int
        ) {
            // Reads the row binding from the item view's tag, so that tag must hold a
            // SortItemBinding by the time rows are bound.
            val vBinding: SortItemBinding = (holder.itemView.tag as SortItemBinding)
            // Long-press drag is turned off in the callback, so pressing sortButton is the only
            // way to start a drag; returning true consumes the touch.
            vBinding.sortButton.setOnTouchListener { v, event ->
                if (event.action == MotionEvent.ACTION_DOWN) {
                    itemTouchHelper.startDrag(holder)
                }
                true
            }

            // Safe to unwrap here because rows are bound only when getItemCount, which is 0 for a
            // null list, is positive.
            val tab = list!![position]
            vBinding.title.text = tab.appName
            vBinding.isClose.visibility = View.GONE
        }

        override fun getItemCount(): Int {
            return list?.size ?: 0
        }

        override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
            // Connects the drag helper when the adapter is set on the RecyclerView, which happens
            // in bindView.
            itemTouchHelper.attachToRecyclerView(recyclerView)
            super.onAttachedToRecyclerView(recyclerView)
        }
    }

    /**
     * Lazy, so the helper is first built when the adapter attaches, after construction.
     */
    private val itemTouchHelper by lazy { createItemTouchHelper(this) }

    private companion object {
        private fun createItemTouchHelper(activity: MyTabSortActivity): ItemTouchHelper {
            return ItemTouchHelper(object : ItemTouchHelper.Callback() {
                override fun getMovementFlags(
                    recyclerView: RecyclerView,
                    viewHolder: RecyclerView.ViewHolder
                ): Int {
                    // Only vertical dragging is allowed; a swipe flag of 0 turns swiping off.
                    return makeMovementFlags(
                        ItemTouchHelper.UP or ItemTouchHelper.DOWN,
                        0
                    )
                }


                override fun onMove(
                    recyclerView: RecyclerView,
                    viewHolder: RecyclerView.ViewHolder,
                    target: RecyclerView.ViewHolder
                ): Boolean {

                    // Adjacent swaps shift every entry in between by one. For example, moving 1 to
                    // 3 swaps (1,2) and then (2,3), and moving 3 to 1 swaps (3,2) and then (2,1).
                    val fromPosition = viewHolder.bindingAdapterPosition
                    val toPosition = target.bindingAdapterPosition


                    // 更新数据源
                    activity.list?.let { list ->
                        if (fromPosition < toPosition) {
                            for (i in fromPosition until toPosition) {
                                Collections.swap(list, i, i + 1)
                            }
                        } else {
                            for (i in fromPosition downTo toPosition + 1) {
                                Collections.swap(list, i, i - 1)
                            }
                        }
                    }

                    // 通知适配器数据变化
                    activity.sortAdapter.notifyItemMoved(fromPosition, toPosition)
                    // Returning true tells ItemTouchHelper that the move was applied, so it keeps
                    // sending moves as the row passes others.
                    return true
                }

                override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {

                }

                override fun isLongPressDragEnabled(): Boolean = false

                override fun onSelectedChanged(
                    viewHolder: RecyclerView.ViewHolder?,
                    actionState: Int
                ) {
                    // Highlights the row while it is being dragged. The idle callback carries a
                    // null holder, so the reset is done in clearView.
                    if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                        viewHolder?.itemView?.apply{
                            setBackgroundColor(activity.getXColor(R.color.cl_edeffe))
                        }
                    }
                }

                override fun clearView(
                    recyclerView: RecyclerView,
                    viewHolder: RecyclerView.ViewHolder
                ) {
                    // Runs when the interaction ends and puts the row back on a white background.
                    super.clearView(recyclerView, viewHolder)
                    viewHolder.itemView.apply{
                        setBackgroundColor(activity.getXColor(R.color.white))
                    }
               }
            })
        }
    }
}
