/*
 * Routes clicks from two fragments through one listener type. Selectors 0 and 1 go to
 * AddressListFragment's back and search handlers, and any other selector goes to MyFragment's exit
 * handler.
 */
package com.tortalix.mmcp.module.home.fragment;

import android.view.View;

import com.tortalix.libbase.base.BaseFragment;

public final class FragmentClickListener implements View.OnClickListener {
    public final int selector;
    public final BaseFragment owner;

    /**
     * owner is held as a BaseFragment and downcast on click, so it must be the fragment type its
     * selector expects.
     */
    public FragmentClickListener(BaseFragment owner, int selector) {
        this.selector = selector;

        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        switch (selector) {
            case 0:
                AddressListFragment.onBackClick((AddressListFragment) owner, view);
                return;

            case 1:
                AddressListFragment.onSearchClick((AddressListFragment) owner, view);
                return;

            default:
                MyFragment.onExitClick((MyFragment) owner, view);
        }
    }
}
