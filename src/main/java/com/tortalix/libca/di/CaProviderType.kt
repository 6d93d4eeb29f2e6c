/*
 * Lists the CA provider kinds; its only constant is BJ_CA.
 */
package com.tortalix.libca.di

enum class CaProviderType {
    BJ_CA
}
