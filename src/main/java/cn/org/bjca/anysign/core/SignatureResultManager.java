/*
 * Process-wide holder for the current signature object and a result listener, created lazily as a
 * single instance.
 */
package cn.org.bjca.anysign.core;

import cn.org.bjca.anysign.Interface.BJCAAnySignOnSignatureResultListener;

public class SignatureResultManager {

	private static volatile SignatureResultManager instance;

	private SignatureSession session = new SignatureSession();

	private BJCAAnySignSignatureObj signatureObj = new BJCAAnySignSignatureObj();

	private static BJCAAnySignOnSignatureResultListener listener;

	private SignatureResultManager() {
	}

	/**
	 * Double-checked locking on the volatile field creates the instance once even when threads
	 * race.
	 */
	public static SignatureResultManager getInstance() {
		if (instance == null) {
			synchronized (SignatureResultManager.class) {
				if (instance == null) {
					instance = new SignatureResultManager();
				}
			}
		}
		return instance;
	}

	public final BJCAAnySignSignatureObj getSignatureObj() {
		return signatureObj;
	}

	public final void clearSession() {
		session = null;
	}

	public static BJCAAnySignOnSignatureResultListener getListener() {
		return listener;
	}
	
	/**
	 * The listener field is static, so setting it through the instance replaces what getListener
	 * returns for every caller.
	 */
	public final void setListener(BJCAAnySignOnSignatureResultListener listener) {
		SignatureResultManager.listener = listener;
	}

	public final void setSignatureObj(BJCAAnySignSignatureObj signatureObj) {
		this.signatureObj = signatureObj;
	}

}
