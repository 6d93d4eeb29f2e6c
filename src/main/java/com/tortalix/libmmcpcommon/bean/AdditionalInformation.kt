/*
 * Declares an empty class with no fields or members, which @Keep marks to be retained during code
 * shrinking.
 */
package com.tortalix.libmmcpcommon.bean

import androidx.annotation.Keep

@Keep
class AdditionalInformation
