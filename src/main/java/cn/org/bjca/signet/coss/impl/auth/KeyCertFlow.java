/*
 * Renews a user's certificates on the mobile client. It authenticates the device with the server
 * and gets a PIN or fingerprint secret from the user. It then signs the server's challenge with a
 * key derived from the IMEI, a stored client random and that secret, and finally generates new
 * coordinated keys, requests their certificates and stores them. Each step sends a request through
 * HttpClient, and its success handler starts the next: requestAuthentication, checkPinThenSign,
 * confirmSign, generateKeys, requestCerts, storeCertificates. Steps share state through fields:
 * pin may be filled in mid-flow by a dialog, and certPolicies is set from the signConfirm response
 * before generateKeys reads it. Failures end the chain through callback.onError, and success ends
 * it through callback.onWaiting.
 */
package cn.org.bjca.signet.coss.impl.auth;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Base64;

import cn.org.bjca.gaia.assemb.exception.PkiException;
import cn.org.bjca.signet.coss.impl.CossApiCore;
import cn.org.bjca.signet.coss.impl.callback.ErrorCallback;
import cn.org.bjca.signet.coss.impl.callback.HttpCallback;
import cn.org.bjca.signet.coss.impl.callback.SignCallback;
import cn.org.bjca.signet.coss.impl.activity.SignetCossApiActivity;
import cn.org.bjca.signet.coss.impl.bean.protocol.AuthenticationData;
import cn.org.bjca.signet.coss.impl.bean.protocol.AuthenticationRequest;
import cn.org.bjca.signet.coss.impl.bean.protocol.AuthenticationResponse;
import cn.org.bjca.signet.coss.impl.bean.protocol.CertPolicy;
import cn.org.bjca.signet.coss.impl.bean.protocol.ConfirmRequest;
import cn.org.bjca.signet.coss.impl.bean.protocol.CossAppPolicy;
import cn.org.bjca.signet.coss.impl.bean.protocol.CossGenKeyRequest;
import cn.org.bjca.signet.coss.impl.bean.protocol.CossGenKeyResponse;
import cn.org.bjca.signet.coss.impl.bean.protocol.GenKeyData;
import cn.org.bjca.signet.coss.impl.bean.protocol.GenKeyParams;
import cn.org.bjca.signet.coss.impl.bean.protocol.RegWithAuthCodeData;
import cn.org.bjca.signet.coss.impl.bean.protocol.RegWithAuthCodeResponse;
import cn.org.bjca.signet.coss.impl.exception.CossException;
import cn.org.bjca.signet.coss.impl.store.UserInfoStore;
import cn.org.bjca.signet.coss.impl.utils.CryptoUtils;
import cn.org.bjca.signet.coss.impl.utils.DeviceInfo2;
import cn.org.bjca.signet.coss.impl.utils.FingerprintUtils;
import cn.org.bjca.signet.coss.impl.utils.HttpClient;
import cn.org.bjca.signet.coss.impl.utils.JsonUtils;
import cn.org.bjca.signet.coss.impl.utils.PinUtils;
import cn.org.bjca.signet.coss.impl.utils.PreferenceUtils;
import cn.org.bjca.signet.coss.impl.utils.SignUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One instance carries a single run of the flow, and the callbacks of successive steps read and
 * write its fields.
 */
public class KeyCertFlow {

    private SignetCossApiActivity activity;
    private ErrorCallback callback;
    private String msspId;
    private String appId;
    /**
     * Either given by the caller or, when empty, replaced in checkPinThenSign by the secret from
     * the PIN or fingerprint dialog; every key derivation after that uses it.
     */
    private String pin;
    private UserInfoStore store;
    private String imei;
    /**
     * Null until the signConfirm response is parsed in confirmSign; generateKeys and
     * storeCertificates both iterate it.
     */
    private ArrayList<CertPolicy> certPolicies;
    
    private final String algoVersion;

