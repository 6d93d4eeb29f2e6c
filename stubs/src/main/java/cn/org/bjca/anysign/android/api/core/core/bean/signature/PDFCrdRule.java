// Stand-in for the BJCA AnySign SDK's PDF coordinate rule (a field type of DataObj only).
package cn.org.bjca.anysign.android.api.core.core.bean.signature;

public class PDFCrdRule {
}
