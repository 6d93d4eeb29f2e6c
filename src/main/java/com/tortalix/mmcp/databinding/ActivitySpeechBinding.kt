/*
 * Binds the activity_speech layout: inflate creates the tree detached, attaches it to the parent
 * if asked, then bind resolves the five child views by id and wraps them with the LinearLayout
 * root. Lookups stop at the first missing view, whose resource name ends up in the thrown
 * exception.
 */
package com.tortalix.mmcp.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.tortalix.libbase.base.view.CustomBar
import com.tortalix.mmcp.R

class ActivitySpeechBinding private constructor(
  private val rootView: LinearLayout,
  @JvmField val content: TextView,
  @JvmField val customBar: CustomBar,
  @JvmField val init: TextView,
  @JvmField val speechEnd: TextView,
  @JvmField val speechStart: TextView
) : ViewBinding {
  override fun getRoot(): LinearLayout = rootView

  companion object {
    @JvmStatic
    fun inflate(inflater: LayoutInflater): ActivitySpeechBinding = inflate(inflater, null, false)

    @JvmStatic
    fun inflate(
      inflater: LayoutInflater,
      parent: ViewGroup?,
      attachToParent: Boolean
    ): ActivitySpeechBinding {
      // The parent is still passed so layout params come from it, but attach stays false so the
      // returned view is the layout root, not the parent.
      val root = inflater.inflate(R.layout.activity_speech, parent, false)
      if (attachToParent) {
        parent!!.addView(root)
      }
      return bind(root)
    }

    @JvmStatic
    fun bind(rootView: View): ActivitySpeechBinding {
      var id: Int
      // Leaves the block with the id of the first view that is missing
      run missingId@{
        id = R.id.content
        val content = rootView.findViewById<TextView>(id) ?: return@missingId
        id = R.id.custom_bar
        val customBar = rootView.findViewById<CustomBar>(id) ?: return@missingId
        id = R.id.init
        val init = rootView.findViewById<TextView>(id) ?: return@missingId
        id = R.id.speech_end
        val speechEnd = rootView.findViewById<TextView>(id) ?: return@missingId
        id = R.id.speech_start
        val speechStart = rootView.findViewById<TextView>(id) ?: return@missingId
        // Returning here leaves bind itself, not just the run block; the root must be a
        // LinearLayout or the cast throws ClassCastException.
        return ActivitySpeechBinding(rootView as LinearLayout, content, customBar, init, speechEnd,
            speechStart)
      }
      val missingId = rootView.resources.getResourceName(id)
      throw NullPointerException("Missing required view with ID: ".plus(missingId))
    }
  }
}
