/*
 * Holds baseUrl, hospName and state, and compares, hashes and prints instances by all three
 * values, as a data class would.
 */
package com.tortalix.libmmcpcommon.bean

class AppInitConfig(
    val baseUrl: String,
    val hospName: String,
    val state: Int
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AppInitConfig) return false

        if (baseUrl != other.baseUrl) return false
        if (hospName != other.hospName) return false
        if (state != other.state) return false

        return true
    }

    /**
     * Combines the three hashes as (baseUrl hash * 31 + hospName hash) * 31 + state, so objects
     * that are equal under equals always share a hash code.
     */
    override fun hashCode(): Int {
        var result = baseUrl.hashCode()
        result = 31 * result + hospName.hashCode()
        result = 31 * result + state
        return result
    }

    override fun toString(): String {
        return "AppInitConfig(baseUrl=$baseUrl, hospName=$hospName, state=$state)"
    }
}
