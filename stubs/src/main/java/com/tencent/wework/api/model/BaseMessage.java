// Stand-in for the WeCom (企业微信) SDK's message base: packs a request or response into a Bundle and back.
package com.tencent.wework.api.model;

import android.content.Context;
import android.os.Bundle;

import java.util.UUID;

public class BaseMessage {
    public String transaction = UUID.randomUUID().toString();
    protected Context context;

    public void setContext(Context context) {
        this.context = context;
    }

    protected void toBundle(Bundle bundle) {
        bundle.putString("_wwapi_transaction", transaction);
    }

    protected void fromBundle(Bundle bundle) {
        transaction = bundle.getString("_wwapi_transaction");
    }

    public static Bundle pack(BaseMessage message) {
        Bundle bundle = new Bundle();
        bundle.putString("_wwapi_class", message.getClass().getName());
        message.toBundle(bundle);
        return bundle;
    }

    public static BaseMessage unpack(Bundle bundle) {
        String name = bundle.getString("_wwapi_class");
        if (name == null) return null;
        try {
            BaseMessage message = (BaseMessage) Class.forName(name).getDeclaredConstructor().newInstance();
            message.fromBundle(bundle);
            return message;
        } catch (ReflectiveOperationException | ClassCastException e) {
            return null;
        }
    }
}
