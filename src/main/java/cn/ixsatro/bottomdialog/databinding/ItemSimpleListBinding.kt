/*
 * Wraps the item_simple_list layout and gives callers its single TextView, itemText, through a
 * binding that only bind creates.
 */
package cn.ixsatro.bottomdialog.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import androidx.viewbinding.ViewBindings
import cn.ixsatro.bottomdialog.R

class ItemSimpleListBinding private constructor(
  private val rootView: LinearLayout,
  @JvmField val itemText: TextView
) : ViewBinding {
  override fun getRoot(): LinearLayout = rootView

  companion object {
    /**
     * This overload uses no parent and no attaching, so the root is returned detached.
     */
    @JvmStatic
    fun inflate(inflater: LayoutInflater): ItemSimpleListBinding = inflate(inflater, null, false)

    @JvmStatic
    fun inflate(
      inflater: LayoutInflater,
      parent: ViewGroup?,
      attachToParent: Boolean
    ): ItemSimpleListBinding {
      // Inflation never attaches directly. A true flag adds the root with addView and requires
      // parent to be non-null.
      val root = inflater.inflate(R.layout.item_simple_list, parent, false)
      if (attachToParent) {
        parent!!.addView(root)
      }
      return bind(root)
    }

    @JvmStatic
    fun bind(rootView: View): ItemSimpleListBinding {
      // If item_text is absent, this throws NullPointerException naming its resource. The root
      // must also be a LinearLayout, or the cast below throws.
      val itemText = ViewBindings.findChildViewById<TextView>(rootView, R.id.item_text)
          ?: throw NullPointerException("Missing required view with ID: ${rootView.resources.getResourceName(R.id.item_text)}")
      return ItemSimpleListBinding(rootView as LinearLayout, itemText)
    }
  }
}
