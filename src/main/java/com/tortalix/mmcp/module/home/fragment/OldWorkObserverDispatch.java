/*
 * Routes one-argument callbacks for OldWorkPlatFormFragment to handlers chosen by the selector.
 * Selectors 0 and 1 give the first observer a loading flag and an XResult. Selectors 2 to 4 give
 * the second observer a loading flag, a success String and an XResult.FAIL. Any other selector
 * passes a CloudApp to the third observer.
 */
package com.tortalix.mmcp.module.home.fragment;

import com.tortalix.libbase.base.state.XResult;
import com.tortalix.libmmcpcommon.bean.CloudApp;

import kotlin.jvm.functions.Function1;

public final class OldWorkObserverDispatch implements Function1 {
    public final int selector;
    public final OldWorkPlatFormFragment owner;

    public OldWorkObserverDispatch(OldWorkPlatFormFragment owner, int selector) {
        this.selector = selector;

        this.owner = owner;
    }

    @Override
    public final Object invoke(Object value) {
        // There are two showLoading handlers, so choosing 0 or 2 decides which observer's loading
        // state changes.
        switch (selector) {
            case 0:
                boolean booleanValue = (Boolean) value;
                return OldWorkPlatFormFragment$observer$1.showLoading(this.owner, booleanValue);

            case 1:
                return OldWorkPlatFormFragment$observer$1.onResult(this.owner, (XResult) value);

            case 2:
                boolean booleanValue2 = (Boolean) value;
                return OldWorkPlatFormFragment$observer$2.showLoading(this.owner, booleanValue2);

            case 3:
                return OldWorkPlatFormFragment$observer$2.onSuccess(this.owner, (String) value);

            case 4:
                return OldWorkPlatFormFragment$observer$2.onFail(this.owner, (XResult.FAIL) value);

            default:
                return OldWorkPlatFormFragment$observer$3.handleCloudApp(this.owner, (CloudApp) value);
        }
    }
}
