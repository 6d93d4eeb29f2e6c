// Stand-in for the BJCA AnySign SDK's handwriting view: a pad that draws the strokes into a bitmap, with cancel and confirm.
package cn.org.bjca.anysign.android.api.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

public class CommentView {
    public interface Callback {
        void onConfirm(Bitmap handwriting);

        void onCancel();
    }

    private final Activity activity;
    private LinearLayout root;
    private Pad pad;
    private Callback callback;

    public CommentView(Activity activity, Signature obj) {
        this.activity = activity;
    }

    public void build() {
        root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        pad = new Pad(activity);
        root.addView(pad, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        LinearLayout buttons = new LinearLayout(activity);
        Button cancel = new Button(activity);
        cancel.setText("取消");
        cancel.setOnClickListener(v -> { if (callback != null) callback.onCancel(); });
        Button confirm = new Button(activity);
        confirm.setText("确定");
        // nothing written: nothing to confirm
        confirm.setOnClickListener(v -> { if (callback != null && !pad.path.isEmpty()) callback.onConfirm(pad.toBitmap()); });
        buttons.addView(cancel);
        buttons.addView(confirm);
        root.addView(buttons);
    }

    public View getView() {
        return root;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    static class Pad extends View {
        final Path path = new Path();
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        Pad(Context context) {
            super(context);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(6f);
        }

        @Override
        public boolean onTouchEvent(MotionEvent e) {
            if (e.getAction() == MotionEvent.ACTION_DOWN) path.moveTo(e.getX(), e.getY());
            else if (e.getAction() == MotionEvent.ACTION_MOVE) path.lineTo(e.getX(), e.getY());
            invalidate();
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawPath(path, paint);
        }

        Bitmap toBitmap() {
            Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.WHITE);
            canvas.drawPath(path, paint);
            return bitmap;
        }
    }
}
