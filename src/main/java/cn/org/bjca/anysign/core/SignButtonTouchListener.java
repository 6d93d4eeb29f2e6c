/*
 * Touch handler shared by the signing panel's buttons, which tells them apart by comparing the
 * touched view with each stored button. Confirm runs recognition while attempts remain and
 * otherwise confirms, reset clears and dismisses, and cancel cancels. The colour and width buttons
 * change the pen and swap button images so one button in each group shows as selected. All buttons
 * share one debounce time kept on the API object.
 */
package cn.org.bjca.anysign.core;

import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

final class SignButtonTouchListener implements View.OnTouchListener {

	private BJCAAnySignAbsSingleInputApi api;

	// 确认签名按钮
	private ImageView confirmButton;
	// 重输签名按钮
	private LinearLayout resetButton;
	// 取消签名按钮
	private LinearLayout cancelButton;
	// 红色画笔按钮
	private ImageView redPenButton;
	// 黑色画笔按钮
	private ImageView blackPenButton;
	// 细画笔按钮
	private ImageView thinPenButton;
	// 中画笔按钮
	private ImageView middlePenButton;
	// 粗画笔按钮
	private ImageView widePenButton;

	/**
	 * Each button is later matched with equals against the touched view, so passing one view for
	 * two roles makes the earlier branch win.
	 */
	public SignButtonTouchListener(BJCAAnySignAbsSingleInputApi api, ImageView confirmButton,
			LinearLayout resetButton, LinearLayout cancelButton, ImageView redPenButton,
			ImageView blackPenButton, ImageView thinPenButton,
			ImageView middlePenButton, ImageView widePenButton) {
		this.api = api;
		this.confirmButton = confirmButton;
		this.resetButton = resetButton;
		this.cancelButton = cancelButton;
		this.redPenButton = redPenButton;
		this.blackPenButton = blackPenButton;
		this.thinPenButton = thinPenButton;
		this.middlePenButton = middlePenButton;
		this.widePenButton = widePenButton;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		// 防止一秒内重复触摸
		long elapsed = System.currentTimeMillis() - BJCAAnySignAbsSingleInputApi.getLastTouchTime(api);
		// The time is shared by all buttons: a touch 400 ms after any accepted touch returns false
		// and does nothing. The time is stored before any branch runs, even branches that then
		// return false.
		if (elapsed < 1000) {
			return false;
		}
		BJCAAnySignAbsSingleInputApi.setLastTouchTime(api, System.currentTimeMillis());
		if (v.equals(confirmButton)) {
			// 触摸的是确认签名按钮
			if(BJCAAnySignAbsSingleInputApi.getSignatureView(api) == null) return false;
			// 判断手写区域是否已写
			if (!BJCAAnySignAbsSingleInputApi.getSignatureView(api).isDrawn) {
				// With no strokes the toast is shown and false returned, so confirming needs at
				// least one stroke.
				Toast toast = Toast.makeText(
						BJCAAnySignAbsSingleInputApi.getContext(api), "请输入签名信息",
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return false;
			} else {
				// 判断是否需要识别
				if (BJCAAnySignAbsSingleInputApi.getSignConfig(api).isdistinguish) {
					// 判断识别次数上限
					if ((BJCAAnySignAbsSingleInputApi.getSignConfig(api).ocrErrorTime <= 0)
							|| BJCAAnySignAbsSingleInputApi.getOcrCount(api) < BJCAAnySignAbsSingleInputApi.getSignConfig(api).ocrErrorTime) {
						// 触摸识别按钮回调
						api.touchDistinguish();
						// An ocrErrorTime of zero or less means no limit. With a limit of 3,
						// counts 0 to 2 run recognition, while count 3 sets isMaxOCR and falls
						// through to confirm.
						return true;
					} else {
						BJCAAnySignAbsSingleInputApi.isMaxOCR = true;
					}
				}
				// 触摸确认按钮回调
				api.confirm();
			}
		} else if (v.equals(resetButton)) {
			// 触摸的是重输签名按钮
			BJCAAnySignAbsSingleInputApi.getSignatureView(api).clearDrawing();
			// Reset clears strokes before calling dismiss and reports the touch as handled.
			api.dismiss();
			return true;
		} else if (v.equals(cancelButton)) {
			// 触摸的是取消签名按钮
			api.cancel();
			return true;
		} else if (v.equals(redPenButton)) {
			// 触摸的是红笔
			BJCAAnySignAbsSingleInputApi.getSignatureView(api).setPenColor(Color.RED);
			// The colour is written to the config as well as the view, and changing colour also
			// clears the current strokes.
			BJCAAnySignAbsSingleInputApi.getSignConfig(api).penColor = Color.RED;
			BJCAAnySignAbsSingleInputApi.getSignatureView(api).clearDrawing();
			redPenButton.setImageDrawable(BJCAAnySignAbsSingleInputApi.getImageResources(api).getWhiteRedSEL());
			blackPenButton.setImageDrawable(BJCAAnySignAbsSingleInputApi.getImageResources(api).getWhiteBlackBtn());
			return true;
		} else if (v.equals(blackPenButton)) {
			// 触摸的是黑笔
			BJCAAnySignAbsSingleInputApi.getSignatureView(api).setPenColor(Color.BLACK);
			BJCAAnySignAbsSingleInputApi.getSignConfig(api).penColor = Color.BLACK;
			BJCAAnySignAbsSingleInputApi.getSignatureView(api).clearDrawing();
			redPenButton.setImageDrawable(BJCAAnySignAbsSingleInputApi.getImageResources(api).getWhiteRedBtn());
			blackPenButton.setImageDrawable(BJCAAnySignAbsSingleInputApi.getImageResources(api).getWhiteBlackBtnSel());
			return true;
		} else if (v.equals(thinPenButton)) {
			// 触摸的是细画笔按钮
			BJCAAnySignAbsSingleInputApi.getSignatureView(api).setPenSize(3);
			// Sizes are 3, 8 and 15 for thin, middle and wide; size changes keep the strokes and
			// leave the config unchanged.
			thinPenButton.setImageDrawable(BJCAAnySignAbsSingleInputApi.getImageResources(api).getWhiteThinBtnSel());
			middlePenButton.setImageDrawable(BJCAAnySignAbsSingleInputApi.getImageResources(api).getWhiteMiddleBtn());
			widePenButton.setImageDrawable(BJCAAnySignAbsSingleInputApi.getImageResources(api).getWhiteWideBtn());
			return true;
		} else if (v.equals(middlePenButton)) {
			// 触摸的是中画笔按钮
			BJCAAnySignAbsSingleInputApi.getSignatureView(api).setPenSize(8);
			thinPenButton.setImageDrawable(BJCAAnySignAbsSingleInputApi.getImageResources(api).getWhiteThinBtn());
			middlePenButton.setImageDrawable(BJCAAnySignAbsSingleInputApi.getImageResources(api).getWhiteMiddleSEL());
			widePenButton.setImageDrawable(BJCAAnySignAbsSingleInputApi.getImageResources(api).getWhiteWideBtn());
			return true;
		} else if (v.equals(widePenButton)) {
			// 触摸的是粗画笔按钮
			BJCAAnySignAbsSingleInputApi.getSignatureView(api).setPenSize(15);
			thinPenButton.setImageDrawable(BJCAAnySignAbsSingleInputApi.getImageResources(api).getWhiteThinBtn());
			middlePenButton.setImageDrawable(BJCAAnySignAbsSingleInputApi.getImageResources(api).getWhiteMiddleBtn());
			widePenButton.setImageDrawable(BJCAAnySignAbsSingleInputApi.getImageResources(api).getWhiteWideBtnSel());
			return true;
		}
		// Reached by an unmatched view and by the confirm path after confirm runs, both returning
		// false.
		return false;
	}
}
