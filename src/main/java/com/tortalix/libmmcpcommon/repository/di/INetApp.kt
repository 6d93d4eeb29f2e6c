package com.tortalix.libmmcpcommon.repository.di

/**
 * Marker type with no members; NetAppHelper implements it.
 */
interface INetApp {
}
