/*
 * Wraps the one_action_button layout and exposes its Button as actionButton. Instances come only
 * from bind, after the lookup succeeds.
 */
package cn.ixsatro.bottomdialog.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import androidx.viewbinding.ViewBinding
import androidx.viewbinding.ViewBindings
import cn.ixsatro.bottomdialog.R

class OneActionButtonBinding private constructor(
  private val rootView: LinearLayout,
  @JvmField val actionButton: Button
) : ViewBinding {
  /**
   * Narrows the ViewBinding return type to LinearLayout, the type bind casts the root to.
   */
  override fun getRoot(): LinearLayout = rootView

  companion object {
    @JvmStatic
    fun inflate(inflater: LayoutInflater): OneActionButtonBinding = inflate(inflater, null, false)

    @JvmStatic
    fun inflate(
      inflater: LayoutInflater,
      parent: ViewGroup?,
      attachToParent: Boolean
    ): OneActionButtonBinding {
      // Inflating with attach false returns this layout's root. attachToParent true with a null
      // parent throws at the assertion below.
      val root = inflater.inflate(R.layout.one_action_button, parent, false)
      if (attachToParent) {
        parent!!.addView(root)
      }
      return bind(root)
    }

    @JvmStatic
    fun bind(rootView: View): OneActionButtonBinding {
      // A missing action_button throws NullPointerException with the id's resource name instead of
      // returning a partial binding.
      val actionButton = ViewBindings.findChildViewById<Button>(rootView, R.id.action_button)
          ?: throw NullPointerException("Missing required view with ID: ${rootView.resources.getResourceName(R.id.action_button)}")
      return OneActionButtonBinding(rootView as LinearLayout, actionButton)
    }
  }
}