    /**
     * Shows the loading indicator before anything else. If the IMEI cannot be read, the error goes
     * to callback but the constructor still returns, leaving imei null.
     */
    public KeyCertFlow(SignetCossApiActivity activity, String msspId, String pin, ErrorCallback callback) {
        activity.showLoading();
        this.activity = activity;
        this.msspId = msspId;
        this.pin = pin;
        this.callback = callback;
        appId = CossApiCore.getInstance().getAppId();
        store = UserInfoStore.getInstance(activity);
        // Read once here. confirmSign derives the old key with it, and storeCertificates compares
        // it with "1" to decide whether to raise it.
        algoVersion = store.findUserField(msspId, appId, "_ALGO_VERSION");
        try {
            imei = DeviceInfo2.getImei(activity);
        } catch (PkiException e) {
            e.printStackTrace();
            callback.onError("0x12200000", e.getMessage());
        }
    }

    public void requestAuthentication() {
        AuthenticationRequest request = new AuthenticationRequest();
        request.setMsspId(msspId);
        // The key id saved by an earlier storeCertificates run, identifying the key pair being
        // renewed.
        request.setKeyId(store.findUserField(msspId, appId, "_KEY_ID"));
        request.setImei(imei);
        request.setOsVersion(DeviceInfo2.getOsVersion());
        request.setAppVersion("1.0");
        request.setDeviceName(DeviceInfo2.getDeviceName());
        request.setAppId(appId);
        HttpClient.send(activity, "/mobile/v1/authentication", request, AuthenticationResponse.class,
                new HttpCallback<AuthenticationResponse>() {
                    @Override
                    public void onResponse(AuthenticationResponse response) {
                        int status = response.getStatus();
                        if (status == 200) {
                            checkPinThenSign(response.getData());
                        } else if(status == 89004041){
                            callback.onError("89004041", "证书过期超过一个月，请去重新下载证书");
                        }else {
                            callback.onError(String.valueOf(status), response.getMessage());
                        }
                    }

                    @Override
                    public void onError(String errCode, String msg) {
                        callback.onError(errCode, msg);
                    }
                });
    }

    @SuppressLint("NewApi")
    private void checkPinThenSign(final AuthenticationData dataAuth) {
        if (TextUtils.isEmpty(pin)) {
            activity.hideLoading();
            if (!TextUtils.isEmpty(store.findUserField(msspId, appId, "_FINGER_IV"))) {
                FingerprintUtils.verifyFingerprint(activity, new FingerprintUtils.FingerprintListener() {
                    @Override
                    public void onVerified(String fingerPassword) {
                        pin = fingerPassword;
                        confirmSign(dataAuth);
                    }

                    @Override
                    public void onCancel() {
                        callback.onError("0x11000001", "用户取消操作");
                    }
                });
            } else {
                PinUtils.verifyPin(activity, msspId, new SignCallback() {
                    @Override
                    public void onFingerprintRequired() {
                        FingerprintUtils.verifyFingerprint(activity, new FingerprintUtils.FingerprintListener() {
                            @Override
                            public void onVerified(String fingerPassword) {
                                pin = fingerPassword;
                                confirmSign(dataAuth);
                            }

                            @Override
                            public void onCancel() {
                                callback.onError("0x11000001", "用户取消操作");
                            }
                        });
                    }

                    @Override
                    public void onSuccess(String password) {
                        pin = password;
                        confirmSign(dataAuth);
                    }

                    @Override
                    public void onCancel() {
                        callback.onError("0x11000001", "用户取消操作");
                    }

                    @Override
                    public void onError(String msg) {
                        callback.onError("0x12200000", msg);
                    }
                });
            }
        } else {
            confirmSign(dataAuth);
        }
    }

