// Stand-in for the BJCA AnySign SDK's signature screen: the handwriting pad for the signature object whose Cid is the "MassIndex" extra.
package cn.org.bjca.anysign.android.api.core;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;

import cn.org.bjca.anysign.android.api.Interface.OnSignatureResultListener;
import cn.org.bjca.anysign.android.api.core.domain.SignResult;
import cn.org.bjca.anysign.android.api.core.domain.SignatureType;

public class SignatureActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int massIndex = getIntent().getIntExtra("MassIndex", -1);
        AnySignMemcache memcache = AnySignMemcache.getInstance();
        OnSignatureResultListener listener = memcache.getOnSignatureResultListener();
        SignatureObj obj = null;
        for (SignatureObj s : memcache.getSignatureObjs()) if (s.Cid == massIndex) { obj = s; break; }
        if (obj == null) { finish(); return; }
        final SignatureObj target = obj;
        CommentView view = new CommentView(this, target);
        view.build();
        view.setCallback(new CommentView.Callback() {
            @Override
            public void onConfirm(Bitmap handwriting) {
                target.signature = handwriting;
                if (listener != null) {
                    SignResult result = new SignResult();
                    result.signIndex = massIndex - 200;
                    result.signType = SignatureType.SIGN_TYPE_SIGN;
                    result.signature = handwriting;
                    listener.onSignResult(result);
                }
                finish();
            }

            @Override
            public void onCancel() {
                if (listener != null) listener.onCancel(massIndex - 200, SignatureType.SIGN_TYPE_SIGN);
                finish();
            }
        });
        setContentView(view.getView());
    }
}
