/*
 * Shared list of three key names used for address lookups.
 */
package com.tortalix.libmmcpcommon.utils

val addressKeys = listOf("groupOrgId", "keyword", "parentOrgId")
