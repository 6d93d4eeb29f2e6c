/*
 * Removes one entered item at the cursor. It keeps the span data list and the point record list
 * aligned with the text, and it lifts the recognition limit if the removed item is the one that
 * hit it.
 */
package cn.org.bjca.anysign.core;

import android.view.View;

final class DeleteClickListener implements View.OnClickListener {
    private BJCAAnySignAbsSingleInputApi api;

    public DeleteClickListener(BJCAAnySignAbsSingleInputApi api) {
        this.api = api;
    }

    @Override
    public final void onClick(View v) {
        if (BJCAAnySignAbsSingleInputApi.editTextOf(api).delete()) {
            // The cursor offset after deletion, divided by the four characters per item, is the
            // list index of the removed item. For example, offset 8 gives index 2. Both lists lose
            // that index, which keeps them parallel.
            int deletePosition_ = BJCAAnySignAbsSingleInputApi.editTextOf(api).getSelectionStartWithoutLineBreak();
            deletePosition_ = deletePosition_ / 4;
            BJCAAnySignAbsSingleInputApi.signaturePadOf(api).clearDrawing();
            BJCAAnySignAbsSingleInputApi.spanDataOf(api).remove(deletePosition_);
            BJCAAnySignAbsSingleInputApi.pointRecordsOf(api).remove(deletePosition_);
            if (BJCAAnySignAbsSingleInputApi.maxOcrIndexOf(api) == deletePosition_) {
                BJCAAnySignAbsSingleInputApi.isMaxOCR = false;  // 删掉的是达到识别上限的那一项，重新允许识别
                BJCAAnySignAbsSingleInputApi.setMaxOcrIndex(api, -1); // 重置该项的位置
            }
        }
    }


}
