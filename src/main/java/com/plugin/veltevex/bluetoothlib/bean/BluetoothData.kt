/*
 * Pairs a serial-number string with its Android Bluetooth device as one value.
 */
package com.plugin.veltevex.bluetoothlib.bean

import android.bluetooth.BluetoothDevice

data class BluetoothData(
    val sn: String,
    val bluetoothDevice: BluetoothDevice
)
