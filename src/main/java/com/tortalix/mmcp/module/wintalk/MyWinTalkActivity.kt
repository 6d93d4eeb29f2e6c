/*
 * Shows a connected Bluetooth device's details as a six-row list and lets the user unbind it.
 * bindView fills the first two rows from the current BLE target when connect permission is
 * granted, registers the activity as the client's listener, then sends a device-info request half
 * a second later. Replies arrive in notify, which writes parsed values into the shared items list
 * on the UI thread and refreshes the adapter. onDestroy removes the listener.
 */
package com.tortalix.mmcp.module.wintalk

import android.annotation.SuppressLint
import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import com.plugin.veltevex.bluetoothlib.bean.DeviceInfo
import com.plugin.veltevex.bluetoothlib.bean.Frame
import com.tortalix.libbase.base.BaseActivity
import com.tortalix.libbase.base.BaseRecyclerViewAdapter
import com.tortalix.libbase.base.route.navigationActivity
import com.tortalix.libbase.base.util.SharePreferenceUtil
import com.tortalix.libbase.base.util.getDrawableWH
import com.tortalix.libbase.base.view.ToastManager
import com.tortalix.mmcp.R
import com.tortalix.mmcp.databinding.ActivityMyWintalkBinding
import com.tortalix.mmcp.databinding.ItemDeviceInfoBinding
import app.ble.BleConfig
import app.ble.DataCallback
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class MyWinTalkActivity : BaseActivity<ActivityMyWintalkBinding>(), DataCallback {
    /**
     * id is a drawable resource for the row icon; isRight decides whether the arrow is shown.
     */
    data class DeviceInfoItem(val id: Int, val tip: String, var value: String, val isRight: Boolean)

    /**
     * notify and the click handler address rows by index (0 name, 1 address, 2 battery, 3 record
     * state, 4 storage, 5 firmware), so reordering or inserting rows changes where each value
     * lands.
     */
    val items = mutableListOf(
        DeviceInfoItem(id = R.drawable.device_name, "设备名称", "--", false),
        DeviceInfoItem(id = R.drawable.device_type, "设备型号", "--", false),
        DeviceInfoItem(id = R.drawable.battery, "电量", "--", false),
        DeviceInfoItem(id = R.drawable.record, "录音状态", "--", false),
        DeviceInfoItem(id = R.drawable.store, "存储空间", "--", false),
        DeviceInfoItem(id = R.drawable.version_device, "固件升级", "--", true),
    )

    private val deviceAdapter = object : BaseRecyclerViewAdapter<ItemDeviceInfoBinding>() {

        override fun getItemCount(): Int {
            return items.size
        }

        override fun bindView(adapterBinding: ItemDeviceInfoBinding, position: Int) {
            // The click listener is replaced on each bind. Rows between the first and last do
            // nothing when tapped.
            adapterBinding.root.setOnClickListener {
                when (position) {
                    0 -> ToastManager.showSimpleAlertToast(this@MyWinTalkActivity, "修改蓝牙名称")
                    // Evaluated at click time; with six rows this is 5, so the firmware row opens
                    // FirmVersionActivity with its current value, e.g. "V" plus the version once
                    // info has arrived, or "--" before.
                    items.size - 1 -> {
                        this@MyWinTalkActivity.navigationActivity(FirmVersionActivity::class.java, items[position].value)
                    }
                }
            }
            adapterBinding.infoArrow.visibility = if (items[position].isRight) View.VISIBLE else View.GONE
            adapterBinding.infoTip.text = items[position].tip
            adapterBinding.infoValue.text = items[position].value
            adapterBinding.infoIcon.setImageResource(items[position].id)
        }
    }


    override fun bindView() {
        vBinding.back.setOnClickListener { finish() }
        vBinding.unbind.setOnClickListener {
            BleConfig.client.target?.disconnect()
            // Clearing the stored address ends the binding as well as the live connection.
            SharePreferenceUtil.clear("BLUE_TOOTH_ADDRESS")
            finish()
        }

        // 0 equals PackageManager.PERMISSION_GRANTED; without it rows 0 and 1 keep "--".
        if (ContextCompat.checkSelfPermission(this, "android.permission.BLUETOOTH_CONNECT") == 0) {
            items[0].value = BleConfig.client.target?.gatt?.device?.name ?: "--"
            items[1].value = BleConfig.client.target?.gatt?.device?.address ?: "--"
        }

        vBinding.deviceInfoList.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL).apply {
            getDrawableWH(R.drawable.divider)?.let {
                setDrawable(it)
            }
        })
        vBinding.deviceInfoList.adapter = deviceAdapter

        // Registered before the request is sent so the reply reaches notify.
        BleConfig.client.setListener(this)

        // Ask the device for its info shortly after the screen is set up
        lifecycleScope.launch {
            // Runs in lifecycleScope, so the request is dropped if the activity is destroyed
            // within the delay.
            delay(500)
            Frame.DEVICE_INFO.let {
                BleConfig.client.sendCommand(BleConfig.client.pack(it))
            }
        }
    }

    @SuppressLint("MissingPermission")
    override fun notify(state: Int, obj: Any?) {
        if (state == 6) {
            // Assumes every state-6 payload is a Frame.
            val frame = obj as Frame
            when (frame.cmd) {
                // Here parsing runs on the UI thread, whereas GET_RECORD_STATE parses on the
                // calling thread and only posts the update.
                Frame.DEVICE_INFO -> runOnUiThread {
                    val info: DeviceInfo = frame.dataFormat()
                    items[5].value = "V" + info.firmwareVersion
                    items[3].value = info.recordState
                    items[2].value = info.batteryPercent.toString()
                    // An availableGB of 12 shows as "12GB".
                    items[4].value = "${info.availableGB}GB"
                    deviceAdapter.notifyDataSetChanged()
                }
                Frame.GET_RECORD_STATE -> {
                    val info: DeviceInfo = frame.dataFormat()
                    runOnUiThread {
                        items[3].value = info.recordState
                        deviceAdapter.notifyDataSetChanged()
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        // Detaching first stops later callbacks from updating a destroyed screen.
        BleConfig.client.setListener(null)
        super.onDestroy()
    }
}
