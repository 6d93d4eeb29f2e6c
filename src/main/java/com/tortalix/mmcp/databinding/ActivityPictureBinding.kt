/*
 * Connects the activity_picture layout to typed view references: inflate builds the view tree and
 * hands it to bind, which looks up each required child by id and fails with the resource name of
 * the first missing one. The layout root is exposed both through getRoot() and through the public
 * root field, so callers see the same object twice.
 */
package com.tortalix.mmcp.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.github.chrisbanes.photoview.PhotoView
import com.tortalix.libbase.base.view.CustomBar
import com.tortalix.libbase.base.view.WaterMarkLinearLayout
import com.tortalix.mmcp.R

class ActivityPictureBinding private constructor(
  private val rootView: WaterMarkLinearLayout,
  @JvmField val customBar: CustomBar,
  @JvmField val pageNum: TextView,
  @JvmField val photo: PhotoView,
  @JvmField val recycle: RecyclerView,
  @JvmField val root: WaterMarkLinearLayout,
  @JvmField val title: TextView
) : ViewBinding {
  override fun getRoot(): WaterMarkLinearLayout = rootView

  companion object {
    @JvmStatic
    fun inflate(inflater: LayoutInflater): ActivityPictureBinding = inflate(inflater, null, false)

    @JvmStatic
    fun inflate(
      inflater: LayoutInflater,
      parent: ViewGroup?,
      attachToParent: Boolean
    ): ActivityPictureBinding {
      // Inflating with attach set to false returns the layout's own root rather than the parent,
      // which is what bind needs; attaching is then done by hand.
      val root = inflater.inflate(R.layout.activity_picture, parent, false)
      if (attachToParent) {
        parent!!.addView(root)
      }
      return bind(root)
    }

    @JvmStatic
    fun bind(rootView: View): ActivityPictureBinding {
      // Declared outside the block so the id of the failing lookup is still readable after it.
      var id: Int
      // Leaves the block with the id of the first view that is missing
      run missingId@{
        id = R.id.custom_bar
        val customBar = rootView.findViewById<CustomBar>(id) ?: return@missingId
        id = R.id.page_num
        val pageNum = rootView.findViewById<TextView>(id) ?: return@missingId
        id = R.id.photo
        val photo = rootView.findViewById<PhotoView>(id) ?: return@missingId
        id = R.id.recycle
        val recycle = rootView.findViewById<RecyclerView>(id) ?: return@missingId
        // The root is cast, not looked up, so a root of another type throws ClassCastException
        // instead of the missing-view error.
        val root = rootView as WaterMarkLinearLayout
        id = R.id.title
        val title = rootView.findViewById<TextView>(id) ?: return@missingId
        return ActivityPictureBinding(root, customBar, pageNum, photo, recycle, root, title)
      }
      val missingId = rootView.resources.getResourceName(id)
      throw NullPointerException("Missing required view with ID: ".plus(missingId))
    }
  }
}
