/*
 * Runs when handwriting input times out and turns the pending strokes into a handler message for
 * the API object. A count limit is checked first. If recognition is off, unavailable or out of
 * attempts, two scaled bitmaps are captured and sent. Otherwise a message without images is sent.
 * Nothing is sent when no stroke was drawn or when bitmap capture throws.
 */
package cn.org.bjca.anysign.core;

import android.graphics.Bitmap;
import android.os.Message;

import cn.org.bjca.anysign.Interface.OnInputTimeUpListener;

import java.util.ArrayList;

/**
 * 描述：手写超时自动提交监听
 */
final class InputTimeUpListener implements OnInputTimeUpListener {

	private BJCAAnySignAbsSingleInputApi api;

	public InputTimeUpListener(BJCAAnySignAbsSingleInputApi api) {
		this.api = api;
	}
	@Override
	public final void onInputTimeUp() {
		if (!BJCAAnySignAbsSingleInputApi.getSignatureView(api).isDrawn) {
			return;
		} else {
			// The drawn flag is cleared before any branch, so a second timeout with no new strokes
			// returns early, even if bitmap capture below fails.
			BJCAAnySignAbsSingleInputApi.getSignatureView(api).isDrawn = false;
			Message msg = null;
			// The cursor position and the length, both without line breaks, are divided by four.
			// For a maximum of 5, a length of 20 gives 5 and takes this branch.
			if (BJCAAnySignAbsSingleInputApi.getEditText(api).getSelectionStartWithoutLineBreak() / 4 >= BJCAAnySignAbsSingleInputApi.getMaxInputCount(api)
					|| BJCAAnySignAbsSingleInputApi.getEditText(api).getEditableWithoutLineBreak().length() / 4 >= BJCAAnySignAbsSingleInputApi.getMaxInputCount(api)) {
				msg = BJCAAnySignAbsSingleInputApi.getHandler(api).obtainMessage();
				msg.what = 4;
			} else if (!BJCAAnySignAbsSingleInputApi.getSignConfig(api).isdistinguish
					|| !BJCAAnySignOCRObj
							.getSingleton().PHONE_DIS
					|| ((BJCAAnySignAbsSingleInputApi.getSignConfig(api).ocrErrorTime > 0) && BJCAAnySignAbsSingleInputApi
							.getOcrCount(api) >= BJCAAnySignAbsSingleInputApi
							.getSignConfig(api).ocrErrorTime)) {
				// Reaching the attempt limit lands here only while recognition is enabled and
				// available. The first time, the cursor position over four is stored as the
				// maximum position, and the shared isMaxOCR flag is set.
				if (BJCAAnySignAbsSingleInputApi.getSignConfig(api).isdistinguish
						&& BJCAAnySignOCRObj
								.getSingleton().PHONE_DIS
						&& BJCAAnySignAbsSingleInputApi.getOcrCount(api) >= BJCAAnySignAbsSingleInputApi
								.getSignConfig(api).ocrErrorTime) {
					int len = -1;
					if ((len = BJCAAnySignAbsSingleInputApi.getMaxOcrPosition(api)) == -1) {
						len = BJCAAnySignAbsSingleInputApi.getEditText(api).getSelectionStartWithoutLineBreak() / 4;
						BJCAAnySignAbsSingleInputApi.setMaxOcrPosition(api, len);
					}
					BJCAAnySignAbsSingleInputApi.isMaxOCR = true;
				}
				Bitmap bitmap;
				try {
					bitmap = BJCAAnySignAbsSingleInputApi.getSignatureView(api).getFixedBitmap();
				} catch (Throwable e) {
					// A failed capture sends no message, and the drawn flag stays cleared.
					return;
				}

				// 重置签名板
				BJCAAnySignAbsSingleInputApi.getSignatureView(api).resetCorners();

				// 保存原图
				Bitmap bitmapSave = api.createSignatureBitmap(bitmap.getWidth(),
						bitmap.getHeight(),
						BJCAAnySignAbsSingleInputApi.getImageWidth(),
						BJCAAnySignAbsSingleInputApi.getImageHeight());

				// 获取识别用图
				Bitmap bitmapOCR = api.createSignatureBitmap(bitmap.getWidth(),
						bitmap.getHeight(),
						BJCAAnySignAbsSingleInputApi.getSignConfig(api).single_width,
						BJCAAnySignAbsSingleInputApi.getSignConfig(api).single_height);

				ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
				bitmaps.add(bitmapSave);
				bitmaps.add(bitmapOCR);

				msg = BJCAAnySignAbsSingleInputApi.getHandler(api).obtainMessage();
				msg.what = 1;
				msg.obj = bitmaps;
			} else {
				msg = BJCAAnySignAbsSingleInputApi.getHandler(api).obtainMessage();
				msg.what = 6;
			}
			BJCAAnySignAbsSingleInputApi.getHandler(api).sendMessage(msg);
		}
	}
}
