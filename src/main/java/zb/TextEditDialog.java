/*
 * Full-screen dialog for entering a text item with a colour and an optional filled background.
 * onCreate finds the views and registers this class as their click, checked-change and touch
 * listener. onStart then either restores pendingData or resets the fields, and refreshColors
 * applies checkColor whenever the swatch or the background toggle changes. Tapping done with
 * non-empty text hands a new TextEditData to the callback.
 */
package zb;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bumptech.glide.g_2;
import com.vachel.editor.R;
import com.vachel.editor.ui.widget.ColorGroup;

import sb.ThemeManager;

import ub.TextEditData;

public final class TextEditDialog extends Dialog implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener, View.OnTouchListener {

    public ColorGroup colorGroup;
    public EditText editText;
    /**
     * Colour currently picked. With the background enabled it fills the input background instead
     * of tinting the text.
     */
    public int checkColor;
    public View bgButton;
    /**
     * Set before showing to edit existing text. onStart reads it once and clears it, so the next
     * show starts empty.
     */
    public TextEditData pendingData;
    public final TextEditListener callback;

    public TextEditDialog(Context context, TextEditListener callback) {
        super(context, R.style.TextEditDialog);
        this.setContentView(R.layout.edit_text_dialog);
        this.callback = callback;
        Window window = getWindow();
        // getWindow can return null, hence the check before stretching the window in both
        // directions.
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    public void refreshColors(boolean enableBg) {
        // Relies on onCreate having set a GradientDrawable as the input background; a call before
        // onCreate finds editText null.
        GradientDrawable drawable = (GradientDrawable) editText.getBackground();
        if (enableBg) {
            // Only pure white counts as light: white with the background on gives black text on a
            // white fill, and any other colour gives white text on that colour.
            boolean lightColor = checkColor == Color.WHITE;
            editText.setTextColor(lightColor ? Color.BLACK : Color.WHITE);
            drawable.setColor(checkColor);
        } else {
            editText.setTextColor(checkColor);
            drawable.setColor(Color.TRANSPARENT);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The colour is read from ColorGroup, not from checkedId, and the current background
        // toggle decides how it is shown.
        checkColor = colorGroup.getCheckColor();
        refreshColors(bgButton.isSelected());
    }

    @Override
    public void onClick(View v) {
        //完成
        int viewId = v.getId();
        if (viewId == R.id.tv_done) {
            String text = editText.getText().toString();
            // Empty input skips the callback but still closes the dialog, just as cancel does.
            if (!TextUtils.isEmpty(text)) {
                if (callback != null) {
                    int checkColor = this.checkColor;
                    boolean enableBg = bgButton.isSelected();
                    TextEditData data = new TextEditData();
                    data.text = text;
                    data.color = checkColor;
                    data.enableBg = enableBg;

                    callback.onTextEdited(data);
                }
            }
            dismiss();
        } else if (viewId == R.id.tv_cancel) {//取消退出
            dismiss();
        } else if (viewId == R.id.enable_bg_btn) {
            // The button's own selected state is the background flag that done and refreshColors
            // read.
            boolean enableBg = !v.isSelected();
            v.setSelected(enableBg);
            refreshColors(enableBg);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        colorGroup = findViewById(R.id.cg_colors);
        colorGroup.setOnCheckedChangeListener(this);

        editText = findViewById(R.id.et_text);
        bgButton = findViewById(R.id.enable_bg_btn);
        editText.requestFocus();


        findViewById(R.id.tv_cancel).setOnClickListener(this);
        TextView doneTextView = findViewById(R.id.tv_done);
        doneTextView.setOnClickListener(this);

        GradientDrawable doneBgDrawable = new GradientDrawable();
        ThemeManager.getInstance();
        // The done button gets an accent-colour fill with rounded corners, built in code.
        doneBgDrawable.setColor(getContext().getResources().getColor(R.color.image_color_accent));
        doneBgDrawable.setCornerRadius(g_2.b(getContext(), 4.0F));
        doneTextView.setBackground(doneBgDrawable);

        //背景
        bgButton.setOnClickListener(this);

        GradientDrawable inputBgDrawable = new GradientDrawable();
        inputBgDrawable.setColor(Color.TRANSPARENT);
        inputBgDrawable.setCornerRadius(g_2.b(getContext(), 10.0F));
        editText.setBackground(inputBgDrawable);

        // Touching the root view brings the keyboard back through onTouch.
        findViewById(R.id.root_dialog).setOnTouchListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();

        TextEditData preData = pendingData;
        if (preData != null) {
            editText.setText(preData.text);
            checkColor = preData.color;
            if (!TextUtils.isEmpty(preData.text)) {//设置光标位置到最后
                editText.setSelection(editText.length());
            }
            bgButton.setSelected(pendingData.enableBg);
            refreshColors(pendingData.enableBg);
            pendingData = null;
        } else {
            // With nothing pending, text from an earlier show is cleared and the colour comes from
            // the swatch currently checked.
            editText.setText("");
            checkColor = colorGroup.getCheckColor();
            bgButton.setSelected(false);
            refreshColors(false);


            // The keyboard is requested only for a fresh entry, not when pending text is restored.
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                editText.requestFocus();
                imm.showSoftInput(editText, 0);
            }
        }

        // The swatch for checkColor gets checked, even when the background makes the text
        // colour black or white.
        colorGroup.setCheckColor(checkColor);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            editText.requestFocus();
            imm.showSoftInput(editText, 0);
        }
        // Returning false leaves the touch unconsumed, so normal dispatch continues.
        return false;
    }
}
