/*
 * Runs a handwritten-signature screen built entirely in code and reports its outcome through the
 * static callback. onCreate reads a launch mode from the intent extras. Mode 1 checks camera
 * permission and starts CaptureSignActivity, mode 2 loads a stored encoded image from a file and
 * deletes that file, and mode 4 keeps a content string. In every mode buildSignUi then lays out a
 * drawing area above a toolbar with pen color, pen size, clear and confirm controls. The toolbar
 * and touch listeners reach the private handlers through the static dispatch methods, and those
 * handlers share state in penLevel, penColorToggled and signImage. Each finishing path builds a
 * SealResult, hands it to callback and finishes the activity.
 */
package cn.org.bjca.signet.component.seal.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.org.bjca.anysign.component.signatureview.AnySignSignatureView;
import cn.org.bjca.signet.component.seal.bean.SealResult;
import cn.org.bjca.signet.component.seal.callback.SignetResultCallback;
import cn.org.bjca.signet.component.seal.consts.SetSignImgConst;
import cn.org.bjca.signet.component.seal.utils.DensityUtils;
import cn.org.bjca.signet.component.seal.utils.SealFileUtils;
import cn.org.bjca.signet.component.seal.utils.SignatureImageUtils;

import com.google.android.gms.internal.mlkit_vision_face_bundled.ac_2;

import camera.LayoutReadyRunnable;
import permission.PermissionRequester;

import java.io.IOException;
import java.io.InputStream;

public class SignetSealApiActivity extends Activity implements SetSignImgConst {
    /**
     * Shared by every instance and read only when a result is delivered. The caller must assign it
     * before this activity reports anything, or each return path fails on a null reference.
     */
    public static SignetResultCallback  callback;
    /**
     * Pen size level: 1 is thin, 2 is medium and any other value is thick, as applyPenSize maps
     * them. It starts at 2 to match the initial pen size of 16 and the medium icon that
     * buildSignUi shows as selected.
     */
    private int       penLevel                = 2;
    /**
     * Encoded signature image. It is non-empty when mode 2 preloaded one or after a confirm has
     * encoded the drawing. Clearing the screen or touching the overlay sets it to null, which
     * makes confirm fall back to the drawn strokes.
     */
    private String                               signImage;

    /**
     * Filled only in mode 4, from the intent extras.
     */
    private String                               distinguishContent;
    /**
     * False means a black pen and true means red. It starts false to match the black pen color and
     * the selected black icon that buildSignUi sets.
     */
    private boolean                              penColorToggled         = false;

    // Entry points used by the click, touch and layout listeners of this screen.
    public static void dispatchSelectMediumPen(SignetSealApiActivity activity, ImageView thinImage,
            Drawable thinDrawable, ImageView mediumImage, Drawable mediumSelDrawable, ImageView thickImage,
            Drawable thickDrawable, AnySignSignatureView signView, View v) {
        activity.selectMediumPen(thinImage, thinDrawable, mediumImage, mediumSelDrawable, thickImage,
                thickDrawable, signView, v);
    }

    public static void dispatchClearDrawing(SignetSealApiActivity activity, AnySignSignatureView signView,
            RelativeLayout drawLayout, ImageView clearImageView, TextView centerText, View v) {
        activity.clearDrawing(signView, drawLayout, clearImageView, centerText, v);
    }

    public static void dispatchShowDrawing(SignetSealApiActivity activity, AnySignSignatureView signView,
            RelativeLayout drawLayout, TextView centerText, ImageView imageView, LinearLayout l1) {
        activity.showDrawing(signView, drawLayout, centerText, imageView, l1);
    }

    public static void dispatchCancel(SignetSealApiActivity activity, View v) {
        activity.onCancelTapped(v);
    }

    public static void dispatchSelectThickPen(SignetSealApiActivity activity, ImageView thinImage,
            Drawable thinDrawable, ImageView mediumImage, Drawable mediumDrawable, ImageView thickImage,
            Drawable thickSelDrawable, AnySignSignatureView signView, View v) {
        activity.selectThickPen(thinImage, thinDrawable, mediumImage, mediumDrawable, thickImage,
                thickSelDrawable, signView, v);
    }

