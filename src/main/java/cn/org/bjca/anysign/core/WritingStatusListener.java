/*
 * Shows a prompt in the text view when the signature is cleared and empties it as soon as writing
 * starts, so the hint shows only while the pad is empty.
 */
package cn.org.bjca.anysign.core;

import android.widget.TextView;

import cn.org.bjca.anysign.Interface.OnWritingStatusListener;

final class WritingStatusListener implements OnWritingStatusListener {
    private BJCAAnySignAbsSingleInputApi api;
    private TextView textView;

    public WritingStatusListener(BJCAAnySignAbsSingleInputApi api, TextView textView) {
        this.api = api;
        this.textView = textView;
    }

    @Override
    public void onClear() {
        // The prompt contains a line break, so it is shown on two lines.
        textView.setText("请在此区域内\n满屏签名");
    }

    @Override
    public void onIsWriting() {
        textView.setText("");
    }
}
