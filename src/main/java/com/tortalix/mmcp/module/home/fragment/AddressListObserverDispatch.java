/*
 * Routes one-argument callbacks for AddressListFragment to a handler chosen by the selector fixed
 * at construction. A String triggers a reload, a Boolean toggles loading, an XResult is rendered,
 * and a BottomDialogBuilder is configured.
 */
package com.tortalix.mmcp.module.home.fragment;

import cn.ixsatro.bottomdialog.builder.BottomDialogBuilder;

import com.tortalix.libbase.base.state.XResult;

import kotlin.jvm.functions.Function1;

public final class AddressListObserverDispatch implements Function1 {
    public final int selector;
    public final AddressListFragment owner;

    public AddressListObserverDispatch(AddressListFragment owner, int selector) {
        this.selector = selector;

        this.owner = owner;
    }

    @Override
    public final Object invoke(Object value) {
        // The selector must match the type its branch casts to. Any selector outside 0 to 2 falls
        // through to the dialog-builder branch.
        switch (selector) {
            case 0:
                return AddressListFragment$observer$1.reloadData(this.owner, (String) value);

            case 1:
                boolean booleanValue = (Boolean) value;
                return AddressListFragment$observer$2.showLoading(this.owner, booleanValue);

            case 2:
                return AddressListFragment$observer$2.renderResult(this.owner, (XResult) value);

            default:
                return AddressListFragment.configureCallDialog(this.owner, (BottomDialogBuilder) value);
        }
    }
}
