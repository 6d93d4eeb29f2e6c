/*
 * Returns the fragment's host activity as ViewModelStoreOwner; requireActivity throws if the
 * fragment is not attached when invoked.
 */
package com.tortalix.mmcp.module.home.fragment

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStoreOwner

internal class ActivityOwnerProducer3(
    private val fragment: Fragment
) : () -> ViewModelStoreOwner {
    override fun invoke(): ViewModelStoreOwner = fragment.requireActivity()
}
