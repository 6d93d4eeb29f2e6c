package com.tortalix.libmmcpapi.api.intetcepter

/**
 * Has no members; NetAgent implements it.
 */
interface INet {

}
