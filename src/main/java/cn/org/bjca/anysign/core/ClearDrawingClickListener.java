/*
 * Click listener that clears every stroke from the signature view owned by the given API object
 * whenever its view is clicked.
 */
package cn.org.bjca.anysign.core;

import android.view.View;

/**
 * 按钮被点击事件，清除手写内容
 */
final class ClearDrawingClickListener implements View.OnClickListener {

	private BJCAAnySignAbsSingleInputApi api;

	public ClearDrawingClickListener(BJCAAnySignAbsSingleInputApi api) {
		this.api = api;
	}

	@Override
	public final void onClick(View v) {
		BJCAAnySignAbsSingleInputApi.getSignatureView(api).clearDrawing();
	}

}
