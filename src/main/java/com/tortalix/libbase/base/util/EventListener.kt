/*
 * Marker interface with no members to implement.
 */
package com.tortalix.libbase.base.util

interface EventListener
