// Stand-in for the BJCA COSS SDK's JSON helper (Gson).
package cn.org.bjca.signet.coss.impl.utils;

import com.google.gson.Gson;

public class JsonUtils {
    public static <T> T fromJson(String json, Class<T> type) {
        return new Gson().fromJson(json, type);
    }
}
