/*
 * Binds the dialog_picture layout to typed references for its cancel and submit labels, close
 * icon, tag list and tip text under a ConstraintLayout root. bind checks the ids in a fixed order,
 * so when several are absent the error names only the first one: cancel before close, close before
 * submit, and so on.
 */
package com.tortalix.mmcp.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.tortalix.mmcp.R

class DialogPictureBinding private constructor(
  private val rootView: ConstraintLayout,
  @JvmField val cancel: TextView,
  @JvmField val close: AppCompatImageView,
  @JvmField val submit: TextView,
  @JvmField val tagRecycle: RecyclerView,
  @JvmField val tip: TextView
) : ViewBinding {
  override fun getRoot(): ConstraintLayout = rootView

  companion object {
    @JvmStatic
    fun inflate(inflater: LayoutInflater): DialogPictureBinding = inflate(inflater, null, false)

    @JvmStatic
    fun inflate(
      inflater: LayoutInflater,
      parent: ViewGroup?,
      attachToParent: Boolean
    ): DialogPictureBinding {
      val root = inflater.inflate(R.layout.dialog_picture, parent, false)
      if (attachToParent) {
        parent!!.addView(root)
      }
      return bind(root)
    }

    @JvmStatic
    fun bind(rootView: View): DialogPictureBinding {
      // Holds the id being tried; each assignment precedes its lookup, so a failed lookup leaves
      // exactly that id here for the error message.
      var id: Int
      // Leaves the block with the id of the first view that is missing
      run missingId@{
        id = R.id.cancel
        val cancel = rootView.findViewById<TextView>(id) ?: return@missingId
        id = R.id.close
        val close = rootView.findViewById<AppCompatImageView>(id) ?: return@missingId
        id = R.id.submit
        val submit = rootView.findViewById<TextView>(id) ?: return@missingId
        id = R.id.tag_recycle
        val tagRecycle = rootView.findViewById<RecyclerView>(id) ?: return@missingId
        id = R.id.tip
        val tip = rootView.findViewById<TextView>(id) ?: return@missingId
        return DialogPictureBinding(rootView as ConstraintLayout, cancel, close, submit, tagRecycle,
            tip)
      }
      // Only reached after a null lookup, since the successful path returned from bind inside the
      // block.
      val missingId = rootView.resources.getResourceName(id)
      throw NullPointerException("Missing required view with ID: ".plus(missingId))
    }
  }
}
