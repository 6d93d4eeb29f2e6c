package cn.org.bjca.unifysdk.license;

/**
 * Thrown by LicenseLoader when the licence is refused; the message says why.
 */
public class LicenseVerifyException extends Exception {

    public LicenseVerifyException(String message) {
        super(message);
    }
}
