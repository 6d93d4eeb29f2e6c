/*
 * One-shot layout listener that makes an ImageView square, with each side equal to a TextView's
 * laid-out height, and then unregisters itself.
 */
package cn.org.bjca.anysign.core;

import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

final class SquareLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private BJCAAnySignAbsSingleInputApi api;
    private TextView textView;
    private ImageView imageView;

    public SquareLayoutListener(BJCAAnySignAbsSingleInputApi api, TextView textView,
                                ImageView imageView) {
        this.api = api;
        this.textView = textView;
        this.imageView = imageView;
    }

    @Override
    public void onGlobalLayout() {
        // 获取文本控件的高度
        int height = textView.getHeight();
        // 修改ImageView的宽高
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        // A text view laid out 120 px tall gives the image 120 by 120 px.
        layoutParams.width = height;
        layoutParams.height = height;
        imageView.setLayoutParams(layoutParams);
        // Removing the listener after the first pass stops it from resizing again on every later
        // layout. It is removed from the text view's observer, so it must have been added there.
        textView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }
}
