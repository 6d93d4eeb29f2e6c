// Stand-in for the BJCA AnySign SDK's document to sign.
package cn.org.bjca.anysign.android.api.core;

import cn.org.bjca.anysign.android.api.core.domain.OriginalContentType;

public class OriginalContent {
    public final OriginalContentType type;
    public final byte[] data;
    public final String bizId;

    public OriginalContent(OriginalContentType type, byte[] data, String bizId) {
        this.type = type;
        this.data = data;
        this.bizId = bizId;
    }
}
