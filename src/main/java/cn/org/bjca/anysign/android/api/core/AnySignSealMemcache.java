/*
 * Keeps the seal-signing session in one shared instance: the seal id, the seal's original, the
 * result listener, the collected seal sign objects and the identity checks. Code elsewhere fetches
 * it with getInstance, fills it, and resets it with clearAll. The returned lists are the live
 * ones, so changes made by callers stay in the cache.
 */
package cn.org.bjca.anysign.android.api.core;

import cn.org.bjca.anysign.android.api.Interface.OnSealSignResultListener;
import cn.org.bjca.anysign.android.api.core.core.bean.seal.SealOriginal;
import cn.org.bjca.anysign.android.api.core.utils.identity.IdentityObj;

import java.util.ArrayList;

public class AnySignSealMemcache {

    private static volatile AnySignSealMemcache   instance    = null;
    private String sealId;

    private SealOriginal original;

    private OnSealSignResultListener onSealSignResultListener;

    private ArrayList<SealSignObj>        sealSignObjs 	= new ArrayList<SealSignObj>();//印章数据

    private ArrayList<IdentityObj>        identityObjs 	= new ArrayList<IdentityObj>();


    private AnySignSealMemcache(){}

    /**
     * Synchronized lazy creation makes every caller share the same instance; the clearAll call
     * here starts it from a known empty state.
     */
    public static synchronized AnySignSealMemcache getInstance() {
        if (instance == null) {
            instance = new AnySignSealMemcache();
            instance.clearAll();
        }
        return instance;
    }

    public String getSealId() {
        return sealId;
    }

    public void setSealId(String sealId) {
        this.sealId = sealId;
    }

    public SealOriginal getOriginal() {
        return original;
    }

    public void setOriginal(SealOriginal original) {
        this.original = original;
    }

    public  ArrayList<SealSignObj> getSealSignObjs() {
        return sealSignObjs;
    }

    /**
     * Empties both lists and nulls the id and original. The result listener is kept.
     */
    public void clearAll(){
        sealSignObjs.clear();sealId=null;original=null;identityObjs.clear();
    }


    /**身份认证*/
    public void setIdenfityObjs(ArrayList<IdentityObj> identityObjs) {
        this.identityObjs = identityObjs;
    }

    public ArrayList<IdentityObj> getIdenfityObjs() {
        return identityObjs;
    }

    /**
     * Returns the seal result listener, which is set through setOnSealSignResultListener.
     */
    public OnSealSignResultListener getOnSignatureResultListener() {
        return onSealSignResultListener;
    }

    public void setOnSealSignResultListener(OnSealSignResultListener onSealSignResultListener) {
        this.onSealSignResultListener = onSealSignResultListener;
    }
}
