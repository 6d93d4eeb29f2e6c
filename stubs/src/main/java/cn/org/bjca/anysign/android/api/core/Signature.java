// Stand-in for the BJCA AnySign SDK's base of signature and comment objects; Cid is 200 + number for a signature, 300 + number for a comment.
package cn.org.bjca.anysign.android.api.core;

import android.graphics.Bitmap;

public class Signature {
    public int Cid;
    public Signer Signer;
    public SignRule SignRule;
    /** The handwriting, once captured. */
    public Bitmap signature;

    Signature(int cid, SignRule rule, Signer signer) {
        Cid = cid;
        SignRule = rule;
        Signer = signer;
    }
}
