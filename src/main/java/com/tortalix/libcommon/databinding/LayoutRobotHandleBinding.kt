/*
 * Binds the robot handle layout, whose root must be a FrameLayout, and exposes its icon ImageView.
 * Both inflate overloads inflate the layout unattached, add the root to the parent only when
 * asked, and then hand it to bind. bind looks up the icon and builds the binding.
 */
package com.tortalix.libcommon.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.viewbinding.ViewBinding
import androidx.viewbinding.ViewBindings
import com.tortalix.libcommon.R

class LayoutRobotHandleBinding private constructor(
    private val rootView: FrameLayout,
    @JvmField val icon: ImageView
) : ViewBinding {
    override fun getRoot(): FrameLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): LayoutRobotHandleBinding {
            return inflate(inflater, null, false)
        }

        @JvmStatic
        fun inflate(
            inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean
        ): LayoutRobotHandleBinding {
            val root = inflater.inflate(R.layout.layout_robot_handle, parent, false)
            if (attachToParent) {
                // A null parent with attachToParent true throws here. Inflating with false and
                // adding afterwards keeps the returned root the inflated view itself.
                parent!!.addView(root)
            }
            return bind(root)
        }

        @JvmStatic
        fun bind(rootView: View): LayoutRobotHandleBinding {
            // If the icon is absent, this throws NullPointerException naming the missing id's
            // resource name.
            val icon: ImageView = ViewBindings.findChildViewById(rootView, R.id.icon)
                ?: throw NullPointerException(
                    "Missing required view with ID: ${
                        rootView.resources.getResourceName(
                            R.id.icon
                        )
                    }"
                )
            // If the root is not a FrameLayout, this cast throws ClassCastException.
            return LayoutRobotHandleBinding(rootView as FrameLayout, icon)

        }
    }
}
