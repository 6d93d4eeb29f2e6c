package com.plugin.veltevex.bluetoothlib.bean

/**
 * 设备信息汇总
 */
data class DeviceInfo(
    val storageGB: Double = 0.0,
    val availableGB: Double = 0.0,
    val batteryPercent: Int = 0,
    val batteryState: String = "未知",
    val recordState: String = "未知",
    val firmwareVersion: String = "",
    val hardwareVersion: String = "",
    val usbSupport: Boolean = false,
    val workMode: Int = 0,
    val lightState: String = "—",
    val deviceName: String = "",
    val serialNumber: String = "",
    val macAddress: String = "",
    val noiseReduction: Boolean = false,
    val powerOnRecord: Boolean = false,
    val voiceControlRec: Boolean = false,
    val dualChannel: Boolean = false,
    val segmentRecord: Boolean = false,
    val idleShutdown: Boolean = false,
    val micLevel: Int = 0,
    val totalMB: Long = 0L,
    val usedMB: Long = 0L,
    val rawResponse: String = ""
)
