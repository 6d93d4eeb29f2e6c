/*
 * Holds the signing session's state in one process-wide instance: the document and user ids, the
 * result listener, and lists of signatures, comments, data blocks, cachets, identity checks and
 * original contents. Screens and listeners reach it through getInstance and read or change the
 * same lists. Getters hand out the live lists, so adding to a returned list changes the cache
 * directly. Setters replace a whole list reference. clearAll resets the session between documents.
 */
package cn.org.bjca.anysign.android.api.core;

import cn.org.bjca.anysign.android.api.Interface.OnSignatureResultListener;
import cn.org.bjca.anysign.android.api.core.utils.identity.IdentityObj;

import java.util.ArrayList;

public class AnySignMemcache {

	/**
	 * Created lazily by getInstance and never replaced afterwards.
	 */
	private static volatile AnySignMemcache   instance    = null;
	private String userId;
	private String docId;

	private OnSignatureResultListener onSignatureResultListener;
	
	private ArrayList<Signature> signatures 		= new ArrayList<Signature>();  
	private ArrayList<SignatureObj>        signatureObjs 	= new ArrayList<SignatureObj>();

	private ArrayList<CommentObj>          commentObjs    = new ArrayList<CommentObj>();  
	private ArrayList<DataObj>               datas         = new ArrayList<DataObj>();  
	private ArrayList<CachetObj>        cachets 				= new ArrayList<CachetObj>();  

	private ArrayList<IdentityObj>        identityObjs 	= new ArrayList<IdentityObj>();

	private ArrayList<OriginalContent> originalContents = new ArrayList<OriginalContent>();
	
	
	
	private AnySignMemcache(){}

	/**
	 * The method is synchronized, so two threads calling at once cannot build two instances. The
	 * clearAll call runs on lists that are still empty and only nulls the ids.
	 */
	public static synchronized AnySignMemcache getInstance() {
		if (instance == null) {
			instance = new AnySignMemcache();
			instance.clearAll();
		}
		return instance;
	}

	public ArrayList<CommentObj> getCommentObjs() {
		return commentObjs;
	}

	/**
	 * Replaces the list reference; later getOriginalContents calls return the caller's list
	 * itself.
	 */
	public void setOriginalContents(final ArrayList<OriginalContent> originalContents) {
		this.originalContents = originalContents;
	}

	public ArrayList<CachetObj> getCachets() {
		return cachets;
	}
	
	public ArrayList<DataObj> getDatas() {
		return datas;
	}

	public ArrayList<OriginalContent> getOriginalContents() {
		return originalContents;
	}

	public ArrayList<SignatureObj> getSignatureObjs() {
		return signatureObjs;
	}

	public ArrayList<Signature> getSignatures() {
		return signatures;
	}
	
	public void setCachets(final ArrayList<CachetObj> cachets) {
		this.cachets = cachets;
	}

	public void setDatas(final ArrayList<DataObj> datas) {
		this.datas = datas;
	}
	
	/**身份认证*/
	public void setIdenfityObjs(ArrayList<IdentityObj> identityObjs) {
		this.identityObjs = identityObjs;
	}

	public ArrayList<IdentityObj> getIdenfityObjs() {
		return identityObjs;
	}

	/**
	 * Empties six lists and nulls both ids. originalContents and the result listener keep their
	 * current values, so a listener set before clearing is still there afterwards.
	 */
	public void clearAll(){
		signatureObjs.clear();signatures.clear();;commentObjs.clear();datas.clear();cachets.clear();identityObjs.clear();docId=null;userId=null;
	}

	public OnSignatureResultListener getOnSignatureResultListener() {
		return onSignatureResultListener;
	}

	public void setOnSignatureResultListener(
			OnSignatureResultListener onSignatureResultListener) {
		this.onSignatureResultListener = onSignatureResultListener;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getDocId() {
		return docId;
	}

	public void setDocId(String docId) {
		this.docId = docId;
	}
	

}
