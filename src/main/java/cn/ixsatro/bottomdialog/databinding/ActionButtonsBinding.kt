/*
 * Wraps the action_buttons layout and exposes its negative, neutral and positive TextViews as
 * typed fields. Both inflate overloads end in bind, which is the only caller of the private
 * constructor, so every instance holds views that were found.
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

class ActionButtonsBinding private constructor(
  private val rootView: LinearLayout,
  @JvmField val dialogButtonNegative: TextView,
  @JvmField val dialogButtonNeutral: TextView,
  @JvmField val dialogButtonPositive: TextView
) : ViewBinding {
  override fun getRoot(): LinearLayout = rootView

  companion object {
    @JvmStatic
    fun inflate(inflater: LayoutInflater): ActionButtonsBinding = inflate(inflater, null, false)

    @JvmStatic
    fun inflate(
      inflater: LayoutInflater,
      parent: ViewGroup?,
      attachToParent: Boolean
    ): ActionButtonsBinding {
      // Passing false makes inflate return the layout's own root rather than parent, while parent
      // still supplies layout params. Attaching is done by hand below.
      val root = inflater.inflate(R.layout.action_buttons, parent, false)
      if (attachToParent) {
        // If attachToParent is true and parent is null, the non-null assertion throws
        // NullPointerException.
        parent!!.addView(root)
      }
      return bind(root)
    }

    @JvmStatic
    fun bind(rootView: View): ActionButtonsBinding {
      // Lookups run in order and throw on the first id missing under rootView, naming it by
      // resource name. A root that is not a LinearLayout fails the cast below.
      val dialogButtonNegative = ViewBindings.findChildViewById<TextView>(rootView, R.id.dialog_button_negative)
          ?: throw NullPointerException("Missing required view with ID: ${rootView.resources.getResourceName(R.id.dialog_button_negative)}")
      val dialogButtonNeutral = ViewBindings.findChildViewById<TextView>(rootView, R.id.dialog_button_neutral)
          ?: throw NullPointerException("Missing required view with ID: ${rootView.resources.getResourceName(R.id.dialog_button_neutral)}")
      val dialogButtonPositive = ViewBindings.findChildViewById<TextView>(rootView, R.id.dialog_button_positive)
          ?: throw NullPointerException("Missing required view with ID: ${rootView.resources.getResourceName(R.id.dialog_button_positive)}")
      return ActionButtonsBinding(
          rootView as LinearLayout, dialogButtonNegative, dialogButtonNeutral,
          dialogButtonPositive
      )
    }
  }
}
