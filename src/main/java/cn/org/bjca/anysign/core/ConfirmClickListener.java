/*
 * Validates the typed signature text before confirming. Empty text, or a disabled confirm state,
 * shows a toast. Too few entered items sends message 5 to the confirm handler. Otherwise it marks
 * the dialog as confirmed and calls confirm.
 */
package cn.org.bjca.anysign.core;

import android.os.Message;
import android.view.View;
import android.widget.Toast;

final class ConfirmClickListener implements View.OnClickListener {
    private BJCAAnySignAbsSingleInputApi api;

    public ConfirmClickListener(BJCAAnySignAbsSingleInputApi api) {
        this.api = api;
    }

    @Override
    public final void onClick(View v) {
        // Each entered item fills four characters of the text (the "face" placeholder that
        // InputMessageHandler inserts), so length / 4 counts items. For example, 12 characters are
        // 3 items, and with a minimum of 4 this sends message 5.
        if (BJCAAnySignAbsSingleInputApi.editTextOf(api).length() == 0 || BJCAAnySignAbsSingleInputApi.confirmDisabledOf(api)) {
            Toast.makeText(BJCAAnySignAbsSingleInputApi.contextOf(api), "请输入签名信息", Toast.LENGTH_SHORT).show();
        } else if (BJCAAnySignAbsSingleInputApi.editTextOf(api).getEditableText().length() / 4 < BJCAAnySignAbsSingleInputApi.minInputCountOf(api)) {
            Message confirmMsg = BJCAAnySignAbsSingleInputApi.confirmHandlerOf(api).obtainMessage();
            confirmMsg.what = 5;
            BJCAAnySignAbsSingleInputApi.confirmHandlerOf(api).sendMessage(confirmMsg);
        } else {
            BJCAAnySignAbsSingleInputApi.setConfirmClicked(api, true);// 点了确定
            api.isConfirmed = true;
            api.confirm();
        }
    }
}
