/*
 * Wraps the content_list layout and exposes its RecyclerView and ProgressBar as typed fields. bind
 * builds the binding only after both lookups succeed.
 */
package cn.ixsatro.bottomdialog.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import androidx.viewbinding.ViewBindings
import cn.ixsatro.bottomdialog.R

class ContentListBinding private constructor(
  private val rootView: LinearLayout,
  @JvmField val listView: RecyclerView,
  @JvmField val loadingBar: ProgressBar
) : ViewBinding {
  override fun getRoot(): LinearLayout = rootView

  companion object {
    /**
     * With no parent and no attaching, the root comes back detached and gets no layout params from
     * a container.
     */
    @JvmStatic
    fun inflate(inflater: LayoutInflater): ContentListBinding = inflate(inflater, null, false)

    @JvmStatic
    fun inflate(
      inflater: LayoutInflater,
      parent: ViewGroup?,
      attachToParent: Boolean
    ): ContentListBinding {
      // The inflater never attaches. addView below does that when asked, and a true flag with a
      // null parent throws NullPointerException at the assertion.
      val root = inflater.inflate(R.layout.content_list, parent, false)
      if (attachToParent) {
        parent!!.addView(root)
      }
      return bind(root)
    }

    @JvmStatic
    fun bind(rootView: View): ContentListBinding {
      // A missing list_view throws before loading_bar is checked, so the message names only the
      // first absent id.
      val listView = ViewBindings.findChildViewById<RecyclerView>(rootView, R.id.list_view)
          ?: throw NullPointerException("Missing required view with ID: ${rootView.resources.getResourceName(R.id.list_view)}")
      val loadingBar = ViewBindings.findChildViewById<ProgressBar>(rootView, R.id.loading_bar)
          ?: throw NullPointerException("Missing required view with ID: ${rootView.resources.getResourceName(R.id.loading_bar)}")
      return ContentListBinding(rootView as LinearLayout, listView, loadingBar)
    }
  }
}
