/*
 * Drives the face-login section of a settings list. Row 0 holds a switch that shows on only when
 * the attached activity reports a registered face and the stored IS_FACE_LOGIN flag reads true. In
 * that case two more rows appear, one to register the face again and one to view the face photo.
 * initContext must run before binding or clicking, because every action goes through the stored
 * ConfigListActivity and does nothing while it is null. Both switch handlers call
 * notifyDataSetChanged so that list is read again and the extra rows appear or vanish.
 */
package com.tortalix.mmcp.module.home.activity.listActivity

import android.content.Context
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.tortalix.libbase.base.route.navigationActivity
import com.tortalix.libbase.base.util.EncryptUtil
import com.tortalix.libbase.base.util.SharePreferenceUtil
import com.tortalix.libbase.base.util.libBaseIsDebug
import com.tortalix.libbase.base.util.nullTOEmpty
import com.tortalix.libbase.base.view.SwitchView
import com.tortalix.libbase.base.view.ToastManager
import com.tortalix.libjsbridge.util.checkCameraPermission
import com.tortalix.libmmcpcommon.model.CommonViewModel
import com.tortalix.mmcp.databinding.ItemAddressBinding
import com.tortalix.mmcp.module.home.activity.FaceDetectOrRegisterActivity
import com.tortalix.mmcp.module.home.activity.FacePhotoViewActivity

import kotlin.reflect.KClass

class LoginFaceAdapter(
    override val title: String = "",
) : ConfigListAdapter {
    /**
     * Needs three things together: an attached activity, a registered face and the flag. A null
     * activity gives false.
     */
    private fun isOpenFaceOpen():Boolean{
        configListActivity?.let {
            if (it.isFaceRegister()) {
                if (readBooleanPreference("IS_FACE_LOGIN")) {
                    return true
                }
            }
        }
        return false
    }

    // Reads a stored flag, decrypting it first when a random key is set.
    private fun readBooleanPreference(key: String): Boolean {
        // A missing key yields an empty string, which later reads as false.
        var value = SharePreferenceUtil.preferences.getString(key, "").nullTOEmpty()
        // An empty randomKey means the stored string is used exactly as read.
        if (SharePreferenceUtil.randomKey.isNotEmpty()) {
            value = EncryptUtil.decryptStringAES(value, SharePreferenceUtil.randomKey).nullTOEmpty()
        }
        val result: Any? = try {
            // The type is fixed to Boolean, so only the two Boolean branches below can be reached.
            val type: KClass<*> = Boolean::class
            if (type == Int::class && value.isEmpty()) {
                -1 as Boolean
            } else if (type == Int::class) {
                (value.toIntOrNull() ?: -1) as Boolean
            } else if (type == String::class) {
                value as Boolean
            } else if (type == Boolean::class && value.isEmpty()) {
                // An empty value, meaning a missing key or an empty decrypt result, counts as off.
                false
            } else if (type == Boolean::class) {
                // The parse is strict: only "true" and "false" map to values, so "TRUE" or "1"
                // fall back to false.
                value.toBooleanStrictOrNull() ?: false
            } else {
                Gson().fromJson(value, Boolean::class.java)
            }
        } catch (e: Exception) {
            // Exceptions are printed only in debug builds.
            if (libBaseIsDebug) {
                e.printStackTrace()
            }
            null
        }
        return result as Boolean
    }

    /**
     * The getter is evaluated on every read. With a registered face and the flag set it gives 3
     * rows; otherwise only the title row.
     */
    override val list: List<String>
        get() = if (isOpenFaceOpen()) listOf(
            title,
            "修改人脸面容",
            "查看人脸照片")
        else listOf(title)

    /**
     * Assigned by initContext and null until then.
     */
    private var configListActivity: ConfigListActivity? = null
    override fun initContext(baseActivity: ConfigListActivity) {
        configListActivity = baseActivity
    }

    override fun listBindOver(itemAddressBinding: ItemAddressBinding, position: Int, adapter: RecyclerView.Adapter<*>) {
        // Row 0 shows the switch in place of the right arrow, and rows 1 and 2 show the arrow.
        itemAddressBinding.right.visibility = if (position == 0) {
            View.GONE
        } else {
            View.VISIBLE
        }
        itemAddressBinding.isLarge.visibility =
            if (position == 0) View.VISIBLE else View.GONE
        if (position == 0) {
            // The switch state is recomputed every time row 0 is bound.
            itemAddressBinding.isLarge.setOpened(isOpenFaceOpen())
            itemAddressBinding.isLarge.setOnStateChangedListener(object :
                SwitchView.OnStateChangedListener {
                override fun toggleToOn(view: SwitchView?) {
                    configListActivity?.let {
                        // With a face already registered, the flag is stored directly without
                        // opening the camera.
                        if (it.isFaceRegister()) {
                            view?.setOpened(true)
                            SharePreferenceUtil.putSync(
                                "IS_FACE_LOGIN",
                                true)
                            // Refreshing the list makes the getter add the two extra rows.
                            adapter.notifyDataSetChanged()
                        } else {
                            // No face is registered yet, so the switch is not set here.
                            // Registration opens only if camera permission is granted.
                            checkCameraPermission(it) { granted ->
                                if (granted) {
                                    it.navigationActivity(FaceDetectOrRegisterActivity::class.java, true)
                                }
                            }
                        }
                    }
                }

                override fun toggleToOff(view: SwitchView?) {
                    view?.setOpened(false)
                    // Clearing removes the key, so later reads give false and the refresh drops
                    // the extra rows.
                    SharePreferenceUtil.clear("IS_FACE_LOGIN")
                    adapter.notifyDataSetChanged()
                }
            })

        }

    }

    override fun onItemClick(context: Context, position: Int, commonViewModel: CommonViewModel) {
        when (position) {
            // Row 1 runs registration again, behind the same camera permission check.
            1 -> {
                configListActivity?.let { activity ->
                    checkCameraPermission(activity) { granted ->
                        if (granted) {
                            activity.navigationActivity(FaceDetectOrRegisterActivity::class.java, true)
                        }
                    }
                }
            }
            2->{
                configListActivity?.let {
                    // Row 2 checks only the stored flag, and shows a toast asking to enable face
                    // login first.
                    if (!readBooleanPreference("IS_FACE_LOGIN")) {
                        with(ToastManager) {
                            it.showToast("请先开启面容登录")
                        }
                        // This return exits onItemClick itself, since the surrounding let is
                        // inline.
                        return
                    }
                    it.navigationActivity(FacePhotoViewActivity::class.java)
                }
            }
            else -> {

            }
        }
    }


}
