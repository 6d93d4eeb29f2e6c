/*
 * Finishes a signature drawn on the double-view screen of a SignatureActivity. onConfirm merges
 * the scaled pieces into one bitmap and encodes the stroke points. It sizes and renders the
 * activity's SignatureObj, finds the matching identity check in AnySignMemcache, and writes the
 * encoded track info. It then reports a SIGN_TYPE_SIGN result to the activity's listener. Cancel
 * is reported with the same 200 offset taken off the index.
 */
package cn.org.bjca.anysign.android.api.core;

import android.graphics.Bitmap;

import cn.org.bjca.anysign.android.api.core.domain.BJCAIdentityType;
import cn.org.bjca.anysign.android.api.core.domain.SignatureType;
import cn.org.bjca.anysign.android.api.core.utils.identity.IdentityObj;
import cn.org.bjca.anysign.core.UI.Interface.BJCAAnySignDoubleViewListener;
import cn.org.bjca.anysign.core.domain.ScaleBitmapAndPoints;
import cn.org.bjca.anysign.core.utils.BJCAAnysignUtils;

import java.util.ArrayList;

/*
 * 双屏计算图像监听器
 **/
class SignatureDoubleViewListener implements BJCAAnySignDoubleViewListener {

	final SignatureActivity activity;

	public SignatureDoubleViewListener(SignatureActivity activity) {
		this.activity = activity;
	}

	/**
	 * Deleting needs no handling here.
	 */
	@Override
	public void onDelete() {

	}



	@Override
	public void onConfirm(ArrayList<ScaleBitmapAndPoints> datas) {


		BJCAAnysignUtils bjcaAnysignUtils = new BJCAAnysignUtils(activity);
		// The bitmap is built at the SignatureObj's single_width and single_height, with its
		// lineMax and penColor.
		Bitmap fbitmap= bjcaAnysignUtils.finalBitmap(datas, (int) SignatureActivity.getSignatureObj(activity).single_width, (int) SignatureActivity.getSignatureObj(activity).single_height, SignatureActivity.getSignatureObj(activity).lineMax, SignatureActivity.getSignatureObj(activity).penColor);


		// getFinalPoints is read here and again later for the point count, so both use the points
		// of this finalBitmap call.
		String  Points=bjcaAnysignUtils.changeCCryptoPoints(bjcaAnysignUtils.getFinalPoints());
		// Stores a mutable copy on the SignatureObj; the original fbitmap is what goes to the
		// listener.
		SignatureActivity.getSignatureObj(activity).signature=fbitmap.copy(Bitmap.Config.ARGB_8888, true);

		// The image size on both the rule and ImageSize must be set before renderImage.
		SignatureActivity.getSignatureObj(activity).SignRule.applyImageSize(SignatureActivity.getConfigManager(activity), fbitmap.getWidth(), fbitmap.getHeight());
		SignatureActivity.getSignatureObj(activity).ImageSize.setSize(SignatureActivity.getConfigManager(activity), fbitmap.getWidth(), fbitmap.getHeight() );
		SignatureActivity.getSignatureObj(activity).renderImage();

		// signature image cids start at 200
		int pureCid=SignatureActivity.getMassIndex(activity);
		// For example, massIndex 203 becomes pureCid 3. A value below 200 is used as it is.
		if(pureCid>=200)
		{
			pureCid-=200;
		}

		String detail=null;
		String transId="";
		String bjcaIdentityResult="";
		String bjcaIdentityResultMsg="";

		ArrayList<IdentityObj> identityObjs = SignatureActivity.getMemcache().getIdenfityObjs();

		// Every identity entry is scanned with no break, so the last one matching pureCid sets the
		// values. With no match, detail stays null and the ids stay empty.
		for(IdentityObj identityObj : identityObjs)
		{
			if(identityObj.signIndex==pureCid)
			{
				BJCAIdentityType bjcaIdentityType = identityObj.identityType;
				if(bjcaIdentityType==BJCAIdentityType.BJCAID2F)
				{
					detail="bjca-online";
				}
				else if(bjcaIdentityType==BJCAIdentityType.CustomizeIdentity)
				{
					detail="custom";
				}
				else if(bjcaIdentityType==BJCAIdentityType.NoIdentity)
				{
					detail=null;
				}
				transId=identityObj.transId;
				bjcaIdentityResult=identityObj.identityResult;
				bjcaIdentityResultMsg=identityObj.identityResultMsg;
			}

		}
		// The screen size is scaled by doubleViewScale, so a 1080-pixel width at scale 0.5 is
		// passed as 540.
		SignatureActivity.getSignatureObj(activity).Points= GenUtil.setEncodedTrackInfo(
				activity,
				SignatureActivity.getSignatureObj(activity).Signer,
				SignatureActivity.getSignatureObj(activity).Points,
				SignatureActivity.getSignatureObj(activity).penColor,
				Points,
				bjcaAnysignUtils.getFinalPoints().size(),
				(int)(SignatureActivity.getConfigManager(activity).getScreenWidthPixals() * SignatureActivity.getSignatureObj(activity).doubleViewScale),
				(int)(SignatureActivity.getConfigManager(activity).getScreenHeightPixals() * SignatureActivity.getSignatureObj(  activity).doubleViewScale),
				detail,
				transId);


		if(SignatureActivity.getListener(activity)!=null)
		{
			SignatureActivity.getSignResult(activity).signType=SignatureType.SIGN_TYPE_SIGN;
			// Here 200 is always subtracted, even when massIndex is below 200, unlike pureCid
			// above.
			SignatureActivity.getSignResult(activity).signIndex=SignatureActivity.getMassIndex(activity)-200;

			SignatureActivity.getSignResult(activity).signature=fbitmap;
			SignatureActivity.getSignResult(activity).resultCode=0;

			SignatureActivity.getSignResult(activity).transId =transId;
			SignatureActivity.getSignResult(activity).bjcaIdentityResult =bjcaIdentityResult;
			SignatureActivity.getSignResult(activity).bjcaIdentityResultMsg =bjcaIdentityResultMsg;
			SignatureActivity.getListener(activity).onSignResult(SignatureActivity.getSignResult(activity));
		}
	}

	@Override
	public void onCancel() {
		if(SignatureActivity.getListener(activity)!=null)
			SignatureActivity.getListener(activity).onCancel(SignatureActivity.getMassIndex(activity)-200, SignatureType.SIGN_TYPE_SIGN);
	}





}
