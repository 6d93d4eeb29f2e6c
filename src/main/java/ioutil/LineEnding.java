/*
 * Lists three line-ending kinds, CR, CRLF and LF, in that order.
 */
package ioutil;

public enum LineEnding {
    CR, CRLF, LF
}
