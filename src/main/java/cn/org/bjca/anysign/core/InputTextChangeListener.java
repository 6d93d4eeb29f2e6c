/*
 * Forwards each callback from the custom text-change interface to the API object's
 * handleTextChange and adds no logic of its own.
 */
package cn.org.bjca.anysign.core;

import cn.org.bjca.anysign.core.UI.Interface.MyTextChangeListener;

/**
 * 手写输入提示文字变化事件
 */
final class InputTextChangeListener implements MyTextChangeListener {

	private BJCAAnySignAbsSingleInputApi api;

	public InputTextChangeListener(BJCAAnySignAbsSingleInputApi api) {
		this.api = api;
	}

	@Override
	public final void onMyTextChange() {
		api.handleTextChange();
	}

}
