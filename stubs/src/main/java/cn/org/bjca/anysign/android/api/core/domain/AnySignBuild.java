// Stand-in for the BJCA AnySign SDK's build switches: whether the user was told about privacy before signing.
package cn.org.bjca.anysign.android.api.core.domain;

public class AnySignBuild {
    public static boolean privacyTold;
}
