/*
 * Adapts a four-argument callback into a call to AddressListFragment.onCallItemSelected, supplying
 * the builder and fragment captured at construction.
 */
package com.tortalix.mmcp.module.home.fragment;

import android.app.Dialog;

import cn.ixsatro.bottomdialog.builder.BottomDialogBuilder;

import kotlin.jvm.functions.Function4;

public final class AddressDialogAction implements Function4 {
    public final BottomDialogBuilder builder;
    public final AddressListFragment owner;

    public AddressDialogAction(AddressListFragment addressListFragment, BottomDialogBuilder bottomDialogBuilder) {
        this.builder = bottomDialogBuilder;
        this.owner = addressListFragment;
    }

    @Override
    public final Object invoke(Object dialog, Object index, Object title, Object isCheck) {
        // The arguments arrive untyped. A null index or isCheck throws NullPointerException when
        // unboxed, and a value of the wrong type throws ClassCastException.
        return AddressListFragment.onCallItemSelected(this.builder, this.owner, (Dialog) dialog, ((Integer) index).intValue(), (String) title, ((Boolean) isCheck).booleanValue());
    }
}
