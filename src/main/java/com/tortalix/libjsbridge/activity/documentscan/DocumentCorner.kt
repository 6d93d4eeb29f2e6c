/*
 * Holds one corner point as parcelable x and y floats.
 */
package com.tortalix.libjsbridge.activity.documentscan

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

@Parcelize
data class DocumentCorner(
    val x: Float,
    val y: Float
) : Parcelable
