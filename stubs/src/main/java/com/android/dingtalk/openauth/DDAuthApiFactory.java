// Stand-in for the DingTalk open-auth SDK's factory; the DingTalk app answers by opening the app's DDAuthActivity with "authCode".
package com.android.dingtalk.openauth;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

public class DDAuthApiFactory {
    public static final String ACTION_AUTH = "com.android.dingtalk.openauth.AUTH";

    public static IDDAuthApi createDDAuthApi(Context context, AuthLoginParam param) {
        return () -> {
            Intent intent = new Intent(ACTION_AUTH)
                    .putExtra("appId", param.appId)
                    .putExtra("redirectUri", param.redirectUri)
                    .putExtra("responseType", param.responseType)
                    .putExtra("scope", param.scope)
                    .putExtra("nonce", param.nonce)
                    .putExtra("prompt", param.prompt)
                    .putExtra("packageName", context.getPackageName());
            try {
                context.startActivity(intent);
                return true;
            } catch (ActivityNotFoundException e) {
                return false;
            }
        };
    }
}
