/*
 * Handles the result of the comment step in seal signing for a SealSignActivity. It forwards
 * cancel and dismiss to the activity's listener as comment events. On a result it renders the
 * comment, stores it as a Base64 PNG data object on the seal sign object, and reports a
 * SealSignResult. Each path that completes sets the activity's signing flag back to false.
 */
package cn.org.bjca.anysign.android.api.core;

import android.graphics.Bitmap;

import cn.org.bjca.anysign.android.api.Interface.OnSignatureResultListener;
import cn.org.bjca.anysign.android.api.core.domain.DataType;
import cn.org.bjca.anysign.android.api.core.domain.SealSignResult;
import cn.org.bjca.anysign.android.api.core.domain.SignResult;
import cn.org.bjca.anysign.android.api.core.domain.SignatureType;
import cn.org.bjca.anysign.android.api.core.utils.CodecUtils;

/**印章批注接口*/
class SealCommentListener implements OnSignatureResultListener {
	final SealSignActivity owner;
	public SealCommentListener(SealSignActivity owner) {
		this.owner = owner;

	}

	/**
	 * The incoming type is ignored; SIGN_TYPE_COMMENT is always forwarded.
	 */
	public void onCancel(int index, SignatureType type) {
		if(SealSignActivity.getListener(owner)!=null)
			SealSignActivity.getListener(owner).onCancel(index, SignatureType.SIGN_TYPE_COMMENT);
		SealSignActivity.setSigning(owner, false);
	}

	public void onDismiss(int index, SignatureType type) {
		if(SealSignActivity.getListener(owner)!=null)
			SealSignActivity.getListener(owner).onDismiss(index, SignatureType.SIGN_TYPE_COMMENT);
		SealSignActivity.setSigning(owner, false);
	}

	/**
	 * With no current comment object the method returns at once and leaves the signing flag
	 * unchanged.
	 */
	public void onSignResult(SignResult result) {
		SealCommentObj temp = SealSignActivity.getSealCommentObj(owner);
		if(temp==null)
		{
			return;
		}
		try {
			temp.signature=result.signature;
		} catch (Throwable e) {
			e.printStackTrace();
		}
		// The copy is taken before renderComment, so the listener gets the bitmap as drawn by the
		// user. The copy is immutable (false).
		Bitmap bitmap=temp.signature.copy(Bitmap.Config.ARGB_8888, false);
		temp.renderComment();

		String dataNew =CodecUtils.Base64Encoder.encode(temp.getCommentData());

		SealSignObj sealSignObj = SealSignActivity.getSealSignObj(owner);
		// comment entries are stored under commentIndex + 300
		sealSignObj.addDataObj(sealSignObj, SealSignActivity.getSealCommentObj(owner).commentIndex+300, dataNew, DataType.IMAGE_PNG, "hash/remark");
		if(SealSignActivity.getListener(owner)!=null)
		{
			SealSignResult tempResult= new  SealSignResult();
			tempResult.signIndex=SealSignActivity.getSealCommentObj(owner).signIndex;
			tempResult.commentIndex=SealSignActivity.getSealCommentObj(owner).commentIndex;

			tempResult.signType=SignatureType. SIGN_TYPE_COMMENT;

			tempResult.signature=bitmap;
			tempResult.resultCode=0;
			tempResult.isMaxOCR=false;
			SealSignActivity.getListener(owner).onSignResult(tempResult);
		}
		// Runs whether or not a listener is set, so a new signing step can start.
		SealSignActivity.setSigning(owner, false);
	}
}
