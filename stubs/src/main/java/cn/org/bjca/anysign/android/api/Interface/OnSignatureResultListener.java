// Stand-in for the BJCA AnySign SDK's signing result listener.
package cn.org.bjca.anysign.android.api.Interface;

import cn.org.bjca.anysign.android.api.core.domain.SignResult;
import cn.org.bjca.anysign.android.api.core.domain.SignatureType;

public interface OnSignatureResultListener {
    void onCancel(int signNo, SignatureType signatureType);

    void onDismiss(int signNo, SignatureType signatureType);

    void onSignResult(SignResult result);
}
