// Stand-in for the BJCA COSS SDK's error type.
package cn.org.bjca.signet.coss.impl.exception;

public class CossException extends RuntimeException {
    public CossException(String message) {
        super(message);
    }
}
