/*
 * Routes one-argument callbacks for HomeFragment to a handler picked by the selector. The
 * callbacks cover campus switching, scan loading and outcome, unread message results, app usage
 * lists, message taps, web content height and camera permission. Each branch casts the untyped
 * value to the type its handler expects, so the creator and the selector must agree.
 */
package com.tortalix.mmcp.module.home.fragment;

import com.tortalix.libbase.base.state.XResult;
import com.tortalix.libmmcpcommon.bean.AppMessage;
import com.tortalix.libmmcpcommon.bean.AppMessageList;
import com.tortalix.libmmcpcommon.bean.ScanBean;

import java.util.List;

import kotlin.jvm.functions.Function1;

public final class HomeObserverDispatch implements Function1 {
    public final int selector;
    public final HomeFragment owner;

    public HomeObserverDispatch(HomeFragment owner, int selector) {
        this.selector = selector;

        this.owner = owner;
    }

    @Override
    public final Object invoke(Object value) {
        // Scan events use selectors 1 to 3 and unread messages use 4 and 5, each with separate
        // success and failure handlers; failures arrive as XResult.FAIL.
        switch (selector) {
            case 0:
                return HomeFragment$observer$1.onCampusSwitchSuccess(this.owner, (String) value);

            case 1:
                boolean booleanValue = (Boolean) value;
                return HomeFragment$observer$2.onScanLoading(this.owner, booleanValue);

            case 2:
                return HomeFragment$observer$2.onScanSuccess(this.owner, (ScanBean) value);

            case 3:
                return HomeFragment$observer$2.onScanFail(this.owner, (XResult.FAIL) value);

            case 4:
                return HomeFragment$observer$3.onUnReadMessageSuccess(this.owner, (AppMessageList) value);

            case 5:
                return HomeFragment$observer$3.onUnReadMessageFail(this.owner, (XResult.FAIL) value);

            case 6:
                return HomeFragment$observer$4.onAppUseSuccess(this.owner, (List) value);

            case 7:
                return HomeFragment.onScrollMessageClicked(this.owner, (AppMessage) value);

            case 8:
                // Unboxing a null Integer here, or a null Boolean in the boolean branches, throws
                // NullPointerException.
                int intValue = (Integer) value;
                return HomeFragment.onWebContentHeightChanged(this.owner, intValue);

            default:
                boolean booleanValue2 = (Boolean) value;
                return HomeFragment.onCameraPermissionResult(this.owner, booleanValue2);
        }
    }
}
