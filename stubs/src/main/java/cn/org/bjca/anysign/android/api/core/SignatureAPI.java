// Stand-in for the BJCA AnySign SDK's signing API: keeps the objects in AnySignMemcache, opens the comment and signature pads,
// and builds the sign request (JSON) from the captured handwriting; no BJCA signing server here.
package cn.org.bjca.anysign.android.api.core;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Base64;

import cn.org.bjca.anysign.android.api.Interface.OnSignatureResultListener;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.util.List;

public class SignatureAPI {
    private static final int ERR_PARAM = 1, ERR_STATE = 2;
    private final Activity activity;
    private final AnySignMemcache memcache = AnySignMemcache.getInstance();
    private String channel;
    private OriginalContent content;

    public SignatureAPI(Activity activity) {
        this.activity = activity;
        memcache.clearAll();
    }

    public int setChannel(String channelId) {
        if (channelId == null || channelId.isEmpty()) return ERR_PARAM;
        channel = channelId;
        return 0;
    }

    public int setOrigialContent(OriginalContent original) {
        if (original == null || original.data == null || original.data.length == 0) return ERR_PARAM;
        content = original;
        memcache.getOriginalContents().clear();
        memcache.getOriginalContents().add(original);
        return 0;
    }

    public void setOnSignatureResultListener(OnSignatureResultListener listener) {
        memcache.setOnSignatureResultListener(listener);
    }

    public int addCommentObj(CommentObj obj) {
        if (obj == null || channel == null) return ERR_PARAM;
        replace(memcache.getCommentObjs(), obj);
        return 0;
    }

    public int addSignatureObj(SignatureObj obj) {
        if (obj == null || channel == null) return ERR_PARAM;
        replace(memcache.getSignatureObjs(), obj);
        return 0;
    }

    /** An object added again under the same Cid replaces the earlier one. */
    private <T extends Signature> void replace(List<T> list, T obj) {
        list.removeIf(s -> s.Cid == obj.Cid);
        memcache.getSignatures().removeIf(s -> s.Cid == obj.Cid);
        list.add(obj);
        memcache.getSignatures().add(obj);
    }

    public int showCommentDialog(int signNo) {
        return show("cn.org.bjca.anysign.android.api.core.CommentActivity", memcache.getCommentObjs(), 300 + signNo);
    }

    public int showSignatureDialog(int signNo) {
        return show(SignatureActivity.class.getName(), memcache.getSignatureObjs(), 200 + signNo);
    }

    private int show(String screen, List<? extends Signature> objs, int cid) {
        if (objs.stream().noneMatch(s -> s.Cid == cid)) return ERR_STATE;
        activity.startActivity(new Intent().setClassName(activity, screen).putExtra("MassIndex", cid));
        return 0;
    }

    /** 0 once the content is set and every added object holds its handwriting. */
    public int isReadyToGen() {
        if (content == null || memcache.getSignatures().isEmpty()) return ERR_STATE;
        for (Signature s : memcache.getSignatures()) if (s.signature == null) return ERR_STATE;
        return 0;
    }

    public Object genSignRequest() {
        JsonObject request = new JsonObject();
        request.addProperty("channel", channel);
        if (content != null) {
            request.addProperty("bizId", content.bizId);
            request.addProperty("contentType", content.type.name());
            request.addProperty("contentHash", Base64.encodeToString(sha256(content.data), Base64.NO_WRAP));
        }
        JsonArray signs = new JsonArray();
        for (Signature s : memcache.getSignatures()) {
            JsonObject sign = new JsonObject();
            sign.addProperty("cid", s.Cid);
            if (s.Signer != null) {
                sign.addProperty("signer", s.Signer.name);
                sign.addProperty("signerId", s.Signer.id);
            }
            if (s.signature != null) sign.addProperty("image", png(s.signature));
            signs.add(sign);
        }
        request.add("signs", signs);
        return request.toString();
    }

    public void resetAPI() {
        memcache.clearAll();
        memcache.setOnSignatureResultListener(null);
    }

    private static byte[] sha256(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String png(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
