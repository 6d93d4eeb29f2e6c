/*
 * Notifies the result listener of a cancellation, but only when one is set, and then calls
 * dismissAfterCancel. The dismiss call runs whether or not a listener exists.
 */
package cn.org.bjca.anysign.core;

import android.view.View;

final class CancelClickListener implements View.OnClickListener {
    private BJCAAnySignAbsSingleInputApi api;

    public CancelClickListener(BJCAAnySignAbsSingleInputApi api) {
        this.api = api;
    }

    @Override
    public final void onClick(View v) {
        if(BJCAAnySignAbsSingleInputApi.listenerOf(api) != null){
            BJCAAnySignAbsSingleInputApi.listenerOf(api).onCancel();  // 当前的业务取消
        }
        BJCAAnySignAbsSingleInputApi.dismissAfterCancel(api);
    }
}
