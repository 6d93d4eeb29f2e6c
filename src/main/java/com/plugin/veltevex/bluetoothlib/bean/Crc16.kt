package com.plugin.veltevex.bluetoothlib.bean

/**
 * CRC16 工具类（多项式：0xA001）
 *
 * 用于 payload 的末尾校验字节计算。
 * 校验值追加在 payload 末尾，低字节在前。
 */
object Crc16 {

    /**
     * 计算数据的 CRC16 校验值
     *
     * 算法逻辑：
     * 1. 初始化 CRC 寄存器为 0x0000
     * 2. 逐字节异或到 CRC 寄存器低 8 位
     * 3. 逐位右移（8次）：若移出位为 1 则异或多项式 0xA001
     * 4. 最终 CRC 为 0xFFFF 范围内的 16 位整数
     *
     * @param data 待计算的字节数组
     * @return CRC16 校验值（0x0000 ~ 0xFFFF，Int 类型）
     */
    fun calc(data: ByteArray): Int {
        // Empty data leaves this at 0x0000, so append adds two zero bytes.
        var crc = 0x0000
        for (byte in data) {
            // Mask with 0xFF so negative bytes don't sign-extend into the register's upper bits.
            crc = crc xor (byte.toInt() and 0xFF)
            repeat(8) {
                val shiftedBit = crc and 0x01
                crc = crc ushr 1
                if (shiftedBit != 0) crc = crc xor 0xA001
            }
        }
        return crc and 0xFFFF
    }

    /**
     * 计算 CRC 并返回追加后的完整字节数组
     *
     * 校验字节低位在前，高位在后。
     *
     * @param payload 待追加校验的字节数组
     * @return payload + 2字节CRC（低字节在前，高字节在后）
     */
    fun append(payload: ByteArray): ByteArray {
        val crc = calc(payload)
        // 低位在前，高位在后
        return payload + byteArrayOf((crc and 0xFF).toByte(), (crc ushr 8 and 0xFF).toByte())
    }
}
