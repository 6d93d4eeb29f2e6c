// Stand-in for the BJCA AnySign SDK's signer: name and identity document.
package cn.org.bjca.anysign.android.api.core;

public class Signer {
    public enum SignerCardType { TYPE_IDENTITY_CARD }

    public final String name;
    public final String id;

    public Signer(String name, String id, SignerCardType cardType) {
        this.name = name;
        this.id = id;
    }
}
