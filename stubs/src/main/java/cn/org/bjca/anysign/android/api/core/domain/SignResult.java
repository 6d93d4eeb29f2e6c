// Stand-in for the BJCA AnySign SDK's signing result.
package cn.org.bjca.anysign.android.api.core.domain;

import android.graphics.Bitmap;

public class SignResult {
    public int signIndex;
    public SignatureType signType;
    public int resultCode;
    public Bitmap signature;
}
