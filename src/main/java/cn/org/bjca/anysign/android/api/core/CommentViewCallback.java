package cn.org.bjca.anysign.android.api.core;

import android.graphics.Bitmap;

import cn.org.bjca.anysign.android.api.core.domain.SignatureType;

/**
 * CommentActivity's answer to its comment view: the handwriting goes onto the comment object and
 * to the listener (signIndex drops the 300 offset), or the cancel does; either way the screen closes.
 */
class CommentViewCallback implements CommentView.Callback {
	final CommentActivity activity;

	CommentViewCallback(CommentActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onConfirm(Bitmap handwriting) {
		CommentActivity.getCommentObj(activity).signature = handwriting;
		if (CommentActivity.getListener(activity) != null) {
			CommentActivity.getSignResult(activity).signIndex = CommentActivity.getMassIndex(activity) - 300;
			CommentActivity.getSignResult(activity).signType = SignatureType.SIGN_TYPE_COMMENT;
			CommentActivity.getSignResult(activity).resultCode = 0;
			CommentActivity.getSignResult(activity).signature = handwriting;
			CommentActivity.getListener(activity).onSignResult(CommentActivity.getSignResult(activity));
		}
		activity.finish();
	}

	@Override
	public void onCancel() {
		if (CommentActivity.getListener(activity) != null)
			CommentActivity.getListener(activity).onCancel(CommentActivity.getMassIndex(activity) - 300, SignatureType.SIGN_TYPE_COMMENT);
		activity.finish();
	}
}
