// Stand-in for the WeCom (企业微信) SDK's result callback; see WWAPIImpl.
package com.tencent.wework.api;

import com.tencent.wework.api.model.BaseMessage;

public interface IWWAPIEventHandler {
    void handleResp(BaseMessage message);
}
