// Stand-in for the BJCA COSS certificate SDK: no BJCA server here. Its part is played by a local table
// (shared preferences "bjca_coss_stand_in", "authCode.<code>" -> msspId, filled where the server would issue the code);
// the certificate "downloaded" for a user is kept in the project's UserInfoStore.
// Like the SDK, each certificate call first runs the SDK's licence check (the project's LicenseLoader, assets
// "BJCAMobile.lic") and answers a refusal with a failure carrying the check's message; no licence file is here.
package cn.org.bjca.unifysdk.coss;

import android.content.Context;
import android.content.SharedPreferences;

import cn.org.bjca.signet.coss.bean.CossGetUserStateResult;
import cn.org.bjca.signet.coss.bean.CossReqCertResult;
import cn.org.bjca.signet.coss.impl.store.UserInfoStore;
import cn.org.bjca.unifysdk.coss.bean.SignDataResult;
import cn.org.bjca.unifysdk.license.LicenseLoader;
import cn.org.bjca.unifysdk.license.LicenseVerifyException;

import java.util.UUID;

public class CossApi {
    public interface UserStateCallBack { void onResult(CossGetUserStateResult result); }

    public interface ReqCertCallBack { void onResult(CossReqCertResult result); }

    public interface SignCallBack { void onResult(SignDataResult result); }

    private static final String SUCCESS = "0x00000000";
    private final String appId;

    private CossApi(String appId) {
        this.appId = appId;
    }

    public static CossApi getInstance(Context context, String appId, String url) {
        return new CossApi(appId);
    }

    private static SharedPreferences table(Context context) {
        return context.getSharedPreferences("bjca_coss_stand_in", Context.MODE_PRIVATE);
    }

    /** The licence check's refusal, or null when the licence holds. */
    private static String licenceRefusal(Context context) {
        try {
            LicenseLoader.loadLicense(context);
            return null;
        } catch (LicenseVerifyException e) {
            return e.getMessage();
        }
    }

    private String cert(Context context, String msspId) {
        String cert = UserInfoStore.getInstance(context).getUserField(msspId, appId, "_SM2_SIGN_CERT");
        return cert == null ? "" : cert;
    }

    public void getUserState(Context context, String msspId, UserStateCallBack callBack) {
        CossGetUserStateResult result = new CossGetUserStateResult();
        String refused = licenceRefusal(context);
        if (refused != null) {
            result.setErrCode("0x00000001");
            result.setErrMsg(refused);
            callBack.onResult(result);
            return;
        }
        boolean hasCert = !cert(context, msspId).isEmpty();
        result.setErrCode(SUCCESS);
        result.setUserStateCode(hasCert ? "200" : "0");
        result.setErrMsg(hasCert ? "" : "no certificate on this device");
        callBack.onResult(result);
    }

    /** The auth code is used once. */
    public void reqCert(Context context, String authCode, String pin, ReqCertCallBack callBack) {
        CossReqCertResult result = new CossReqCertResult();
        String refused = licenceRefusal(context);
        if (refused != null) {
            result.setErrCode("0x00000001");
            result.setErrMsg(refused);
            callBack.onResult(result);
            return;
        }
        String msspId = table(context).getString("authCode." + authCode, null);
        if (msspId == null) {
            result.setErrCode("0x00000001");
            result.setErrMsg("unknown auth code");
        } else {
            table(context).edit().remove("authCode." + authCode).apply();
            UserInfoStore store = UserInfoStore.getInstance(context);
            store.saveUser(msspId, appId);
            store.updateUserField(msspId, appId, "_SM2_SIGN_CERT", msspId + "/" + UUID.randomUUID());
            result.setErrCode(SUCCESS);
            result.setErrMsg("");
            result.setMsspID(msspId);
        }
        callBack.onResult(result);
    }

    public void challengeSign(Context context, String msspId, String pin, boolean useFingerprint, SignCallBack callBack) {
        SignDataResult result = new SignDataResult();
        String refused = licenceRefusal(context);
        if (refused != null) {
            result.setErrCode("0x00000001");
            result.setErrMsg(refused);
            callBack.onResult(result);
            return;
        }
        String cert = cert(context, msspId);
        if (cert.isEmpty()) {
            result.setErrCode("0x00000001");
            result.setErrMsg("no certificate on this device");
        } else {
            result.setErrCode(SUCCESS);
            result.setErrMsg("");
            result.setCert(cert);
            result.setSignJobId(UUID.randomUUID().toString());
        }
        callBack.onResult(result);
    }
}
