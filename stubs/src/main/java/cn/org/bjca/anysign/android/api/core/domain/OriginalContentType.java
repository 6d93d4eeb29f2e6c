// Stand-in for the BJCA AnySign SDK's content types of the document to sign.
package cn.org.bjca.anysign.android.api.core.domain;

public enum OriginalContentType {
    CONTENT_TYPE_HTML, CONTENT_TYPE_PDF, CONTENT_TYPE_XML, CONTENT_TYPE_JSON
}
