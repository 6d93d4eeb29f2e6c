/*
 * Builds the gesture-login settings list. It reads the stored gesture value from preferences under
 * GESTURE_INDEX, and AES-decrypts it with randomKey when that key is set. Whether the value is
 * present decides if a second row appears. Row 0 is a switch that shows whether a gesture is
 * stored, and the other row opens the gesture setup screen when clicked. Turning the switch off
 * deletes the stored value and refreshes the adapter, which reads list again and drops the second
 * row.
 */
package com.tortalix.mmcp.module.home.activity.listActivity

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.tortalix.libbase.base.route.navigationActivity
import com.tortalix.libbase.base.util.EncryptUtil
import com.tortalix.libbase.base.util.SharePreferenceUtil
import com.tortalix.libbase.base.util.nullTOEmpty
import com.tortalix.libbase.base.view.SwitchView
import com.tortalix.libmmcpcommon.model.CommonViewModel
import com.tortalix.mmcp.databinding.ItemAddressBinding
import com.tortalix.mmcp.module.home.activity.GestureSettingActivity

class LoginGestureAdapter (override val title: String):ConfigListAdapter{
    override val list: List<String>
        get(){
            // When randomKey is empty the stored string is used undecrypted, so either way the
            // gesture counts as set whenever the result is non-empty.
            val gesture = if (SharePreferenceUtil.randomKey.isNotEmpty()){
                EncryptUtil.decryptStringAES(
                    SharePreferenceUtil.preferences.getString(
                        "GESTURE_INDEX",
                        ""
                    ).nullTOEmpty(),
                    SharePreferenceUtil.randomKey
                ).nullTOEmpty()
            }else{
                SharePreferenceUtil.preferences.getString("GESTURE_INDEX", "").nullTOEmpty()
            }
            return  if (gesture.isNotEmpty()){
                listOf(title,"修改手势轨迹")
            }else{
                listOf(title)
            }
        }

    override fun listBindOver(
        itemAddressBinding: ItemAddressBinding,
        position: Int,
        adapter: RecyclerView.Adapter<*>
    ) {
        // Row 0 shows only the switch, and any other row shows only the right-hand arrow.
        itemAddressBinding.right.visibility=if (position==0){
            View.GONE
        }else{
            View.VISIBLE
        }
        itemAddressBinding.isLarge.visibility=if (position==0){ View.VISIBLE }else{ View.GONE }
        //优先判断手势是否设置了
        val gesture = if (position != 0){
            ""
        }else if (SharePreferenceUtil.randomKey.isNotEmpty()){
            EncryptUtil.decryptStringAES(
                SharePreferenceUtil.preferences.getString(
                    "GESTURE_INDEX",
                    ""
                ).nullTOEmpty(),
                SharePreferenceUtil.randomKey
            ).nullTOEmpty()
        }else{
            SharePreferenceUtil.preferences.getString("GESTURE_INDEX", "").nullTOEmpty()
        }
        // For example, row 0 starts opened when decryption returns a non-empty string, and starts
        // closed when it returns an empty one.
        itemAddressBinding.isLarge.isOpened = position == 0 && gesture.isNotEmpty()

        itemAddressBinding.isLarge.setOnStateChangedListener(object : SwitchView.OnStateChangedListener {
            override fun toggleToOn(view: SwitchView?) {
                view?.isOpened =true
                // The switch is set on before the setup screen is opened, with the extra argument
                // true.
                view?.context.navigationActivity(GestureSettingActivity::class.java,true)
            }

            override fun toggleToOff(view: SwitchView?) {
                view?.isOpened = false
                SharePreferenceUtil.clear("GESTURE_INDEX")
                // A full refresh makes the adapter read list again, and with the value cleared it
                // returns only the title row.
                adapter.notifyDataSetChanged()
            }
        })
    }

    override fun onItemClick(context: Context, position: Int, commonViewModel: CommonViewModel) {

        // Only row 1 reacts to clicks, and that row exists only while a gesture value is stored.
        when(position){
            1->{
                context.navigationActivity(GestureSettingActivity::class.java)
            }
        }
    }
}
