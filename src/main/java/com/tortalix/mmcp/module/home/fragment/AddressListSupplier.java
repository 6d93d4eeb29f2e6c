/*
 * Produces a value on demand for AddressListFragment: selector 0 builds the call dialog, and every
 * other selector reads the title parameter.
 */
package com.tortalix.mmcp.module.home.fragment;

import kotlin.jvm.functions.Function0;

public final class AddressListSupplier implements Function0 {
    public final int selector;
    public final AddressListFragment owner;

    public AddressListSupplier(AddressListFragment owner, int selector) {
        this.selector = selector;

        this.owner = owner;
    }

    @Override
    public final Object invoke() {
        // invoke keeps no result, so each call reaches the fragment method again.
        switch (selector) {
            case 0:
                return AddressListFragment.createCallDialog(owner);

            default:
                return AddressListFragment.readTitleParam(owner);
        }
    }
}
