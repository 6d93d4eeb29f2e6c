/*
 * Gives ScheduleModel the host activity's store, so the model lives as long as the activity.
 * requireActivity throws if the fragment is detached.
 */
package com.tortalix.mmcp.module.home.fragment

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStoreOwner

class ScheduleOwnerProvider(
    private val fragment: Fragment,
) : () -> ViewModelStoreOwner {
    override fun invoke(): ViewModelStoreOwner {
        return fragment.requireActivity()
    }
}
