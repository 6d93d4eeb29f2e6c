// Stand-in for the Umeng push SDK's agent: no Umeng server here, so registration hands out a device token made and kept on this device.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.api.UPushRegisterCallback;

import java.util.UUID;

public class PushAgent {
    private final Context context;

    private PushAgent(Context context) {
        this.context = context.getApplicationContext();
    }

    public static PushAgent getInstance(Context context) {
        return new PushAgent(context);
    }

    public void register(UPushRegisterCallback callback) {
        if (!UMConfigure.isInit(context)) {
            callback.onFailure("-1", "UMConfigure.init has no app key or secret");
            return;
        }
        SharedPreferences p = context.getSharedPreferences("umeng_push_stand_in", Context.MODE_PRIVATE);
        String token = p.getString("device_token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            p.edit().putString("device_token", token).apply();
        }
        callback.onSuccess(token);
    }
}
