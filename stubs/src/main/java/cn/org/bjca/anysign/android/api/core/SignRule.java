// Stand-in for the BJCA AnySign SDK's placement rule of a signature in the document.
package cn.org.bjca.anysign.android.api.core;

public class SignRule {
    public enum SignRuleType { TYPE_XYZ, TYPE_KEY_WORD, TYPE_USE_SERVER_SIDE_CONFIG }

    public static class XYZRule {
        public final float left, top, right, bottom;
        public final int pageNo;
        public final String unit;

        public XYZRule(float left, float top, float right, float bottom, int pageNo, String unit) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
            this.pageNo = pageNo;
            this.unit = unit;
        }

        public XYZRule(int left, int top, int right, int bottom, int pageNo, String unit) {
            this((float) left, (float) top, (float) right, (float) bottom, pageNo, unit);
        }
    }

    public static class KWRule {
    }

    public final SignRuleType type;
    public XYZRule xyzRule;
    public KWRule kwRule;
    public String serverConfigId;

    private SignRule(SignRuleType type) {
        this.type = type;
    }

    public static SignRule getInstance(SignRuleType type) {
        return new SignRule(type);
    }

    public void setXYZRule(XYZRule rule) {
        xyzRule = rule;
    }

    public void setKWRule(KWRule rule) {
        kwRule = rule;
    }

    public void setServerConfigRule(String id) {
        serverConfigId = id;
    }
}
