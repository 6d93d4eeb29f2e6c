/*
 * Exposes four fixed id strings as one package-level Array whose slots remain assignable.
 */
package com.tortalix.libmmcpcommon.bean

val memorandumIdS = arrayOf(
    "230744363343304704",
    "230744363343304705",
    "230744363343304706",
    "230744363343304707"
)
