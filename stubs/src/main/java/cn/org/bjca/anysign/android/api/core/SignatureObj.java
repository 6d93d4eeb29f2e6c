// Stand-in for the BJCA AnySign SDK's signature object.
package cn.org.bjca.anysign.android.api.core;

public class SignatureObj extends Signature {
    public String title;

    public SignatureObj(int signNo, SignRule rule, Signer signer) {
        super(200 + signNo, rule, signer);
    }
}
