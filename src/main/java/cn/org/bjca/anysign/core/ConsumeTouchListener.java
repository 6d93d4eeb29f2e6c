/*
 * Touch listener that returns true for every event, so touches on its view are consumed and not
 * passed on to parents.
 */
package cn.org.bjca.anysign.core;

import android.view.MotionEvent;
import android.view.View;

/**
 * 描述：截断父view的触摸事件
 */
 final class ConsumeTouchListener implements View.OnTouchListener {

	private BJCAAnySignAbsSingleInputApi api;

	public ConsumeTouchListener(BJCAAnySignAbsSingleInputApi api) {
		this.api = api;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		return true;
	}

}
