/*
 * Carries an access token with its type, scopes, expiry data, refresh token and extra information;
 * @Keep stops shrinking from removing it.
 */
package com.tortalix.libmmcpcommon.bean

import androidx.annotation.Keep

@Keep
data class Token(
    val additionalInformation: AdditionalInformation,
    val expiration: String,
    val expired: Boolean,
    val expiresIn: Int,
    val refreshToken: RefreshToken,
    val scope: List<String>,
    val tokenType: String,
    val value: String
)
