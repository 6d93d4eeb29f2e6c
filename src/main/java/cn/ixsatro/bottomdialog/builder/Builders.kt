package cn.ixsatro.bottomdialog.builder

import android.app.Dialog
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.ixsatro.bottomdialog.BottomDialog
import cn.ixsatro.bottomdialog.R
import cn.ixsatro.bottomdialog.ToolbarHeader
import cn.ixsatro.bottomdialog.databinding.ContentListBinding
import cn.ixsatro.bottomdialog.databinding.ItemSimpleListBinding
import cn.ixsatro.bottomdialog.databinding.OneActionButtonBinding
import cn.ixsatro.bottomdialog.interfaces.ContentBuilder
import cn.ixsatro.bottomdialog.util.ObservableList

/** A content showing [adapter] in a vertical list. */
abstract class SimpleAdapter : ContentBuilder() {
    lateinit var recyclerView: RecyclerView
    abstract val adapter: RecyclerView.Adapter<*>

    override fun getLayoutRes(): Any = R.layout.content_list

    override fun init(view: View) {
        val b = ContentListBinding.bind(view)
        b.loadingBar.visibility = View.GONE
        recyclerView = b.listView
        recyclerView.layoutManager = LinearLayoutManager(view.context)
        recyclerView.adapter = adapter
    }

    override fun updateContent(type: Int, data: Any?) {
        adapter.notifyDataSetChanged()
    }
}

class VH(view: View) : RecyclerView.ViewHolder(view)

/**
 * A list of [items]: each row is made by [itemView] and filled by [bindView]; a tap calls
 * [listener] and, with [autoDismiss], closes the dialog. Changes to [items] redraw the list.
 */
open class ListAdapterBuilder<T>(
    val items: ObservableList<T>,
    val autoDismiss: Boolean = true,
    val listener: ((Dialog, Int, T, Boolean) -> Unit)? = null
) : SimpleAdapter() {
    open val itemView: (Int) -> Any = { ItemSimpleListBinding.inflate(android.view.LayoutInflater.from(context), recyclerView, false).getRoot() }
    open val bindView: (View, T, Int) -> Unit = { v, item, _ -> v.findViewById<TextView>(R.id.item_text)?.text = item.toString() }

    override val adapter: RecyclerView.Adapter<*> by lazy {
        object : RecyclerView.Adapter<VH>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH = VH(itemView(viewType) as View)
            override fun getItemCount(): Int = items.size
            override fun onBindViewHolder(holder: VH, position: Int) {
                bindView(holder.itemView, items[position], position)
                holder.itemView.setOnClickListener {
                    val p = holder.bindingAdapterPosition
                    if (p < 0) return@setOnClickListener
                    listener?.invoke(dialog, p, items[p], true)
                    if (autoDismiss) dialog.dismiss()
                }
            }
        }
    }

    override fun init(view: View) {
        super.init(view)
        // Listens only while the dialog is shown, so a list that outlives it does not hold it.
        val refresh = { adapter.notifyDataSetChanged() }
        view.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                items.addListener(refresh)
                refresh()
            }

            override fun onViewDetachedFromWindow(v: View) = items.removeListener(refresh)
        })
    }
}

/** The single full-width button at the foot of a dialog. */
class OneActionBuilder(
    val buttonText: String,
    val colorId: Int? = null,
    val textColorId: Int? = null,
    val autoDismiss: Boolean = true
) : ContentBuilder() {
    private var click: ((BottomDialog) -> Unit)? = null

    fun onClick(l: (BottomDialog) -> Unit) {
        click = l
    }

    override fun getLayoutRes(): Any = R.layout.one_action_button

    override fun init(view: View) {
        val b = OneActionButtonBinding.bind(view)
        b.actionButton.text = buttonText
        colorId?.let { b.actionButton.setBackgroundColor(ContextCompat.getColor(context, it)) }
        textColorId?.let { b.actionButton.setTextColor(ContextCompat.getColor(context, it)) }
        b.actionButton.setOnClickListener {
            click?.invoke(dialog)
            if (autoDismiss) dialog.dismiss()
        }
    }

    override fun updateContent(type: Int, data: Any?) {}
}

/** Sets the title header, or renames it when the dialog has one. */
fun BottomDialogBuilder.title(title: String, round: Boolean = false, center: Boolean = false) {
    val header = headerBuilder as? ToolbarHeader
    if (header != null) header.title = title else header(ToolbarHeader(title, round, center))
}

/** Gives the title header a menu (a close icon) that dismisses the dialog. */
fun BottomDialogBuilder.withCloseIcon(menuRes: Int) {
    (headerBuilder as? ToolbarHeader ?: ToolbarHeader("").also { header(it) }).menuRes = menuRes
}

/** A list of texts; an [ObservableList] given as [data] keeps the list in step with it. */
fun BottomDialogBuilder.simpleList(
    data: List<String>,
    autoDismiss: Boolean = true,
    dividerDrawable: Drawable? = null,
    itemConfig: ((TextView) -> Unit)? = null,
    config: ((TextView) -> Unit)? = null,
    listener: (Dialog, Int, String, Boolean) -> Unit
) {
    val items = data as? ObservableList<String> ?: ObservableList(data.toMutableList())
    content(object : ListAdapterBuilder<String>(items, autoDismiss, listener) {
        override val bindView: (View, String, Int) -> Unit = { v, item, _ ->
            v.findViewById<TextView>(R.id.item_text)?.let {
                it.text = item
                itemConfig?.invoke(it)
                config?.invoke(it)
            }
        }

        override fun init(view: View) {
            super.init(view)
            dividerDrawable?.let {
                recyclerView.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL).apply { setDrawable(it) })
            }
        }
    })
}

/** A list of texts that follows [data] as it changes. */
fun BottomDialogBuilder.mutableList(
    data: ObservableList<String>,
    autoDismiss: Boolean = true,
    listener: (Dialog, Int, String, Boolean) -> Unit
) = simpleList(data, autoDismiss, listener = listener)

/** A single button as the footer; [listener] may set its click action with `onClick {}`. */
fun BottomDialogBuilder.oneButton(
    buttonText: String,
    colorId: Int? = null,
    textColorId: Int? = null,
    autoDismiss: Boolean = true,
    listener: (OneActionBuilder.() -> Unit)? = null
) {
    footer(OneActionBuilder(buttonText, colorId, textColorId, autoDismiss).apply { listener?.invoke(this) })
}
