// Stand-in for the WeCom (企业微信) SDK's API object: the fields LoginActivity reaches (a context, b scheme, c callbacks, d result receiver).
package com.tencent.wework.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.wework.api.model.BaseMessage;

import java.util.HashMap;
import java.util.Map;

public class WWAPIImpl {
    public Context a;
    public String b;
    public final Map<String, IWWAPIEventHandler> c = new HashMap<>();
    public final BroadcastReceiver d = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // WeCom answers with the packed response; it goes to the callback of its transaction
            BaseMessage message = intent.getExtras() == null ? null : BaseMessage.unpack(intent.getExtras());
            IWWAPIEventHandler handler = message == null ? null : c.remove(message.transaction);
            if (handler != null) handler.handleResp(message);
        }
    };

    public WWAPIImpl(Context context) {
        a = context;
    }
}
