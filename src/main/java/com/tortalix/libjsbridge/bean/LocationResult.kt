package com.tortalix.libjsbridge.bean

import androidx.annotation.Keep

/**
 *
 * @param code 返回结果，成功为0，失败为-1或具体代码
 * @param msg 错误信息
 * @param addr 完整地址
 * @param lat 纬度
 * @param lon 经度
 * @param coordsys 坐标系
 */
@Keep
data class LocationResult(
    val code: Int,
    val msg: String? = null,
    val addr: String? = null,
    val lat: String? = null,
    val lon: String? = null,
    val coordsys: String? = null
) {
    companion object {
        /**
         * Code 0 marks success, and coordinates are stored as strings, e.g. 31.23 becomes "31.23".
         */
        fun success(addr: String?, lat: Double, lon: Double, coordsys: String?): LocationResult {
            return LocationResult(0, null, addr, lat.toString(), lon.toString(), coordsys)
        }

        fun fail(code: Int, msg: String?): LocationResult {
            return LocationResult(code, msg)
        }

        /**
         * Both generic failures share code -1 and differ only in msg.
         */
        fun noData(): LocationResult {
            return LocationResult(-1, "无数据返回")
        }

        fun initFail(message: String?): LocationResult {
            return LocationResult(-1, "定位服务初始化失败: $message")
        }
    }
}
