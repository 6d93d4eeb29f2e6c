/*
 * Starts the app's shared BLE client and, when it cannot reconnect, scans for the device whose
 * address is saved in preferences and connects to it. readPreference supplies the saved address
 * and scan mode: it reads a stored string, decrypts it when a random key is set, and converts it
 * to the requested type.
 */
package com.tortalix.mmcp.module.home.activity

import com.google.gson.Gson
import com.tortalix.libbase.base.BaseActivity
import com.plugin.veltevex.bluetoothlib.bean.BluetoothData
import com.tortalix.libbase.base.util.EncryptUtil
import com.tortalix.libbase.base.util.SharePreferenceUtil
import com.tortalix.libbase.base.util.libBaseIsDebug
import com.tortalix.libbase.base.util.nullTOEmpty
import app.ble.BleConfig
import app.ble.BleManager
import kotlinx.coroutines.delay

// Reads a stored value, decrypting it when a random key is set, and converts it to T
private inline fun <reified T> readPreference(key: String): T {
    // A missing key reads as an empty string, so the type fallbacks below apply.
    var value = SharePreferenceUtil.preferences.getString(key, "").nullTOEmpty()
    if (SharePreferenceUtil.randomKey.isNotEmpty()) {
        value = EncryptUtil.decryptStringAES(value, SharePreferenceUtil.randomKey).nullTOEmpty()
    }
    return try {
        when {
            // Empty or unparsable Int values become -1, e.g. "abc" gives -1.
            T::class == Int::class && value.isEmpty() -> -1 as T
            T::class == Int::class -> (value.toIntOrNull() ?: -1) as T
            T::class == String::class -> value as T
            T::class == Boolean::class && value.isEmpty() -> false as T
            // Only exactly "true" or "false" parse, so "TRUE" gives false.
            T::class == Boolean::class -> (value.toBooleanStrictOrNull() ?: false) as T
            else -> Gson().fromJson(value, T::class.java)
        }
    } catch (e: Exception) {
        if (libBaseIsDebug) {
            e.printStackTrace()
        }
        null as T
    }
}

 internal suspend fun BaseActivity<*>.initBlueDevice(   ) {
    // The app's one BleManager, made by the first screen that starts the device.
    if (BleConfig.client.target == null) BleConfig.client.target = BleManager(this)
    delay(200)
    val blueDeviceAddress = readPreference<String>("BLUE_TOOTH_ADDRESS")
    // Scanning starts only when reconnect returns false and an address was saved.
    if (!BleConfig.client.reconnect() && blueDeviceAddress.isNotEmpty()) {
        val settings = BleConfig.client
        // Connect to the saved device once it shows up in the device list
        settings.setListener { state, msg ->
           when(state){
               3->{
                   val manager = settings.target
                   val datas: List<BluetoothData> = if (manager == null) emptyList() else manager.scannedDevices
                   val obtainBleDevice =
                       datas.findLast{ it.bluetoothDevice.address.equals(blueDeviceAddress, ignoreCase = true) }
                    obtainBleDevice?.let {
                        settings.connectDevice(it.bluetoothDevice)
                        // Clearing the listener stops later scan updates from connecting again.
                        settings.setListener(null)
                    }

                }

           }
        }
        // Uses true when no scan-type flag was ever stored.
        settings.scanDevices(
            if (SharePreferenceUtil.isHasKey("BLUE_TYPE_BLE")) readPreference<Boolean>("BLUE_TYPE_BLE") else true
        )

    }
}
