/*
 * Drives a one-row settings entry whose switch stores the fingerprint-login flag IS_FINGER.
 * Turning the switch on first asks CertificationHelper about biometric support. If no biometrics
 * are enrolled, a warning toast appears, and when it is dismissed the switch is reset and the
 * system biometric enrollment screen opens. Otherwise the flag is saved and a success toast shows.
 * initContext must be called first, since toggleToOn does nothing while the activity is null.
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
import com.tortalix.libmmcpcommon.model.CommonViewModel
import com.tortalix.mmcp.databinding.ItemAddressBinding
import com.tortalix.mmcp.util.CertificationHelper

import kotlin.reflect.KClass

class LoginFingerAdapter(
    override val title: String = "",
) : ConfigListAdapter {
    private var configListActivity: ConfigListActivity? = null
    override fun initContext(baseActivity: ConfigListActivity) {
        configListActivity = baseActivity
    }

    /**
     * This is always a single row, so toggling never needs a list refresh.
     */
    override val list: List<String>
        get() = listOf(title)

    // Reads a stored flag, decrypting it first when a random key is set.
    private fun readBooleanPreference(key: String): Boolean {
        var value = SharePreferenceUtil.preferences.getString(key, "").nullTOEmpty()
        if (SharePreferenceUtil.randomKey.isNotEmpty()) {
            value = EncryptUtil.decryptStringAES(value, SharePreferenceUtil.randomKey).nullTOEmpty()
        }
        val result: Any? = try {
            // The type is fixed to Boolean, so only the two Boolean branches below can run.
            val type: KClass<*> = Boolean::class
            if (type == Int::class && value.isEmpty()) {
                -1 as Boolean
            } else if (type == Int::class) {
                (value.toIntOrNull() ?: -1) as Boolean
            } else if (type == String::class) {
                value as Boolean
            } else if (type == Boolean::class && value.isEmpty()) {
                false
            } else if (type == Boolean::class) {
                // The parse is strict: only exactly "true" gives true, and any other non-empty
                // text gives false.
                value.toBooleanStrictOrNull() ?: false
            } else {
                Gson().fromJson(value, Boolean::class.java)
            }
        } catch (e: Exception) {
            if (libBaseIsDebug) {
                e.printStackTrace()
            }
            null
        }
        return result as Boolean
    }

    override fun listBindOver(itemAddressBinding: ItemAddressBinding, position: Int, adapter: RecyclerView.Adapter<*>) {
        // Being the only row, it always shows the switch and never the arrow.
        itemAddressBinding.right.visibility = View.GONE
        itemAddressBinding.isLarge.visibility = View.VISIBLE
        // The switch mirrors the stored flag at each bind, and a missing key shows as off.
        itemAddressBinding.isLarge.setOpened(readBooleanPreference("IS_FINGER"))

        itemAddressBinding.isLarge.setOnStateChangedListener(object :
            SwitchView.OnStateChangedListener {
            override fun toggleToOn(view: SwitchView?) {
                // With no activity attached, nothing runs and the switch is not set by this
                // handler.
                configListActivity?.let { activity ->
                    if (with(CertificationHelper) { activity.checkBiometricSupport() } ==
                        CertificationHelper.BiometricStatus.NONE_ENROLLED) {
                        with(ToastManager) {
                            activity.showToast(
                                "请先设置指纹",
                                ToastManager.ToastType.WARN,
                                dismiss = {
                                    view?.setOpened(false)
                                    activity.navigationActivity(null, action = "android.settings.BIOMETRIC_ENROLL")
                                })
                        }
                        // Leaves toggleToOn without storing the flag.
                        return
                    }
                    view?.setOpened(true)
                    SharePreferenceUtil.putSync(
                        "IS_FINGER",
                        true)
                    with(ToastManager) {
                        activity.showToast("已开启", ToastManager.ToastType.SUCCESS)
                    }
                }
            }

            override fun toggleToOff(view: SwitchView?) {
                view?.setOpened(false)
                // Removing the key makes the next bind read false. No toast is shown and the list
                // is not refreshed.
                SharePreferenceUtil.clear("IS_FINGER")

            }
        })
    }

    /**
     * Clicks are ignored; the row is used only through its switch.
     */
    override fun onItemClick(context: Context, position: Int, commonViewModel: CommonViewModel) {

    }


}
