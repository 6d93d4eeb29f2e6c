/*
 * Handles the result of a seal's handwritten signature for a SealSignActivity. On a result it
 * renders the signature, Base64-encodes the PNG data, adds it to the seal sign object under index
 * + 200, and passes a SealSignResult with the identity-check fields on to the activity's listener.
 * Cancel and dismiss are forwarded as SIGN_TYPE_SIGN_COMMENT events.
 */
package cn.org.bjca.anysign.android.api.core;

import android.graphics.Bitmap;

import cn.org.bjca.anysign.android.api.Interface.OnSignatureResultListener;
import cn.org.bjca.anysign.android.api.core.domain.DataType;
import cn.org.bjca.anysign.android.api.core.domain.SealSignResult;
import cn.org.bjca.anysign.android.api.core.domain.SignResult;
import cn.org.bjca.anysign.android.api.core.domain.SignatureType;
import cn.org.bjca.anysign.android.api.core.utils.CodecUtils;

/**印章签名回调接口*/
class SealSignListener implements OnSignatureResultListener {
	/**
	 * The signature index chosen when the listener was created; results are reported under it, not
	 * the index passed to callbacks.
	 */
	final int index;
	final SealSignActivity owner;
	public SealSignListener(SealSignActivity owner,int index) {
		this.owner = owner;
		this.index=index;

	}

	/**
	 * Clears the signing flag before forwarding the cancel.
	 */
	public void onCancel(int index, SignatureType type) {
		SealSignActivity.setSigning(owner, false);
		if(SealSignActivity.getListener(owner)!=null)
			SealSignActivity.getListener(owner).onCancel(index, SignatureType.SIGN_TYPE_SIGN_COMMENT);
	}

	public void onDismiss(int index, SignatureType type) {
		if(SealSignActivity.getListener(owner)!=null)
			SealSignActivity.getListener(owner).onDismiss(index, SignatureType.SIGN_TYPE_SIGN_COMMENT);
	}

	public void onSignResult(SignResult result) {
		SealSignObj temp = SealSignActivity.getSealSignObj(owner);
		if(temp==null)
		{
			return;
		}
		try {
			temp.signature=result.signature;
		} catch (Throwable e) {
			e.printStackTrace();
		}
		// The copy is made before renderSignature, so the listener gets the unrendered image as an
		// immutable bitmap.
		Bitmap bitmap=temp.signature.copy(Bitmap.Config.ARGB_8888, false);
		temp.renderSignature();

		String dataNew =CodecUtils.Base64Encoder.encode(temp.getSignatureData());
		// image hash entries are stored under index + 200
		temp.addDataObj(temp, index+200, dataNew, DataType.IMAGE_PNG, "hash/script");
		if(SealSignActivity.getListener(owner)!=null)
		{
			SealSignResult tempResult= new  SealSignResult();
			tempResult.signIndex=index;
			tempResult.signType=SignatureType. SIGN_TYPE_SIGN_COMMENT;
			tempResult.resultCode=0;
			tempResult.signature=bitmap;
			// Passes the identity transaction id and result fields from the incoming result
			// through unchanged.
			tempResult.transId =result.transId;
			tempResult.bjcaIdentityResult =result.bjcaIdentityResult;
			tempResult.bjcaIdentityResultMsg =result.bjcaIdentityResultMsg;
			tempResult.isMaxOCR =false;
			SealSignActivity.getListener(owner).onSignResult(tempResult);
		}
		// Drops the bitmap reference after the encoded data and the copy are stored.
		temp.signature=null;
		SealSignActivity.setSigning(owner, false);
	}
}