    /**
     * Chooses the store field names of the current certificate and client random from the policy
     * and sign type. For example algoPolicy "sm2" becomes "SM2", and signType "auth" gives
     * _SM2_AUTH_CERT and _SM2_AUTH_RANDOM; any signType other than AUTH picks the SIGN names. RSA
     * is tested first, so a policy naming both algorithms uses the RSA names.
     */
    private void confirmSign(AuthenticationData data) {
        // Shown again because checkPinThenSign may have hidden it for a dialog.
        activity.showLoading();
        String final_signature = "";
        String algoPolicy = data.getAlgoPolicy().toUpperCase().trim();
        boolean isAuth = "AUTH".equalsIgnoreCase(data.getSignType());
        String random = "", cert = "";
        if (algoPolicy.contains("RSA")) {
            cert = isAuth ? "_RSA_AUTH_CERT" : "_RSA_SIGN_CERT";
            random = isAuth ? "_RSA_AUTH_RANDOM" : "_RSA_SIGN_RANDOM";
        } else if (algoPolicy.contains("SM2")) {
            cert = isAuth ? "_SM2_AUTH_CERT" : "_SM2_SIGN_CERT";
            random = isAuth ? "_SM2_AUTH_RANDOM" : "_SM2_SIGN_RANDOM";
        }
        byte[] clientRandom = Base64.decode(store.findUserField(msspId, appId, random), Base64.NO_WRAP);
        byte[] hash = Base64.decode(data.getWaitSignJobHash(), Base64.NO_WRAP);
        byte[] original = Base64.decode(data.getSignParame(), Base64.NO_WRAP);
        try {
            // Rebuilds the existing key from the IMEI, the stored random and pin under the stored
            // algoVersion, the version recorded for the random now in the store, while
            // generateKeys always uses "2".
            byte[] key = CryptoUtils.deriveKey(imei.getBytes(), clientRandom, pin.getBytes(), algoVersion);
            byte[][] signature;
            // For CLEAR_DATA the server hash is first signed with the stored certificate through
            // SignUtils, and that result is what signHash signs; otherwise the server hash goes to
            // signHash directly. The decoded signParame is the first argument in both cases.
            if ("CLEAR_DATA".equalsIgnoreCase(data.getDataType())) {
                byte[] clearData = SignUtils.signWithCert(store.findUserField(msspId, appId, cert), hash);
                signature = CryptoUtils.signHash(original, key, clearData);
            } else {
                signature = CryptoUtils.signHash(original, key, hash);
            }

            // The three signature parts are sent Base64-encoded and joined with ';'
            final_signature = Base64.encodeToString(signature[0], Base64.NO_WRAP) + ";"
                    + Base64.encodeToString(signature[1], Base64.NO_WRAP) + ";"
                    + Base64.encodeToString(signature[2], Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            callback.onError("0x12200000", e.getMessage());
            return;
        }
        ConfirmRequest request = new ConfirmRequest();
        // Still the old key id; the new one is written only in storeCertificates.
        request.setKeyId(store.findUserField(msspId, appId, "_KEY_ID"));
        request.setSignature(final_signature);
        request.setSignJobId(data.getSignJobId());
        request.setVersion("2.0");
        HttpClient.send(activity, "/mobile/v1/signConfirm", request, RegWithAuthCodeResponse.class, new HttpCallback<RegWithAuthCodeResponse>() {
            @Override
            public void onResponse(RegWithAuthCodeResponse response) {
                int status = response.getStatus();
                if (status == 200) {
                    // This local shadows the method parameter and holds the signConfirm response,
                    // which carries the policy JSON and the access token used by the remaining
                    // steps.
                    RegWithAuthCodeData data = response.getData();
                    CossAppPolicy appPolicy = JsonUtils.fromJson(data.getPolicy(), CossAppPolicy.class);
                    // Must be assigned before generateKeys runs, since that method loops over this
                    // list.
                    certPolicies = appPolicy.getCertPolicys();
                    generateKeys(data.getAccessToken());
                } else {
                    callback.onError(String.valueOf(status), response.getMessage());
                }
            }

            @Override
            public void onError(String errCode, String msg) {
                callback.onError(errCode, msg);
            }
        });
    }

    /**
     * Requires certPolicies to be set first, which only confirmSign's success handler does. Only
     * policies whose certGenType is COORDINATION, in any case, get an entry: each gets a fresh
     * 32-byte random, a key derived from it under version "2", and that key encrypted and
     * Base64-encoded as clientSecret. For example, with three policies of which one is
     * COORDINATION, one parameter is sent.
     */
    public void generateKeys(final String accessToken) {
        final HashMap<String, byte[]> randomMap = new HashMap<>();
        CossGenKeyRequest genKeyReq = new CossGenKeyRequest();
        List<GenKeyParams> genKeyParams = new ArrayList<>();
        try {
            for (CertPolicy c : certPolicies) {
                if (c.getCertGenType().equalsIgnoreCase("COORDINATION")) {
                    GenKeyParams params = new GenKeyParams();
                    params.setId(c.getId());
                    byte[] clientRandom = CryptoUtils.randomBytes(32);
                    // Until storeCertificates saves them, these randoms exist only in this map,
                    // and requestCerts needs them to rebuild the same keys.
                    randomMap.put(c.getId(), clientRandom);
                    byte[] key = CryptoUtils.deriveKey(imei.getBytes(), clientRandom, pin.getBytes(), "2");
                    String clientSecret = Base64.encodeToString(CryptoUtils.encrypt(key), Base64.NO_WRAP);
                    params.setClientSecret(clientSecret);
                    genKeyParams.add(params);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.onError("0x12200000", e.getMessage());
            return;
        }
        // The parameter list travels as a JSON string inside the request's data field, together
        // with the access token from signConfirm.
        genKeyReq.setData(JsonUtils.toJson(genKeyParams));
        genKeyReq.setAccessToken(accessToken);
        HttpClient.send(activity, "/mobile/v1/genkey", genKeyReq, CossGenKeyResponse.class, new HttpCallback<CossGenKeyResponse>() {
            @Override
            public void onResponse(CossGenKeyResponse response) {
                int status = response.getStatus();
                if (status == 200) {
                    GenKeyData data = response.getData();
                    requestCerts(accessToken, randomMap, data);
                } else {
                    callback.onError(String.valueOf(status), response.getMessage());
                }
            }

            @Override
            public void onError(String errCode, String msg) {
                callback.onError(errCode, msg);
            }
        });
    }

    /**
     * For each entry the genkey response returns, rebuilds the key from the random kept under that
     * entry's id, so the server must return the ids sent in generateKeys. It signs the returned
     * hash with its signParam and stores the result in clientSign in the same three-part format as
     * confirmSign. The whole list then goes back with the access token to reqcert.
     */
    private void requestCerts(final String accessToken, final HashMap<String, byte[]> randomMap, final GenKeyData data) {
        List<GenKeyParams> genKeyParams = JsonUtils.fromJsonList(data.getData(), GenKeyParams.class);
        try {
            for (GenKeyParams param : genKeyParams) {
                byte[] key = CryptoUtils.deriveKey(imei.getBytes(), randomMap.get(param.getId()), pin.getBytes(), "2");
                byte[] signParam = Base64.decode(param.getSignParam(), Base64.NO_WRAP);
                byte[] hash = Base64.decode(param.getHash(), Base64.NO_WRAP);
                byte[][] finalSignature = CryptoUtils.signHash(signParam, key, hash);
                param.setClientSign(Base64.encodeToString(finalSignature[0], Base64.NO_WRAP) + ";"
                        + Base64.encodeToString(finalSignature[1], Base64.NO_WRAP) + ";"
                        + Base64.encodeToString(finalSignature[2], Base64.NO_WRAP));
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.onError("0x12200000", e.getMessage());
            return;
        }
        final CossGenKeyRequest genKeyReq = new CossGenKeyRequest();
        genKeyReq.setData(JsonUtils.toJson(genKeyParams));
        genKeyReq.setAccessToken(accessToken);
        HttpClient.send(activity, "/mobile/v1/reqcert", genKeyReq, CossGenKeyResponse.class, new HttpCallback<CossGenKeyResponse>() {
            @Override
            public void onResponse(CossGenKeyResponse response) {
                int status = response.getStatus();
                if (status == 200) {
                    GenKeyData srvData = response.getData();
                    List<GenKeyParams> genKeyParams = JsonUtils.fromJsonList(srvData.getData(), GenKeyParams.class);
                    // An empty certificate list is reported as a server data error, and nothing is
                    // stored.
                    if (genKeyParams.size() > 0) {
                        try {
                            // The key id comes from the captured genkey response data, not from
                            // the reqcert response srvData.
                            storeCertificates(genKeyParams, data.getKeyId(), randomMap);
                        } catch (CossException e) {
                            e.printStackTrace();
                            callback.onError("0x12200000", e.getMessage());
                        }
                    } else {
                        callback.onError("0x12200000", "服务端返回数据异常");
                    }
                } else {
                    callback.onError(String.valueOf(status), response.getMessage());
                }
            }

            @Override
            public void onError(String errCode, String msg) {
                callback.onError(errCode, msg);
            }
        });
    }

    /**
     * Matches each returned entry to a policy by id, so entries with unknown ids are skipped. Here
     * only an algoPolicy equal to SM2, in any case, selects SM2 names, and only a signType equal
     * to SIGN selects sign names; any other value picks RSA or AUTH. That test differs from
     * confirmSign's. For example, algoPolicy "SM2" with signType "AUTH" writes _SM2_AUTH_CERT and
     * _SM2_AUTH_RANDOM.
     */
    private void storeCertificates(List<GenKeyParams> genKeyParams, String keyId, HashMap<String, byte[]> randomMap) throws CossException {
        boolean expoWaiting = false;
        for (GenKeyParams param : genKeyParams)
            for (CertPolicy c : certPolicies) {
                if (c.getId().equals(param.getId())) {
                    boolean sm2 = "SM2".equalsIgnoreCase(c.getAlgoPolicy());
                    boolean sign = "SIGN".equalsIgnoreCase(c.getSignType());
                    String certStore, randomStore;
                    if (sm2) {
                        randomStore = sign ? "_SM2_SIGN_RANDOM" : "_SM2_AUTH_RANDOM";
                        certStore = sign ? "_SM2_SIGN_CERT" : "_SM2_AUTH_CERT";
                    } else {
                        randomStore = sign ? "_RSA_SIGN_RANDOM" : "_RSA_AUTH_RANDOM";
                        certStore = sign ? "_RSA_SIGN_CERT" : "_RSA_AUTH_CERT";
                    }
                    String cert = param.getCert();
                    String certstatus = param.getCertStatus();
                    // A missing certificate or a WAITING status stores an empty certificate and
                    // marks the run as waiting; the random and key id are still written below.
                    if(TextUtils.isEmpty(cert) || "WAITING".equals(certstatus)) {
                        cert = "";
                        expoWaiting = true;
                    }
                    store.updateUserField(msspId, appId, certStore, cert);
                    byte[] savedRandom = randomMap.get(c.getId());
                    String clientRandom = Base64.encodeToString(savedRandom, Base64.NO_WRAP);
                    store.updateUserField(msspId, appId, randomStore, clientRandom);
                    // Written for every matched entry, always with the same value from the genkey
                    // response.
                    store.updateUserField(msspId, appId, "_KEY_ID", keyId);
                }
            }
        // The new randoms were derived under version "2", so a stored "1" is raised to match for
        // the next confirmSign; any other stored value is left as it is.
        if ("1".equals(algoVersion)) {
            store.updateUserField(msspId, appId, "_ALGO_VERSION", "2");
        }
        // The waiting flag is kept under isWaiting_ plus msspId. onWaiting is how the flow reports
        // success, with true when at least one certificate is still pending.
        if(expoWaiting){
            PreferenceUtils.put(activity, "isWaiting_" + msspId, Boolean.TRUE);
            callback.onWaiting(true);
        }else {
            callback.onWaiting(false);
        }
    }
}
