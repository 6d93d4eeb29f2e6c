// Stand-in for the WeCom (企业微信) SDK's OAuth request and response messages.
package com.tencent.wework.api.model;

import android.os.Bundle;

public class WWAuthMessage {
    public static final int ERR_OK = 0;
    public static final int ERR_CANCEL = -1;
    public static final int ERR_FAIL = 1;

    public static class Req extends BaseMessage {
        public String sch;
        public String appId;
        public String agentId;
        public String state;

        @Override
        protected void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            bundle.putString("_wwapi_sch", sch);
            bundle.putString("_wwapi_appid", appId);
            bundle.putString("_wwapi_agentid", agentId);
            bundle.putString("_wwapi_state", state);
        }

        @Override
        protected void fromBundle(Bundle bundle) {
            super.fromBundle(bundle);
            sch = bundle.getString("_wwapi_sch");
            appId = bundle.getString("_wwapi_appid");
            agentId = bundle.getString("_wwapi_agentid");
            state = bundle.getString("_wwapi_state");
        }
    }

    public static class Resp extends BaseMessage {
        public int errCode;
        public String code;
        public String state;

        @Override
        protected void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            bundle.putInt("_wwapi_errcode", errCode);
            bundle.putString("_wwapi_code", code);
            bundle.putString("_wwapi_state", state);
        }

        @Override
        protected void fromBundle(Bundle bundle) {
            super.fromBundle(bundle);
            errCode = bundle.getInt("_wwapi_errcode");
            code = bundle.getString("_wwapi_code");
            state = bundle.getString("_wwapi_state");
        }
    }
}
