/*
 * Shows one large photo above a horizontal strip of thumbnails, with a title in the custom bar
 * that opens a bottom sheet for picking a category. Tapping a thumbnail loads the same picture
 * into the large view and updates the page counter. The sheet's list, its footer buttons and the
 * title text all share currentPosition. A tap in the list only moves the highlight. Confirm copies
 * the choice into the title, and Cancel reads the title back to restore the last confirmed choice.
 */
package com.tortalix.mmcp.module.picture

import android.app.Dialog
import android.graphics.Color
import android.graphics.Rect
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.ixsatro.bottomdialog.BottomDialog
import cn.ixsatro.bottomdialog.builder.ListAdapterBuilder
import cn.ixsatro.bottomdialog.builder.title
import cn.ixsatro.bottomdialog.builder.withCloseIcon
import cn.ixsatro.bottomdialog.interfaces.ContentBuilder
import cn.ixsatro.bottomdialog.util.ObservableList

import com.tortalix.libbase.base.BaseActivity
import com.tortalix.libbase.base.util.dpToPx
import com.tortalix.libbase.base.util.getDrawableWH
import com.tortalix.libbase.base.util.getXColor
import com.tortalix.libmmcpapi.api.util.ImageHelper
import com.tortalix.mmcp.R
import com.tortalix.mmcp.databinding.ActivityPictureBinding

class PictureActivity : BaseActivity<ActivityPictureBinding>() {
    /**
     * Index into items of the highlighted sheet row. It starts at 0, so the title first shows the
     * first label, and list taps change it before anything is confirmed.
     */
    var currentPosition=0
    /**
     * Both the thumbnail adapter and the page counter take their count from this array, so valid
     * positions are 0 until size minus one.
     */
    val pictures = arrayOf(
        "https://gimg2.baidu.com/image_search/src=http%3A%2F%2Fup.enterdesk.com%2Fedpic%2Fc9%2F08%2F4a%2Fc9084a6750e3293e6aeaf981f653b734.jpg&refer=http%3A%2F%2Fup.enterdesk.com&app=2002&size=f9999,10000&q=a80&n=0&g=0n&fmt=auto?sec=1671867006&t=2c89229e8ba0d9cd616c2e9d8a805900",
        "https://img1.baidu.com/it/u=363679764,1427118548&fm=253&fmt=auto&app=138&f=JPEG?w=889&h=500",
        "https://gimg2.baidu.com/image_search/src=http%3A%2F%2Fup.enterdesk.com%2Fedpic_source%2Fa9%2Fc5%2F49%2Fa9c549a026ee3d0897fb426eafb01ddf.jpg&refer=http%3A%2F%2Fup.enterdesk.com&app=2002&size=f9999,10000&q=a80&n=0&g=0n&fmt=auto?sec=1671867006&t=7ef0d33636a9b8de50f4068c2db101f9",
        "https://img1.baidu.com/it/u=95375054,2258514214&fm=253&fmt=auto&app=138&f=JPEG?w=500&h=751"
    )
    /**
     * Row order gives the positions. Cancel maps the title text back with indexOf, which returns
     * the first match, so labels need to stay distinct.
     */
    private val items = ObservableList<String>().apply {
        add("全部")
        add("医院病历")
        add("医技影像")
        add("电子病历")
        add("检查结果")
    }

    /**
     * Built on first use, which is the title tap. The handlers inside refer to tagDialog itself,
     * and they only run after the lazy value has been set.
     */
    private val tagDialog: BottomDialog by lazy {
        createTagDialog()
    }
    /**
     * First created when bindView adds it to the custom bar.
     */
    private  val tagTitle:TextView by lazy {
        createTagTitle()
    }
    /**
     * Updates the counter only when the target is the large photo, so loading thumbnails leaves it
     * alone; position 2 shows "3/4". Failed loads show load_fail.
     */
    private fun loadImage(position: Int, view: ImageView) {
        if (view == vBinding.photo) {
            vBinding.pageNum.text = "${position + 1}/${pictures.size}"
        }
        ImageHelper.loadImage(this, pictures[position], R.drawable.load_fail, view)
    }

