/*
 * Runs one of five MyFragment actions on request, chosen by the selector: navigateToSplash,
 * logoutToSplash, uncheckScreen, hideScreenAndListen, or openNetState for any selector above 3.
 */
package com.tortalix.mmcp.module.home.fragment;

import kotlin.jvm.functions.Function0;

public final class MySupplier implements Function0 {
    public final int selector;
    public final MyFragment owner;

    /**
     * In this constructor the selector comes before the owner.
     */
    public MySupplier(int selector, MyFragment owner) {
        this.selector = selector;

        this.owner = owner;
    }

    @Override
    public final Object invoke() {
        switch (selector) {
            case 0:
                return MyFragment$observer$4.navigateToSplash(owner);

            case 1:
                return MyFragment$observer$6.logoutToSplash(owner);

            case 2:
                return MyFragment.uncheckScreen(owner);

            case 3:
                return MyFragment.hideScreenAndListen(owner);

            default:
                return MyFragment.openNetState(owner);
        }
    }
}
