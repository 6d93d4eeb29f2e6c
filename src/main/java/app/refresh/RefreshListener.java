/*
 * Callback that receives a SmartRefreshLayout together with its refresh state before and after a
 * change.
 */
package app.refresh;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import com.scwang.smart.refresh.layout.constant.RefreshState;

public  interface RefreshListener {
    void onStateChanged(SmartRefreshLayout refreshLayout, RefreshState oldState, RefreshState newState);
}
