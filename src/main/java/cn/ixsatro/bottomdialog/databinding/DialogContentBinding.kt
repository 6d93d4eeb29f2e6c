/*
 * Binds the dialog_content layout, whose root is a FrameLayout, and gives callers twelve child
 * views of types such as AppBarLayout, NestedScrollView, LinearLayout and FrameLayout as typed
 * fields. Both inflate overloads lead to bind. bind looks up each child id and throws on the first
 * one missing, before the private constructor runs. The root appears twice: as the private
 * rootView that getRoot returns and as the public root field, and both refer to the same
 * FrameLayout.
 */
package cn.ixsatro.bottomdialog.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.core.widget.NestedScrollView
import androidx.viewbinding.ViewBinding
import androidx.viewbinding.ViewBindings
import com.google.android.material.appbar.AppBarLayout
import cn.ixsatro.bottomdialog.R

/**
 * bind passes these parameters by position, so reordering them without updating that call would
 * silently swap views of the same type, such as the several FrameLayouts.
 */
class DialogContentBinding private constructor(
  private val rootView: FrameLayout,
  @JvmField val appbarElevation: View,
  @JvmField val appbarLay: AppBarLayout,
  @JvmField val bsRoot: LinearLayout,
  @JvmField val container: NestedScrollView,
  @JvmField val content: FrameLayout,
  @JvmField val contentBg: RelativeLayout,
  @JvmField val fillNav: View,
  @JvmField val footerContainer: LinearLayout,
  @JvmField val footerContent: FrameLayout,
  @JvmField val footerElevation: View,
  @JvmField val headerContainer: FrameLayout,
  @JvmField val root: FrameLayout,
  @JvmField val statusbarFill: View
) : ViewBinding {
  /**
   * Returns the same object as the public root field.
   */
  override fun getRoot(): FrameLayout = rootView

  companion object {
    /**
     * With no parent, the root's layout params are not generated from a container, and the view is
     * returned detached.
     */
    @JvmStatic
    fun inflate(inflater: LayoutInflater): DialogContentBinding = inflate(inflater, null, false)

    @JvmStatic
    fun inflate(
      inflater: LayoutInflater,
      parent: ViewGroup?,
      attachToParent: Boolean
    ): DialogContentBinding {
      // Inflating without attaching returns the dialog_content root itself. Attaching happens
      // through addView and needs a non-null parent.
      val root = inflater.inflate(R.layout.dialog_content, parent, false)
      if (attachToParent) {
        parent!!.addView(root)
      }
      return bind(root)
    }

    @JvmStatic
    fun bind(rootView: View): DialogContentBinding {
      // Each lookup searches under rootView. The first miss throws NullPointerException with that
      // id's resource name, so later ids go unchecked.
      val appbarElevation = ViewBindings.findChildViewById<View>(rootView, R.id.appbar_elevation)
          ?: throw NullPointerException("Missing required view with ID: ${rootView.resources.getResourceName(R.id.appbar_elevation)}")
      val appbarLay = ViewBindings.findChildViewById<AppBarLayout>(rootView, R.id.appbar_lay)
          ?: throw NullPointerException("Missing required view with ID: ${rootView.resources.getResourceName(R.id.appbar_lay)}")
      val bsRoot = ViewBindings.findChildViewById<LinearLayout>(rootView, R.id.bs_root)
          ?: throw NullPointerException("Missing required view with ID: ${rootView.resources.getResourceName(R.id.bs_root)}")
      val container = ViewBindings.findChildViewById<NestedScrollView>(rootView, R.id.container)
          ?: throw NullPointerException("Missing required view with ID: ${rootView.resources.getResourceName(R.id.container)}")
      val content = ViewBindings.findChildViewById<FrameLayout>(rootView, R.id.content)
          ?: throw NullPointerException("Missing required view with ID: ${rootView.resources.getResourceName(R.id.content)}")
      val contentBg = ViewBindings.findChildViewById<RelativeLayout>(rootView, R.id.content_bg)
          ?: throw NullPointerException("Missing required view with ID: ${rootView.resources.getResourceName(R.id.content_bg)}")
      val fillNav = ViewBindings.findChildViewById<View>(rootView, R.id.fill_nav)
          ?: throw NullPointerException("Missing required view with ID: ${rootView.resources.getResourceName(R.id.fill_nav)}")
      val footerContainer = ViewBindings.findChildViewById<LinearLayout>(rootView, R.id.footer_container)
          ?: throw NullPointerException("Missing required view with ID: ${rootView.resources.getResourceName(R.id.footer_container)}")
      val footerContent = ViewBindings.findChildViewById<FrameLayout>(rootView, R.id.footer_content)
          ?: throw NullPointerException("Missing required view with ID: ${rootView.resources.getResourceName(R.id.footer_content)}")
      val footerElevation = ViewBindings.findChildViewById<View>(rootView, R.id.footer_elevation)
          ?: throw NullPointerException("Missing required view with ID: ${rootView.resources.getResourceName(R.id.footer_elevation)}")
      val headerContainer = ViewBindings.findChildViewById<FrameLayout>(rootView, R.id.header_container)
          ?: throw NullPointerException("Missing required view with ID: ${rootView.resources.getResourceName(R.id.header_container)}")
      // The root field is the inflated view itself, taken by cast rather than by lookup. A root
      // that is not a FrameLayout throws ClassCastException here, after the earlier lookups have
      // passed.
      val root = rootView as FrameLayout
      val statusbarFill = ViewBindings.findChildViewById<View>(rootView, R.id.statusbar_fill)
          ?: throw NullPointerException("Missing required view with ID: ${rootView.resources.getResourceName(R.id.statusbar_fill)}")
      // rootView and root are the same FrameLayout, passed once for getRoot and once for the
      // public field.
      return DialogContentBinding(
          rootView, appbarElevation, appbarLay, bsRoot, container, content,
          contentBg, fillNav, footerContainer, footerContent, footerElevation, headerContainer,
          root, statusbarFill
      )
    }
  }
}
