/*
 * Runs on the UI thread and turns numbered messages into edits of the signature input. Message 6
 * packages the pad strokes and either accepts them directly (1), reports that there is no network
 * (2), or starts OcrRecognitionThread, which answers with 1 or 3. Message 1 converts the drawn
 * bitmap into an image span inserted at the cursor, keeping the span tags, span data and point
 * records in step. Messages 3, 4 and 5 clear the pad and/or show toasts.
 */
package cn.org.bjca.anysign.core;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.widget.Toast;

import cn.org.bjca.anysign.core.UI.BJCAAnySignTaggedImageSpan;

import java.util.ArrayList;
import java.util.List;

final class InputMessageHandler extends Handler {
    final BJCAAnySignAbsSingleInputApi api;

    public InputMessageHandler(BJCAAnySignAbsSingleInputApi api) {
        this.api = api;
    }



    @TargetApi(16)
    @Override
    public final void handleMessage(Message msg) {
        if (msg != null) {
            // Every case needs both the context and the pad, so a message that arrives after
            // either is gone is dropped.
            if (BJCAAnySignAbsSingleInputApi.contextOf(api) == null || BJCAAnySignAbsSingleInputApi.signaturePadOf(api) == null) {
                return;
            }
            StringBuilder stringBuilder;
            switch (msg.what) {
                case 1:
                    // The point record is added before the span data so that both lists grow
                    // together, one entry per item.
                    String pointsRecordString = BJCAAnySignAbsSingleInputApi.signaturePadOf(api).getPointsRecordString();
                    BJCAAnySignAbsSingleInputApi.pointRecordsOf(api).add(pointsRecordString);
                    // The message object is a list holding the rendered bitmap at index 0 and the
                    // span data at index 1.
                    List arrayList = (ArrayList) msg.obj;
                    BJCAAnySignTaggedImageSpan anySignTaggedImageSpan = new BJCAAnySignTaggedImageSpan(BJCAAnySignAbsSingleInputApi.contextOf(api).getApplicationContext(), (Bitmap) arrayList.get(0));
                    SpannableString spannableString = new SpannableString("face");
                    int selectionStartWithoutLineBreak = BJCAAnySignAbsSingleInputApi.editTextOf(api).getSelectionStartWithoutLineBreak();
                    int selectionStart = BJCAAnySignAbsSingleInputApi.editTextOf(api).getSelectionStart();
                    Editable editableText = BJCAAnySignAbsSingleInputApi.editTextOf(api).getEditableText();
                    // A cursor that is unset or at the end appends the item. Its tag, the cursor
                    // offset divided by 4, then equals the number of items already present.
                    if (selectionStart < 0 || selectionStart >= BJCAAnySignAbsSingleInputApi.editTextOf(api).length()) {
                        anySignTaggedImageSpan.tag = selectionStartWithoutLineBreak / 4;
                        // The span covers all four characters of "face". Flag 33 is
                        // Spanned.SPAN_EXCLUSIVE_EXCLUSIVE.
                        spannableString.setSpan(anySignTaggedImageSpan, 0, 4, 33);
                        BJCAAnySignAbsSingleInputApi.editTextOf(api).appendSpan(spannableString);
                        BJCAAnySignAbsSingleInputApi.spanDataOf(api).add(arrayList.get(1));
                    } else {
                        int tag = selectionStartWithoutLineBreak / 4;
                        anySignTaggedImageSpan.tag = tag;
                        // Inserting in the middle shifts every existing tag at or after the
                        // insertion slot, so tags keep matching list positions. For example,
                        // inserting at tag 1 among tags 0, 1 and 2 gives 0, 2 and 3, and the new
                        // span takes 1.
                        BJCAAnySignTaggedImageSpan[] ImageSpans = editableText.getSpans(0, editableText.length(), BJCAAnySignTaggedImageSpan.class);
                        for (int i = 0; i < ImageSpans.length; i++) {
                            if (ImageSpans[i].tag >= tag) {
                                ImageSpans[i].tag++;// label + 1
                            }
                        }
                        spannableString.setSpan(anySignTaggedImageSpan, 0, 4, 33);
                        BJCAAnySignAbsSingleInputApi.editTextOf(api).insert(selectionStartWithoutLineBreak, spannableString);
                        BJCAAnySignAbsSingleInputApi.spanDataOf(api).add(tag, arrayList.get(1));
                        // Only the insert path refreshes the input after the tags change.
                        api.refreshInput();
                    }
                    BJCAAnySignAbsSingleInputApi.signaturePadOf(api).clearDrawing();
                    break;
                case 2:
                    Editable editable = BJCAAnySignAbsSingleInputApi.editTextOf(api).getEditableText();
                    // Puts the span array in ascending tag order by swapping any later span whose
                    // tag is smaller than the current one.
                    BJCAAnySignTaggedImageSpan[] ImageSpans1 = editable.getSpans(0, editable.length(), BJCAAnySignTaggedImageSpan.class);
                    for (int i = 0; i < ImageSpans1.length; i++) {
                        for (int j = i; j < ImageSpans1.length; j++) {
                            if (ImageSpans1[j].tag < ImageSpans1[i].tag) {
                                BJCAAnySignTaggedImageSpan temp = ImageSpans1[j];
                                ImageSpans1[j] = ImageSpans1[i];
                                ImageSpans1[i] = temp;
                            }
                        }
                    }
                    // Sent by code 6 when there is no network: nothing can be recognised.
                    BJCAAnySignAbsSingleInputApi.signaturePadOf(api).clearDrawing();
                    Toast.makeText(BJCAAnySignAbsSingleInputApi.contextOf(api), "当前没有可用网络无法识别！", Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    BJCAAnySignAbsSingleInputApi.signaturePadOf(api).clearDrawing();//清除画板
                    Toast.makeText(BJCAAnySignAbsSingleInputApi.contextOf(api), "请在输入框内输入", Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    Toast.makeText(BJCAAnySignAbsSingleInputApi.contextOf(api), "您已输入完毕", Toast.LENGTH_SHORT).show();
                    BJCAAnySignAbsSingleInputApi.signaturePadOf(api).clearDrawing();
                    // Clears the text view once input is complete, in addition to the pad.
                    BJCAAnySignAbsSingleInputApi.textViewOf(api).setText("");
                    break;
                case 5:
                    Toast.makeText(BJCAAnySignAbsSingleInputApi.contextOf(api), "请您将确认信息输入完毕", Toast.LENGTH_SHORT).show();
                    break;
                case 6:
                    // The slot index for the next item is the cursor offset divided by 4. It is
                    // used below to pick the expected character.
                    int selectStart = BJCAAnySignAbsSingleInputApi.editTextOf(api).getSelectionStartWithoutLineBreak();
                    int selectStart_ = selectStart / 4;
                    stringBuilder = BJCAAnySignAbsSingleInputApi.signaturePadOf(api).getStrings();
                    // Appends a fixed "-1,0,-1,-1" terminator to the pad's stroke string before
                    // recognition.
                    stringBuilder.append("-1,0,");
                    stringBuilder.append("-1,");
                    stringBuilder.append("-1");
                    if (stringBuilder.length() < 10) {
                        api.messageHandler.sendEmptyMessage(3);
                        break;
                    }

                    // Recognition needs the network. The expected character at the slot index is
                    // sent along with the strokes. If that character formats to empty, no
                    // recognition runs and the strokes are accepted at once through message 1.
                    if (BJCAAnySignOCRObj.getSingleton().isNetworkAvailable(BJCAAnySignAbsSingleInputApi.contextOf(api))) {
                        String imageStr = BJCAAnySignAbsSingleInputApi.expectedTextOf(api).subSequence(selectStart_, selectStart_ + 1).toString();
                        if (BJCAAnySignGenUtil.format(imageStr).equals("")) {
                            api.messageHandler.sendEmptyMessage(1);
                        } else {
                            // Recognition runs on a separate thread, so the handler thread is not
                            // blocked while it waits for a result.
                            new OcrRecognitionThread(this, stringBuilder, imageStr).start();
                        }
                    } else {
                        api.messageHandler.sendEmptyMessage(2);
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    }

}
