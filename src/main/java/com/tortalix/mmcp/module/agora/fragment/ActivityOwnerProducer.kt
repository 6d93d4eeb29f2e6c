/*
 * Supplies the fragment's host activity as the ViewModel store owner on each call; requireActivity
 * throws while the fragment is detached.
 */
package com.tortalix.mmcp.module.agora.fragment

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStoreOwner

class ActivityOwnerProducer(private val fragment: Fragment) : () -> ViewModelStoreOwner {
    override fun invoke(): ViewModelStoreOwner = fragment.requireActivity()
}