    override fun bindView() {
        vBinding.root.setWaterMark("", this, R.drawable.theme_bg)
        vBinding.customBar.rightView.addView(tagTitle)
        val rootView = vBinding.photo
        // Shows the first picture and sets the counter to "1/4" before the strip is built.
        loadImage(0, rootView)
        vBinding.recycle.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                // Adds a 20dp gap after every thumbnail, including the last.
                outRect.right = dpToPx(20)
            }
        })
        vBinding.recycle.setLayoutManager(LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false))
        vBinding.recycle.setAdapter(object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount(): Int {
                return pictures.size
            }

            // Each bind reloads the thumbnail and replaces the click listener, so the listener
            // always captures the position currently bound to this holder.
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                loadImage(position, holder.itemView as ImageView)
                holder.itemView.setOnClickListener {
                    loadImage(position, vBinding.photo)
                }
            }

            override fun onCreateViewHolder(
                parent: ViewGroup,
                viewType: Int
            ): RecyclerView.ViewHolder {
                // The holder's itemView is the ImageView itself, which is why onBindViewHolder can
                // cast it directly. Each one is a 104dp square, centre-cropped.
                val imageView = ImageView(this@PictureActivity)
                imageView.layoutParams = ViewGroup.LayoutParams(dpToPx(104), dpToPx(104))
                imageView.scaleType = ImageView.ScaleType.CENTER_CROP
                return (object : RecyclerView.ViewHolder(imageView) {

                })
            }

        })

    }

    override val statusView: View
        get() = vBinding.customBar

    /**
     * Builds a non-expandable sheet at half peek height with a title, the category list, a
     * two-button footer and a close icon.
     */
    private fun createTagDialog(): BottomDialog {
        return BottomDialog.builder(this) {
            peekHeightProportion = 0.5f
            expandable = false
            title("选择类型", true, true)
            content(
                object : ListAdapterBuilder<String>(
                    items,
                    false,
                    { _: Dialog, position: Int, _: String, _: Boolean ->
                        currentPosition=position
                        // Stores the tapped row and refreshes every row through the updateContent
                        // override below. The title keeps its old text until Confirm.
                        tagDialog.contentBuilder?.updateContent(-1)
                    }
                ) {
                    // Builds a 50dp row: a label that takes the remaining width with a 15dp left
                    // inset, then a 15dp check icon with a 15dp right inset. The ids let bindView
                    // find both children.
                    override val itemView: (Int) -> Any = {
                        LinearLayout(this@PictureActivity).apply {
                            orientation = LinearLayout.HORIZONTAL
                            gravity = Gravity.CENTER_VERTICAL
                            layoutParams = ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                dpToPx(50)
                            )

                            addView(TextView(this@PictureActivity).apply {
                                id = R.id.title
                                layoutParams = LinearLayout.LayoutParams(0, -1).apply {
                                    weight = 1f
                                    setMargins(
                                        dpToPx(15), 0,
                                        0, 0
                                    )
                                }
                                gravity = Gravity.CENTER_VERTICAL
                            })
                            addView(ImageView(this@PictureActivity).apply {
                                id = R.id.icon
                                layoutParams = LinearLayout.LayoutParams(dpToPx(15), dpToPx(15)).apply {
                                    setMargins(0, 0, dpToPx(15), 0)
                                }
                                // INVISIBLE rather than GONE keeps the icon's space, so the label
                                // width is the same for selected and unselected rows.
                                visibility = View.INVISIBLE
                                setBackgroundResource(R.drawable.select)
                            })
                        }
                    }

                    // Both branches set the icon and background because rows are reused. Skipping
                    // the else branch would leave a stale highlight on another row.
                    override val bindView: (View, String, Int) -> Unit = { itemView: View, bean: String, position: Int ->
                        itemView.findViewById<TextView>(R.id.title)!!.text = bean
                        val icon = itemView.findViewById<View>(R.id.icon)!!
                        if (position==currentPosition) {
                            icon.visibility=View.VISIBLE
                            itemView.setBackgroundColor(Color.parseColor("#1A5564F4"))
                        }else {
                            // Clearing the background undoes the translucent tint set above when
                            // the row was last selected.
                            icon.visibility=View.INVISIBLE
                            itemView.background=null
                        }
                    }

                    // Ignores type and data, so any call redraws all rows.
                    override fun updateContent(type: Int, data: Any?) {
                        adapter.notifyDataSetChanged()
                    }
                }
            )
            footer(object : ContentBuilder() {
                // Returns -1 instead of a layout resource, and init builds the footer in code and
                // passes it to setContentView.
                override fun getLayoutRes(): Any = -1

                override fun init(view: View) {
                    val layout = LinearLayout(this@PictureActivity).apply {
                        layoutParams = ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            dpToPx(50)
                        )
                        // Each button gets an equal share of the width through weight 1. Its text
                        // colour is resolved with getXColor and its background comes from a
                        // resource.
                        fun addTextView(text: String, textColor: Int, bg: Int, onClick: () -> Unit) {
                            addView(TextView(this@PictureActivity).apply {
                                layoutParams = LinearLayout.LayoutParams(0, -1).apply { weight = 1f }
                                gravity = Gravity.CENTER

                                setText(text)
                                setTextColor(getXColor(textColor))
                                setBackgroundResource(bg)
                                setOnClickListener {
                                    onClick()
                                }
                            })
                        }
                        // Cancel: restore the selection shown in the title
                        addTextView("取消", R.color.schedule_main, R.color.white) {
                            // The title holds the last confirmed label, so this restores the
                            // highlight. If index 2 was confirmed and index 4 tapped, indexOf
                            // gives 2 again. The adapter refresh comes before dismiss so a
                            // reopened sheet shows the restored row.
                            currentPosition=items.indexOf(tagTitle.text.toString())
                            (tagDialog.contentBuilder as ListAdapterBuilder<*>).adapter.notifyDataSetChanged()
                            tagDialog.dismiss()
                        }
                        // Confirm: show the selected item in the title
                        addTextView("确定", R.color.white, R.color.schedule_main) {
                            // Makes the choice stick, because later Cancels read this text back.
                            tagTitle.text=items[currentPosition]
                            tagDialog.dismiss()
                        }
                    }
                    setContentView(layout)
                }

                override fun updateContent(type: Int, data: Any?) {
                }

            })
            // Takes the close icon from a menu resource.
            withCloseIcon(R.menu.menu_close_icon)

        }
    }


    private fun createTagTitle(): TextView {
        return TextView(this).apply {
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            ).apply {
                // The 10 here is in raw pixels, not dp.
                setMargins(0, 0, 10, 0)
                gravity = Gravity.END or Gravity.CENTER_VERTICAL
            }
            gravity = Gravity.CENTER
            // setCompoundDrawables uses the drawable's own bounds, unlike the intrinsic-bounds
            // variant, so the arrow's size follows the 10dp arguments given to getDrawableWH.
            setCompoundDrawables(
                null, null,
                getDrawableWH(
                    R.drawable.bottom_arrow,
                    dpToPx(10),
                    dpToPx(10),
                    R.color.white
                ),
                null
            )
            setTextColor(Color.WHITE)
            // Runs in bindView before the sheet exists, so currentPosition is still 0 here.
            text = items[currentPosition]
            textSize = 16f
            setOnClickListener {
                tagDialog.show()
            }
        }
    }
}
