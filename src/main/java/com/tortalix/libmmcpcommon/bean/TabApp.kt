/*
 * Describes one app in a tab list by name, number, optional launch path and icons, and a cloud
 * flag, and passes it through an Android Parcel. writeToParcel writes the six fields in
 * declaration order, and the parcel constructor reads them back in that same order.
 */
package com.tortalix.libmmcpcommon.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * tab列表中的应用
 */
open class TabApp(
    val appName: String = "其它",
    val appNo: String = "",
    val appStartupPath: String? = null,
    val appIcon: String? = null,
    var isCloud: Boolean = false,
    val appCentralIcon: String? = null
) : Parcelable {
    /**
     * Reads must follow the write order exactly; a null name or number falls back to the defaults.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "其它",
        parcel.readString() ?: "",
        parcel.readString(),
        parcel.readString(),
        parcel.readBoolean(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(appName)
        parcel.writeString(appNo)
        parcel.writeString(appStartupPath)
        parcel.writeString(appIcon)
        parcel.writeBoolean(isCloud)
        parcel.writeString(appCentralIcon)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TabApp> {
        override fun createFromParcel(parcel: Parcel): TabApp {
            return TabApp(parcel)
        }

        /**
         * Leaves every slot null.
         */
        override fun newArray(size: Int): Array<TabApp?> {
            return arrayOfNulls(size)
        }
    }
}