    /**
     * Needs no activity instance, because hideHint touches only the view passed in.
     */
    public static boolean dispatchHideHint(TextView centerText, View v, MotionEvent event) {
        return hideHint(centerText, v, event);
    }

    public static void dispatchSelectThinPen(SignetSealApiActivity activity, ImageView thinImage,
            Drawable thinSelDrawable, ImageView mediumImage, Drawable mediumDrawable, ImageView thickImage,
            Drawable thickDrawable, AnySignSignatureView signView, View v) {
        activity.selectThinPen(thinImage, thinSelDrawable, mediumImage, mediumDrawable, thickImage,
                thickDrawable, signView, v);
    }

    public static void dispatchConfirmDrawing(SignetSealApiActivity activity, AnySignSignatureView signView,
            View v) {
        activity.confirmDrawing(signView, v);
    }

    public static void dispatchSetRedPen(SignetSealApiActivity activity, ImageView redImage,
            Drawable redSelDrawable, ImageView blackImage, Drawable blackDrawable,
            AnySignSignatureView signView, View v) {
        activity.setRedPen(redImage, redSelDrawable, blackImage, blackDrawable, signView, v);
    }

    public static void dispatchSetBlackPen(SignetSealApiActivity activity, ImageView redImage,
            Drawable redDrawable, ImageView blackImage, Drawable blackSelDrawable,
            AnySignSignatureView signView, View v) {
        activity.setBlackPen(redImage, redDrawable, blackImage, blackSelDrawable, signView, v);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This is the same request code 256 that checkCameraPermission passes to
        // PermissionRequester. When a result arrives here with it, the camera permission is
        // checked again before capture starts or the failure is reported.
        if (requestCode == 256) {
            if (ac_2.a(SignetSealApiActivity.this,
                    "android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED) {
                startCaptureSign();
            } else {
                returnNoCameraPermission("no camera permission");
            }
        }
        // 17 is the request code that startCaptureSign uses for CaptureSignActivity. Its result
        // codes choose the outcome: 18 is success with the image extra, 19 is cancel and 20 is no
        // camera permission.
        if (requestCode == 17) {
            switch (resultCode) {
                case 18:
                    returnSuccess(data.getStringExtra("BUNDLE_KEY_SIGN_IMAGE"));
                    return;
                case 19:
                    returnCancelled();
                    return;
                case 20:
                    returnNoCameraPermission("no camera permission");
                    return;
                // Any other result code is reported as an error only when an intent came back.
                // With null data nothing is reported and this screen stays open.
                default:
                    if (data != null) {
                        returnError(data.getStringExtra("BUNDLE_KEY_EXCEPTION_MSG"));
                        return;
                    }
                    break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        // The launch mode comes straight from getExtras, so the activity must be started with
        // extras that carry this key.
        switch (bundle.getInt("BUNDLE_REQ_CODE")) {
            case 1:
                // In mode 1 buildSignUi below still runs, so this screen is built underneath the
                // capture activity and is still there when its result returns.
                checkCameraPermission();
                break;
            case 2:
                // Mode 2 puts the stored image into signImage, which showDrawing overlays and
                // confirmDrawing returns without requiring new strokes. The file is deleted right
                // after it is read.
                String url = SignetSealApiActivity.this.getExternalFilesDir(null)
                        + "/seal/seal_picture.txt";
                signImage = SealFileUtils.readText(url);
                SealFileUtils.deleteFile(url);
                break;
            case 4:
                distinguishContent = bundle.getString("BUNDLE_DISTINGUISH_CONTENET");
                break;
            default:
                break;
        }
        // Runs for every mode. An unknown code leaves signImage empty and gives a blank drawing
        // screen.
        buildSignUi();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Pressing the back key reports a cancel and finishes before the default key handling
        // runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            returnCancelled();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 256) {
            // An empty grantResults array, which the platform can deliver when the request is
            // interrupted, counts as denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startCaptureSign();
            } else {
                returnNoCameraPermission("no camera permission");
            }
        }
    }

    /**
     * Opens the asset, decodes it and closes the stream. An IOException from opening propagates,
     * so buildSignUi can abort and report it.
     */
    private Drawable loadDrawable(String fileName) throws IOException {
        InputStream in = getAssets().open(fileName);
        Drawable drawable = Drawable.createFromStream(in, null);
        in.close();
        return drawable;
    }

    /**
     * Builds the clear-button drawable, which swaps images with the pressed state. The first entry
     * matches any state that is not pressed, and the second matches pressed.
     */
    private Drawable createStateDrawable() throws IOException {
        InputStream clearIn = getAssets().open("SealImg/image/bjca_seal_clear.png");
        InputStream clearPressIn = getAssets().open("SealImg/image/bjca_seal_clear_press.png");
        Drawable clearDrawable = Drawable.createFromStream(clearIn, null);
        Drawable clearPressDrawable = Drawable.createFromStream(clearPressIn, null);
        StateListDrawable clearStateDrawable = new StateListDrawable();
        clearStateDrawable.addState(new int[] { -android.R.attr.state_pressed }, clearDrawable);
        clearStateDrawable.addState(new int[] { android.R.attr.state_pressed }, clearPressDrawable);
        clearIn.close();
        clearPressIn.close();
        return clearStateDrawable;
    }

    /**
     * Requests the camera permission only when the check does not return PERMISSION_GRANTED;
     * otherwise capture starts at once. Both onRequestPermissionsResult and onActivityResult
     * handle the request code 256 used here.
     */
    private void checkCameraPermission() {
        if (ac_2.a(this,
                "android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {
            PermissionRequester.requestPermissions(this,new String[] { "android.permission.CAMERA" },
                    256);
        } else {
            startCaptureSign();
        }
    }

    private void startCaptureSign() {
        // Request code 17 ties the capture result to its branch in onActivityResult.
        Intent intent = new Intent();
        intent.setClass(SignetSealApiActivity.this, CaptureSignActivity.class);
        startActivityForResult(intent, 17);
    }

    /**
     * Reports a cancel with an empty image source and then finishes. It is reached from the back
     * key, the cancel handler and result code 19.
     */
    private void returnCancelled() {
        SealResult bean = new SealResult();
        bean.setSignImageSrc("");
        bean.setErrCode("0x11000001");
        bean.setErrMsg("用户取消操作");
        callback.onSignetResult(bean);
        finish();
    }

    /**
     * Every icon is loaded before any view exists. A missing asset therefore makes returnError
     * report the problem and finish, and no content view is ever set.
     */
    private void buildSignUi() {
        // Fixed dp sizes are converted to pixels once here and reused below for margins, padding
        // and icon sizes.
        int divH = DensityUtils.dpToPx(SignetSealApiActivity.this, 1);
        int iconSpace = DensityUtils.dpToPx(SignetSealApiActivity.this, 3);
        int iconPadding = DensityUtils.dpToPx(SignetSealApiActivity.this, 5);
        int space = DensityUtils.dpToPx(SignetSealApiActivity.this, 10);
        int padding = DensityUtils.dpToPx(SignetSealApiActivity.this, 15);
        int pLeft = DensityUtils.dpToPx(SignetSealApiActivity.this, 25);
        int iconH = DensityUtils.dpToPx(SignetSealApiActivity.this, 35);
        Drawable redDrawable = null;
        Drawable redSelDrawable = null;
        Drawable blackDrawable = null;
        Drawable blackSelDrawable = null;
        Drawable thinDrawable = null;
        Drawable thinSelDrawable = null;
        Drawable mediumDrawable = null;
        Drawable mediumSelDrawable = null;
        Drawable thickDrawable = null;
        Drawable thickSelDrawable = null;
        Drawable backDrawable = null;
        Drawable clearDrawable = null;
        try {
            redDrawable = loadDrawable("SealImg/image/bjca_seal_red.png");
            redSelDrawable = loadDrawable("SealImg/image/bjca_seal_red_select.png");
            blackDrawable = loadDrawable("SealImg/image/bjca_seal_black.png");
            blackSelDrawable = loadDrawable("SealImg/image/bjca_seal_black_select.png");
            thinDrawable = loadDrawable("SealImg/image/bjca_seal_small.png");
            thinSelDrawable = loadDrawable("SealImg/image/bjca_seal_small_select.png");
            mediumDrawable = loadDrawable("SealImg/image/bjca_seal_middle.png");
            mediumSelDrawable = loadDrawable("SealImg/image/bjca_seal_middle_select.png");
            thickDrawable = loadDrawable("SealImg/image/bjca_seal_big.png");
            thickSelDrawable = loadDrawable("SealImg/image/bjca_seal_big_select.png");
            backDrawable = loadDrawable("SealImg/image/bjca_seal_back.png");
            clearDrawable = createStateDrawable();
        } catch (IOException ioe) {
            ioe.printStackTrace();
            returnError("assets下缺少必要文件");
            return;
        }
        LinearLayout rootLayout = new LinearLayout(SignetSealApiActivity.this);
        rootLayout.setLayoutParams(
                new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setBackgroundColor(Color.WHITE);
        RelativeLayout drawLayout = new RelativeLayout(SignetSealApiActivity.this);
        // A weight of 1 lets the drawing area take all the height the divider and the toolbar
        // leave in the vertical root.
        drawLayout.setLayoutParams(
            new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
        LinearLayout backBtn = new LinearLayout(SignetSealApiActivity.this);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = padding;
        // The left margin reuses the 35 dp icon size value.
        layoutParams.leftMargin = iconH;
        backBtn.setLayoutParams(layoutParams);
        final ImageView backImage = new ImageView(SignetSealApiActivity.this);
        backImage.setLayoutParams(
                new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        backImage.setImageDrawable(backDrawable);
        backBtn.addView(backImage);
        final TextView backText = new TextView(SignetSealApiActivity.this);
        backText.setLayoutParams(
                new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        backText.setTextColor(Color.parseColor("#2276FF"));
        backText.setTextSize(18);
        backText.setText("返回");
        backText.setPadding(space, 0, 0, 0);
        backBtn.addView(backText);
        // Size the back icon to the height of the back text once laid out.
        backText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Runs after layout, once the text height is known. For example, text 60 px tall
                // makes the icon 60 by 60 px. Removing the listener makes this a one-time sizing,
                // so later layout passes do not reset it.
                int textHeight = backText.getHeight();
                ViewGroup.LayoutParams params = backImage.getLayoutParams();
                params.width = textHeight;
                params.height = textHeight;
                backImage.setLayoutParams(params);
                backText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        backBtn.setOnClickListener(new BackClickListener(0,this));
        final TextView centerText = new TextView(SignetSealApiActivity.this);
        centerText.setLayoutParams(
                new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The color has a very low alpha, so the large hint text shows only faintly behind the
        // strokes.
        centerText.setTextColor(Color.parseColor("#0A000000"));
        centerText.setTextSize(70);
        centerText.setText("请在此区域内\n满屏签名");
        centerText.setGravity(Gravity.CENTER);
        
        centerText.setOnTouchListener(new HintTouchListener(0, centerText));
        final ImageView clearImageView = new ImageView(this);
        clearImageView.setLayoutParams(
            new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // A touch on the preloaded image overlay removes it and drops signImage, so the user draws
        // a fresh signature. The lambda returns false, so the touch is not consumed.
        clearImageView.setOnTouchListener((v, event) -> clearSignImage(drawLayout, clearImageView, centerText,
                v, event));
        AnySignSignatureView signView = new AnySignSignatureView(this);
        signView.setBackgroundColor(Color.WHITE);
        // This initial pen matches penLevel 2, which is size 16 in applyPenSize, and the black
        // default that penColorToggled false stands for.
        signView.setPenSize(16);
        signView.setPenColor(Color.BLACK);
        // Deferred with post instead of run inline, because drawLayout is not yet attached or
        // measured here.
        drawLayout.post(new LayoutReadyRunnable(SignetSealApiActivity.this, signView, drawLayout, centerText, clearImageView, backBtn, 3));
        View divLine = new View(SignetSealApiActivity.this);
        divLine.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, divH));
        divLine.setBackgroundColor(Color.parseColor("#EEEEEE"));
        LinearLayout bottomLayout = new LinearLayout(SignetSealApiActivity.this);
        LinearLayout.LayoutParams bottomParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        bottomLayout.setLayoutParams(bottomParams);
        bottomLayout.setPadding(padding, space, pLeft, space);
        LinearLayout colorLayout = new LinearLayout(SignetSealApiActivity.this);
        colorLayout.setLayoutParams(
                new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        colorLayout.setOrientation(LinearLayout.VERTICAL);
        colorLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        bottomLayout.addView(colorLayout);
        LinearLayout iconColorLayout = new LinearLayout(SignetSealApiActivity.this);
        iconColorLayout.setLayoutParams(
                new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        colorLayout.addView(iconColorLayout);
        // All six toolbar icons share this one LayoutParams object, so changing it resizes every
        // one of them.
        ViewGroup.MarginLayoutParams iconParams = new RelativeLayout.LayoutParams(iconH, iconH);
        iconParams.setMarginStart(iconSpace);
        iconParams.setMarginEnd(iconSpace);
        final ImageView redImage = new ImageView(SignetSealApiActivity.this);
        redImage.setImageDrawable(redDrawable);
        redImage.setLayoutParams(iconParams);
        redImage.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);

        final ImageView blackImage = new ImageView(SignetSealApiActivity.this);
        // Black starts selected and red unselected, matching penColorToggled being false.
        blackImage.setImageDrawable(blackSelDrawable);
        blackImage.setLayoutParams(iconParams);
        blackImage.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);

        iconColorLayout.addView(redImage);
        iconColorLayout.addView(blackImage);
        TextView colorTextView = new TextView(SignetSealApiActivity.this);
        colorTextView.setLayoutParams(
                new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        colorTextView.setText("颜色");
        colorTextView.setTextSize(14);
        colorLayout.addView(colorTextView);
        // The divider is 1 dp wide and 25 dp tall. The same params object is reused for the
        // pen-size divider below.
        LinearLayout.LayoutParams divParams = new LinearLayout.LayoutParams(divH, pLeft);
        divParams.setMarginStart(space);
        divParams.topMargin = iconPadding;
        divParams.setMarginEnd(space);
        View colorDivView = new View(SignetSealApiActivity.this);
        colorDivView.setLayoutParams(divParams);
        colorDivView.setBackgroundColor(Color.parseColor("#EEEEEE"));
        bottomLayout.addView(colorDivView);
        LinearLayout penLayout = new LinearLayout(SignetSealApiActivity.this);
        penLayout.setLayoutParams(
                new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        penLayout.setOrientation(LinearLayout.VERTICAL);
        penLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        bottomLayout.addView(penLayout);
        LinearLayout iconPenLayout = new LinearLayout(SignetSealApiActivity.this);
        iconPenLayout.setLayoutParams(
                new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        penLayout.addView(iconPenLayout);
        final ImageView thinImage = new ImageView(SignetSealApiActivity.this);
        thinImage.setImageDrawable(thinDrawable);
        thinImage.setLayoutParams(iconParams);
        thinImage.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);

        final ImageView mediumImage = new ImageView(SignetSealApiActivity.this);
        // Medium starts selected, matching penLevel 2.
        mediumImage.setImageDrawable(mediumSelDrawable);
        mediumImage.setLayoutParams(iconParams);
        mediumImage.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);

        final ImageView thickImage = new ImageView(SignetSealApiActivity.this);
        thickImage.setImageDrawable(thickDrawable);
        thickImage.setLayoutParams(iconParams);
        thickImage.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);

        iconPenLayout.addView(thinImage);
        iconPenLayout.addView(mediumImage);
        iconPenLayout.addView(thickImage);
        TextView penTextView = new TextView(SignetSealApiActivity.this);
        penTextView.setLayoutParams(
                new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        penTextView.setText("粗细");
        penTextView.setTextSize(14);
        penLayout.addView(penTextView);
        View penDivView = new View(SignetSealApiActivity.this);
        penDivView.setLayoutParams(divParams);
        penDivView.setBackgroundColor(Color.parseColor("#EEEEEE"));
        bottomLayout.addView(penDivView);
        LinearLayout reLayout = new LinearLayout(SignetSealApiActivity.this);
        reLayout.setLayoutParams(
                new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        reLayout.setOrientation(LinearLayout.VERTICAL);
        reLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        bottomLayout.addView(reLayout);
        ImageView clearImage = new ImageView(SignetSealApiActivity.this);
        clearImage.setImageDrawable(clearDrawable);
        clearImage.setLayoutParams(iconParams);
        clearImage.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
        clearImage.setClickable(true);
        reLayout.addView(clearImage);
        TextView clearTextView = new TextView(SignetSealApiActivity.this);
        clearTextView.setLayoutParams(
                new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        clearTextView.setText("清屏");
        clearTextView.setTextSize(14);
        reLayout.addView(clearTextView);
        LinearLayout rightLayout = new LinearLayout(SignetSealApiActivity.this);
        // bottomParams is the same object already set on bottomLayout, so this gravity applies to
        // both layouts.
        bottomParams.gravity = Gravity.CENTER_VERTICAL;
        rightLayout.setLayoutParams(bottomParams);
        rightLayout.setGravity(Gravity.RIGHT);
        rightLayout.setOrientation(LinearLayout.VERTICAL);
        TextView cancelBtn = new TextView(SignetSealApiActivity.this);
        cancelBtn.setLayoutParams(
                new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        cancelBtn.setText("确定");
        cancelBtn.setTextSize(18);
        cancelBtn.setPadding(iconH, space, iconH, space);
        cancelBtn.setTextColor(Color.WHITE);
        cancelBtn.setBackgroundColor(Color.parseColor("#2276ff"));
        rightLayout.addView(cancelBtn);
        bottomLayout.addView(rightLayout);
        int n_click = 0;
        // The red listener gets redSelDrawable with blackDrawable, and the black listener below
        // gets redDrawable with blackSelDrawable. These are the same pairs that setRedPen and
        // setBlackPen take. The last argument is 0 here and 1 for black.
        PenColorClickListener redClickListener = new PenColorClickListener(this, redImage, redSelDrawable, blackImage, blackDrawable,
                signView, n_click);
        redImage.setOnClickListener(redClickListener);
        int n_click2 = 1;
        PenColorClickListener blackClickListener = new PenColorClickListener(this, redImage, redDrawable, blackImage, blackSelDrawable,
                signView, n_click2);
        blackImage.setOnClickListener(blackClickListener);
        // Each size listener receives the selected drawable for its own size only and plain
        // drawables for the other two, in the argument order the select methods take. Their last
        // arguments are 0, 1 and 2.
        PenSizeClickListener thinClickListener = new PenSizeClickListener(this, thinImage, thinSelDrawable, mediumImage, mediumDrawable,
                thickImage, thickDrawable, signView, 0);
        thinImage.setOnClickListener(thinClickListener);
        PenSizeClickListener mediumClickListener = new PenSizeClickListener(this, thinImage, thinDrawable, mediumImage, mediumSelDrawable,
                thickImage, thickDrawable, signView, 1);
        mediumImage.setOnClickListener(mediumClickListener);
        PenSizeClickListener thickClickListener = new PenSizeClickListener(this, thinImage, thinDrawable, mediumImage,
                mediumDrawable, thickImage, thickSelDrawable, signView, 2);
        thickImage.setOnClickListener(thickClickListener);
        ConfirmClickListener priceComputationClickListener = new ConfirmClickListener(0,this, signView);
        cancelBtn.setOnClickListener(priceComputationClickListener);
        ClearClickListener normalWarrantyClickListener = new ClearClickListener(SignetSealApiActivity.this, signView,
            drawLayout, clearImageView, centerText, 0);
        clearImage.setOnClickListener(normalWarrantyClickListener);
        // Children are added from top to bottom: the drawing area, the 1 dp divider, then the
        // toolbar. The content view is set only after the whole tree is built.
        rootLayout.addView(drawLayout);
        rootLayout.addView(divLine);
        rootLayout.addView(bottomLayout);
        setContentView(rootLayout);
    }

    private void selectMediumPen(ImageView thinImage, Drawable thinDrawable,
        ImageView mediumImage, Drawable mediumSelDrawable, ImageView thickImage,
        Drawable thickDrawable, AnySignSignatureView signView, View v) {
        // Does nothing if medium is already active. Otherwise it records level 2, swaps the icons
        // so medium shows as selected and applies size 16.
        if (this.penLevel != 2) {
            this.penLevel = 2;
            thinImage.setImageDrawable(thinDrawable);
            mediumImage.setImageDrawable(mediumSelDrawable);
            thickImage.setImageDrawable(thickDrawable);
            applyPenSize(signView);
        }
    }

    private void selectThinPen(ImageView thinImage, Drawable thinSelDrawable,
        ImageView mediumImage, Drawable mediumDrawable, ImageView thickImage,
        Drawable thickDrawable, AnySignSignatureView signView, View v) {
        // The guard skips the work when thin is already active. Otherwise level 1 gives size 7
        // through applyPenSize.
        if (this.penLevel != 1) {
            this.penLevel = 1;
            thinImage.setImageDrawable(thinSelDrawable);
            mediumImage.setImageDrawable(mediumDrawable);
            thickImage.setImageDrawable(thickDrawable);
            applyPenSize(signView);
        }
    }

    /**
     * Reports the failure with a fixed message and error code, then finishes. Unlike
     * returnCancelled, it sets no image source.
     */
    private void returnNoCameraPermission(String err) {
        SealResult bean = new SealResult();
        bean.setErrCode("0x12200000");
        bean.setErrMsg("为正确使用功能," + "请开启相机权限");
        callback.onSignetResult(bean);
        finish();
    }

    private void onCancelTapped(View v) {
        returnCancelled();
    }

    private void setRedPen(ImageView redImage,
                           Drawable redSelDrawable,
                           ImageView blackImage,
                           Drawable blackDrawable,
                           AnySignSignatureView signView, View v) {
        // Does nothing if red is already active. Otherwise it flips the flag to true, shows red as
        // selected and black as plain, and sets the pen to red.
        if (penColorToggled) {
            return;
        }
        penColorToggled = !penColorToggled;
        redImage.setImageDrawable(redSelDrawable);
        blackImage.setImageDrawable(blackDrawable);
        signView.setPenColor(Color.RED);
    }

    /**
     * Used for result code 18, with the image string that CaptureSignActivity returned.
     */
    private void returnSuccess(String imgSrc) {
        SealResult bean = new SealResult();
        bean.setSignImageSrc(imgSrc);
        bean.setErrCode("0x00000000");
        bean.setErrMsg("成功");
        callback.onSignetResult(bean);
        finish();
    }

    private void selectThickPen(ImageView thinImage, Drawable thinSelDrawable,
        ImageView mediumImage, Drawable mediumDrawable, ImageView thickImage,
        Drawable thickDrawable, AnySignSignatureView signView, View v) {
        // Level 3 is neither 1 nor 2, so applyPenSize picks size 25. The three icons take the
        // drawables passed in.
        if (this.penLevel != 3) {
            this.penLevel = 3;
            thinImage.setImageDrawable(thinSelDrawable);
            mediumImage.setImageDrawable(mediumDrawable);
            thickImage.setImageDrawable(thickDrawable);
            applyPenSize(signView);
        }
    }

    /**
     * Shared by asset-loading failures and unknown capture results. The message is appended to a
     * fixed prefix, so a null message shows up as the text null.
     */
    private void returnError(String message) {
        SealResult bean = new SealResult();
        bean.setSignImageSrc("");
        bean.setErrCode("0x12200000");
        bean.setErrMsg("异常 : " + message);
        callback.onSignetResult(bean);
        finish();
    }

    private void setBlackPen(ImageView redImage,
                             Drawable redDrawable,
                             ImageView blackImage,
                             Drawable blackSelDrawable,
                             AnySignSignatureView signView, View v) {
        // Mirrors setRedPen. It returns early while black is already active, then clears the flag
        // and sets the pen to black.
        if (!penColorToggled) {
            return;
        }
        penColorToggled = !penColorToggled;
        redImage.setImageDrawable(redDrawable);
        blackImage.setImageDrawable(blackSelDrawable);
        signView.setPenColor(Color.BLACK);
    }

    /**
     * Maps the level to a stroke size: 1 gives 7, 2 gives 16 and any other value gives 25. For
     * example, selectThickPen sets 3, which falls to the else branch.
     */
    private void applyPenSize(AnySignSignatureView signView) {
        int size;
        if (this.penLevel == 1) {
            size = 7;
        } else if (this.penLevel == 2) {
            size = 16;
        } else {
            size = 25;
        }
        signView.setPenSize(size);
    }

    private void confirmDrawing(AnySignSignatureView signView, View v) {
        // A preloaded or earlier encoded image is returned as it is. Only when there is none must
        // the drawing have at least 20 points. For example, 19 points shows a toast and keeps the
        // screen open, while 20 or more are encoded into signImage.
        if (TextUtils.isEmpty(signImage)) {
            if (signView.getPoints().size() < 20) {
                Toast.makeText(SignetSealApiActivity.this, "请规范签名", Toast.LENGTH_SHORT).show();
                return;
            } else {
                signImage = SignatureImageUtils.encode(signView.getDrawing());
            }
        }
        SealResult bean = new SealResult();
        bean.setSignImageSrc(signImage);
        bean.setErrCode("0x00000000");
        bean.setErrMsg("成功");
        // Finishing before the callback still delivers the result, because finish only schedules
        // the activity's teardown.
        finish();
        callback.onSignetResult(bean);
    }

    private void clearDrawing(AnySignSignatureView signView, RelativeLayout drawLayout,
        ImageView clearImageView, TextView centerText, View v) {
        // Always clears the strokes. When an image was preloaded it also drops the string and
        // removes the overlay view, so confirm will then require new strokes. The hint is shown
        // again in both cases.
        signView.clearDrawing();
        if (!TextUtils.isEmpty(signImage)) {
            signImage = null;
            drawLayout.removeView(clearImageView);
        }
        centerText.setVisibility(View.VISIBLE);
    }

    private void showDrawing(AnySignSignatureView signView, RelativeLayout drawLayout,
        TextView centerText, ImageView imageView, LinearLayout l1) {
        // Width and height come from drawLayout, so this must run after drawLayout has been laid
        // out. Children are added in drawing order: the signature view at the bottom, then the
        // hint, then the image overlay if there is one, and l1 last, so l1 is drawn above the
        // rest.
        signView.setHeight(drawLayout.getHeight());
        signView.setWidth(drawLayout.getWidth());
        drawLayout.addView(signView);
        drawLayout.addView(centerText);
        if (!TextUtils.isEmpty(signImage)) {
            Bitmap bitmap = SignatureImageUtils.decode(signImage);
            imageView.setImageBitmap(bitmap);
            drawLayout.addView(imageView);
            // When an image is shown, the hint is hidden so that it does not appear over the
            // image.
            centerText.setVisibility(View.GONE);
        }
        drawLayout.addView(l1);
    }

    private boolean clearSignImage(RelativeLayout drawLayout, ImageView clearImageView, 
        TextView centerText, View v, MotionEvent event) {
        // The overlay is removed and the image dropped, and false is returned so the touch stays
        // unconsumed.
        drawLayout.removeView(clearImageView);
        signImage = null;
        centerText.setVisibility(View.GONE);
        return false;
    }

    private static boolean hideHint(TextView centerText, View v, MotionEvent event) {
        // Hides the hint on first contact. Returning false leaves the event unconsumed, so the
        // parent can still offer it to the views beneath.
        centerText.setVisibility(View.GONE);
        return false;
    }
}
