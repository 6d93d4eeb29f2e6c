/*
 * Forwards clicks on HomeFragment views to one of five handlers, chosen by the selector fixed at
 * construction, passing along the fragment and the clicked view.
 */
package com.tortalix.mmcp.module.home.fragment;

import android.view.View;

public final class HomeClickListener implements View.OnClickListener {
    public final int selector;
    public final HomeFragment owner;

    public HomeClickListener(HomeFragment owner, int selector) {
        this.selector = selector;

        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        // Selectors 0 to 3 map to name, campus switch, scan and message center. Any other value,
        // including 4, goes to the message icon handler.
        switch (selector) {
            case 0:
                HomeFragment.onNameClicked(this.owner, view);
                return;

            case 1:
                HomeFragment.onSwitchCampusClicked(this.owner, view);
                return;

            case 2:
                HomeFragment.onScanClicked(this.owner, view);
                return;

            case 3:
                HomeFragment.onMessageCenterClicked(this.owner, view);
                return;

            default:
                HomeFragment.onMessageIconClicked(this.owner, view);
        }
    }
}
