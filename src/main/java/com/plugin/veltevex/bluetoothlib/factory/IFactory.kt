/*
 * Declares the device-specific side of a BLE factory: choosing devices from scan results, reading
 * serial numbers and tracking GATT services and characteristics. Its Callback lets the factory
 * request writes and notifications.
 */
package com.plugin.veltevex.bluetoothlib.factory

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService

interface IFactory : IPublic {
    fun filterSuitDevice(scanRecord: ByteArray?, bluetoothDevice: BluetoothDevice?): Boolean
    fun getSnData(data: ByteArray?): String

    fun getCommandService(): BluetoothGattCharacteristic?

    fun getReadCharacteristicS(): List<BluetoothGattCharacteristic?>

    fun updateService(services: List<BluetoothGattService>)

    fun characteristicNotify(characteristic: BluetoothGattCharacteristic)

    /**
     * LQFactory sends every write and notification request through this interface rather than
     * calling GATT itself.
     */
    interface Callback {
        fun writeData(characteristic: BluetoothGattCharacteristic?, data: ByteArray?)

        fun openNotification(characteristic: BluetoothGattCharacteristic?)
    }
}
