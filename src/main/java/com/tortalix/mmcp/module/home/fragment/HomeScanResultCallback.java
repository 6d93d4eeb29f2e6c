/*
 * Receives the result of a scan launched through the activity-result API and hands the XScanResult
 * to HomeFragment.onScanResult.
 */
package com.tortalix.mmcp.module.home.fragment;

import androidx.activity.result.ActivityResultCallback;

import com.tortalix.libbase.base.BaseFragment;
import com.tortalix.libjsbridge.activity.scan.XScanResult;

public final class HomeScanResultCallback implements ActivityResultCallback {
    public final int selector;
    public final BaseFragment owner;

    public HomeScanResultCallback(BaseFragment owner, int selector) {
        this.selector = selector;

        this.owner = owner;
    }

    @Override
    public void onActivityResult(Object result) {
        // owner must actually be a HomeFragment, or this cast throws ClassCastException.
        HomeFragment.onScanResult((HomeFragment) owner, (XScanResult) result);
    }
}
