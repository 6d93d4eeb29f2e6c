// Stand-in for the BJCA AnySign SDK's handwritten comment object.
package cn.org.bjca.anysign.android.api.core;

public class CommentObj extends Signature {
    public CommentObj(int signNo, SignRule rule, Signer signer) {
        super(300 + signNo, rule, signer);
    }
}
