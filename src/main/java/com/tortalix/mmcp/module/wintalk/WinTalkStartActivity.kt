/*
 * Runs a Bluetooth device search screen. The submit button swaps the start panel for the search
 * panel. Once permission is granted and Bluetooth is on, a scan starts after a one-second delay,
 * with this activity registered as the shared client's listener. Scan events come back through
 * notify, which refreshes the list from the client's scanned devices and switches the screen into
 * its finished state. Tapping a row's connect button asks the client to connect; on the connected
 * event the address is saved, the listener is cleared and the activity finishes with RESULT_OK. A
 * persisted checkbox value is passed to each scan.
 */
package com.tortalix.mmcp.module.wintalk

import android.annotation.SuppressLint
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.BaseAdapter
import android.widget.CompoundButton
import androidx.lifecycle.lifecycleScope
import app.ble.BleConfig
import app.ble.DataCallback
import com.plugin.veltevex.bluetoothlib.bean.BluetoothData
import com.tortalix.libbase.base.BaseActivity
import com.tortalix.libbase.base.lanuage.TranslateUtil
import com.tortalix.libbase.base.route.navigationActivity
import com.tortalix.libbase.base.util.EncryptUtil
import com.tortalix.libbase.base.util.SharePreferenceUtil
import com.tortalix.libbase.base.util.libBaseIsDebug
import com.tortalix.libbase.base.util.nullTOEmpty
import com.tortalix.libjsbridge.util.ImageApngDrawable
import com.tortalix.libjsbridge.util.checkBluetoothPermission
import com.tortalix.mmcp.R
import com.tortalix.mmcp.databinding.ActivityStartWintalkBinding
import com.tortalix.mmcp.databinding.ItemBluetoothBinding
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class WinTalkStartActivity : BaseActivity<ActivityStartWintalkBinding>(), DataCallback {
    private val bluetoothDeviceAdapter by lazy { BlueToothDeviceAdapter() }
    /**
     * Created on first use, which is the first start or stop in updateSearchOverUI, and bound to
     * the search image.
     */
    private val imageApngDrawable by lazy { ImageApngDrawable(vBinding.searchIg, "blue_search.png") }

    /**
     * Re-read from the client on every access, so it always reflects the latest scan; it is empty
     * when the client has no target.
     */
    private val availabilityDevice: List<BluetoothData>
        get() = BleConfig.client.target?.scannedDevices ?: emptyList()

    inner class BlueToothDeviceAdapter : BaseAdapter() {
        // Holds a copy of the devices; it changes only through updateData.
        private val dataList = mutableListOf<BluetoothData>()

        override fun getCount(): Int = dataList.size

        override fun getItem(position: Int): Any = dataList[position]

        override fun getItemId(position: Int): Long = position.toLong()

        @SuppressLint("MissingPermission")
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val bluetoothData = dataList[position]
            var view = convertView
            val binding: ItemBluetoothBinding = if (view == null) {
                val newBinding = ItemBluetoothBinding.inflate(layoutInflater, parent, false)
                // The binding is stored in the row's tag so that a recycled convertView can reuse
                // it without looking up its views again.
                newBinding.root.tag = newBinding
                view = newBinding.root
                newBinding
            } else {
                view.tag as ItemBluetoothBinding
            }
            binding.deviceName.text = bluetoothData.bluetoothDevice.name
            // The label is chosen by whether sn is empty, and the value shown falls back from sn
            // to the MAC address in the same case, so the two always match.
            binding.deviceId.text = "${TranslateUtil.translate(if (bluetoothData.sn.isEmpty()) "Mac地址:" else "设备编号:")}${bluetoothData.sn.ifEmpty { bluetoothData.bluetoothDevice.address }}"
            binding.connect.setOnClickListener {
                // The click only starts the connection; success is reported later through notify
                // state 11.
                onConnectClick(bluetoothData, it)
            }
            return view
        }

        // Clears the list before adding, so each call replaces it; an empty list empties the view.
        fun updateData(data: List<BluetoothData>) {
            dataList.clear()
            dataList.addAll(data)
            notifyDataSetChanged()
        }
    }

    private fun onConnectClick(bluetoothData: BluetoothData, view: View) {
        showLoadingView("连接中···")
        BleConfig.client.connectDevice(bluetoothData.bluetoothDevice)
    }

    @SuppressLint("MissingPermission")
    override fun notify(state: Int, obj: Any?) {
        when (state) {
            // Device list changed
            3 -> {
                bluetoothDeviceAdapter.updateData(availabilityDevice)
            }

            // Scan finished
            4 -> {
                updateSearchOverUI(true)
            }

            // Connected: remember the device, stop listening and leave
            11 -> {
                // The address is read from the client's gatt connection, not from the tapped row.
                val address = BleConfig.client.target?.gatt?.device!!.address
                SharePreferenceUtil.putSync("BLUE_TOOTH_ADDRESS", address)
                // The listener is cleared before leaving so that later events from the shared
                // client do not reach a finishing activity.
                BleConfig.client.setListener(null)
                // The comparison with false also makes a null intent navigate; an absent "args"
                // extra reads as false and skips navigation.
                if (intent?.getBooleanExtra("args", false) != false) {
                    navigationActivity(MyWinTalkActivity::class.java)
                }
                setResult(RESULT_OK)
                finish()
            }
        }
    }

    override fun bindView() {
        vBinding.back.setOnClickListener {
            onBackClick(it)
        }
        vBinding.research.setOnClickListener {
            onResearchClick(it)
        }
        vBinding.submitTv.setOnClickListener {
            onSubmitClick(it)
        }
        // Checked by default until a choice has been saved
        var isBleChecked = true
        if (SharePreferenceUtil.isHasKey("BLUE_TYPE_BLE")) {
            // The preference is read as a string directly, and decrypted with randomKey only when
            // that key is set.
            var stored = SharePreferenceUtil.preferences.getString("BLUE_TYPE_BLE", "").nullTOEmpty()
            if (SharePreferenceUtil.randomKey.isNotEmpty()) {
                stored = EncryptUtil.decryptStringAES(stored, SharePreferenceUtil.randomKey).nullTOEmpty()
            }
            val value = try {
                // toBooleanStrictOrNull accepts only exact "true" or "false"; an empty or other
                // value unchecks the box, as a stored false does.
                if (stored.isEmpty()) false else stored.toBooleanStrictOrNull() ?: false
            } catch (e: Exception) {
                if (libBaseIsDebug) {
                    e.printStackTrace()
                }
                throw NullPointerException("null cannot be cast to non-null type kotlin.Boolean")
            }
            if (!value) {
                isBleChecked = false
            }
        }
        vBinding.isBle.isChecked = isBleChecked
        // The listener is attached after the initial isChecked assignment, so restoring the saved
        // state does not write it back.
        vBinding.isBle.setOnCheckedChangeListener { buttonView, isChecked ->
            onBleCheckedChanged(buttonView, isChecked)
        }
        vBinding.resultList.adapter = bluetoothDeviceAdapter
    }

    override fun onDestroy() {
        // Only while still the listener: the screen opened or returned to may have set its own.
        if (BleConfig.client.target?.callback === this) BleConfig.client.setListener(null)
        super.onDestroy()
    }

    fun onBackClick(view: View) {
        finish()
    }

    fun onResearchClick(view: View) {
        initBle()
    }

    fun onSubmitClick(view: View) {
        // Hiding the start panel is one-way here; research reruns initBle without touching the
        // panels.
        vBinding.startLl.visibility = View.GONE
        vBinding.searchLl.visibility = View.VISIBLE
        initBle()
    }

    private fun onBleCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        SharePreferenceUtil.putSync("BLUE_TYPE_BLE", isChecked)
    }

    private fun startLoadingAnimation() {
        val rotateAnimation = RotateAnimation(
            0f,
            360f,
            Animation.RELATIVE_TO_SELF,
            0.5f,
            Animation.RELATIVE_TO_SELF,
            0.5f
        )
        // One full turn per second, repeated until clearAnimation in updateSearchOverUI.
        rotateAnimation.duration = 1000
        rotateAnimation.repeatCount = Animation.INFINITE
        rotateAnimation.interpolator = LinearInterpolator()
        vBinding.loading1.startAnimation(rotateAnimation)
    }

    @SuppressLint("MissingPermission")
    private fun initBle() {
        // A denied permission does nothing; the screen stays as it was.
        checkBluetoothPermission(this) {
            if (it) {
                val client = BleConfig.client
                if (client.isBluetoothEnabled()) {
                    updateSearchOverUI(false)
                    // Running in lifecycleScope cancels the delayed scan if the activity is
                    // destroyed during the one-second wait.
                    lifecycleScope.launch {
                        delay(1000)
                        // The checkbox is read after the delay, so a toggle during the wait still
                        // applies to this scan.
                        val isChecked = vBinding.isBle.isChecked
                        BleConfig.client.scanDevices(isChecked)
                        // The listener is set only after scanDevices has been called.
                        BleConfig.client.setListener(this@WinTalkStartActivity)
                    }
                } else {
                    // When Bluetooth is off, only the receiver is registered; no scan is started
                    // and the UI is not switched to searching.
                    client.registerBluetoothReceiver()
                }
            }
        }
    }

    private fun updateSearchOverUI(isOver: Boolean) {
        vBinding.searchIg.visibility = if (isOver) View.GONE else View.VISIBLE
        vBinding.searchResult.visibility = if (isOver) View.VISIBLE else View.GONE
        vBinding.loading1.visibility = if (isOver) View.GONE else View.VISIBLE
        vBinding.loading2.visibility = if (isOver) View.GONE else View.VISIBLE
        vBinding.resultList.visibility = if (isOver) View.GONE else View.VISIBLE
        // Research is the opposite of the list. After the lines above, it is hidden while
        // searching, and the branch below sets it again when the scan is over.
        vBinding.research.visibility =
            if (vBinding.resultList.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        if (isOver) {
            imageApngDrawable.stop()
            vBinding.loading1.clearAnimation()
            // For example, a finished scan with zero devices hides the list and shows research
            // with the no-result image; one or more devices shows the list instead.
            if (availabilityDevice.isEmpty()) {
                vBinding.searchResult.setImageResource(R.drawable.search_no_result)
                vBinding.resultList.visibility = View.GONE
                vBinding.research.visibility = View.VISIBLE
                vBinding.searchTip.text = "未扫描到可用设备请重试"
            } else {
                vBinding.searchResult.setImageResource(R.drawable.search_complete)
                vBinding.resultList.visibility = View.VISIBLE
                vBinding.research.visibility = View.GONE
                vBinding.searchTip.text = "已完成此次扫描"
            }
        } else {
            vBinding.searchTip.text = "正在搜索设备..."
            imageApngDrawable.start()
            startLoadingAnimation()
        }
    }
}
