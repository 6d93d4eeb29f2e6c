/*
 * Binds the activity_register layout to typed fields for its nine child views plus the root.
 * inflate always inflates detached, adds the result to the parent if asked, and then calls bind;
 * bind resolves each id in a fixed order and, on the first null, throws a NullPointerException
 * naming that id's resource. A successful bind returns from bind directly out of the run block, so
 * code after the block runs only on failure.
 */
package com.tortalix.mmcp.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.viewbinding.ViewBinding
import com.google.android.material.button.MaterialButton
import com.tortalix.libbase.base.view.CustomBar
import com.tortalix.mmcp.R

class ActivityRegisterBinding private constructor(
  private val rootView: LinearLayoutCompat,
  @JvmField val checkPwd: CheckBox,
  @JvmField val customBar: CustomBar,
  @JvmField val endTagTv: TextView,
  @JvmField val errorLl: LinearLayout,
  @JvmField val privacy: TextView,
  @JvmField val rgHospName: AppCompatEditText,
  @JvmField val submitTv: MaterialButton,
  @JvmField val tip1: TextView,
  @JvmField val tip2: TextView,
  @JvmField val watermark: LinearLayoutCompat
) : ViewBinding {
  override fun getRoot(): LinearLayoutCompat = rootView

  companion object {
    @JvmStatic
    fun inflate(inflater: LayoutInflater): ActivityRegisterBinding = inflate(inflater, null, false)

    @JvmStatic
    fun inflate(
      inflater: LayoutInflater,
      parent: ViewGroup?,
      attachToParent: Boolean
    ): ActivityRegisterBinding {
      val root = inflater.inflate(R.layout.activity_register, parent, false)
      if (attachToParent) {
        // Requires a non-null parent when attachToParent is true; a null parent here throws
        // NullPointerException before bind runs.
        parent!!.addView(root)
      }
      return bind(root)
    }

    @JvmStatic
    fun bind(rootView: View): ActivityRegisterBinding {
      var id: Int
      // Leaves the block with the id of the first view that is missing
      run missingId@{
        id = R.id.check_pwd
        val checkPwd = rootView.findViewById<CheckBox>(id) ?: return@missingId
        id = R.id.custom_bar
        val customBar = rootView.findViewById<CustomBar>(id) ?: return@missingId
        id = R.id.end_tag_tv
        val endTagTv = rootView.findViewById<TextView>(id) ?: return@missingId
        id = R.id.error_ll
        val errorLl = rootView.findViewById<LinearLayout>(id) ?: return@missingId
        id = R.id.privacy
        val privacy = rootView.findViewById<TextView>(id) ?: return@missingId
        id = R.id.rg_hosp_name
        val rgHospName = rootView.findViewById<AppCompatEditText>(id) ?: return@missingId
        id = R.id.submit_tv
        val submitTv = rootView.findViewById<MaterialButton>(id) ?: return@missingId
        id = R.id.tip1
        val tip1 = rootView.findViewById<TextView>(id) ?: return@missingId
        id = R.id.tip2
        val tip2 = rootView.findViewById<TextView>(id) ?: return@missingId
        // The root view is also exposed as watermark, so it is passed to the constructor twice,
        // once as rootView and once as the watermark field.
        val watermark = rootView as LinearLayoutCompat
        return ActivityRegisterBinding(watermark, checkPwd, customBar, endTagTv, errorLl, privacy, rgHospName, submitTv, tip1,
            tip2, watermark)
      }
      // Reached only when a lookup returned null; getResourceName turns the numeric id into a
      // package:type/name string for the message, so a missing submit button would be reported by
      // its submit_tv id.
      val missingId = rootView.resources.getResourceName(id)
      throw NullPointerException("Missing required view with ID: ".plus(missingId))
    }
  }
}
