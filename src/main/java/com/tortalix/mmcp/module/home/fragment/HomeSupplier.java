/*
 * Supplies objects for HomeFragment on request: selector 0 yields the default message, and any
 * other selector yields the divider item decoration.
 */
package com.tortalix.mmcp.module.home.fragment;

import kotlin.jvm.functions.Function0;

public final class HomeSupplier implements Function0 {
    public final int selector;
    public final HomeFragment owner;

    public HomeSupplier(HomeFragment owner, int selector) {
        this.selector = selector;

        this.owner = owner;
    }

    @Override
    public final Object invoke() {
        // Each invoke calls the fragment factory afresh; nothing is stored here.
        switch (selector) {
            case 0:
                return HomeFragment.createDefaultMessage(owner);

            default:
                return HomeFragment.createDividerItemDecoration(owner);
        }
    }

}
