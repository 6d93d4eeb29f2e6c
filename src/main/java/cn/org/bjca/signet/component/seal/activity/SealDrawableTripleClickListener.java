/*
 * Works like the two-option listener, widened to three: holds the seal activity, three
 * image-and-drawable pairs and a signature view. On click it hands all of them with the clicked
 * view to one of three static handlers on the activity. Each handler receives all three pairs, not
 * only the clicked one.
 */
package cn.org.bjca.signet.component.seal.activity;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import cn.org.bjca.anysign.component.signatureview.AnySignSignatureView;

// Dispatches a click on one of three image options to the activity.
public final class SealDrawableTripleClickListener implements View.OnClickListener {
  /**
   * 0 and 1 pick the first and second handler; 2 and any other unmatched value, negative included,
   * fall to the third.
   */
  public final int type;

  public final SignetSealApiActivity activity;

  public final ImageView firstImage;

  public final Drawable firstDrawable;

  public final ImageView secondImage;

  public final Drawable secondDrawable;

  public final ImageView thirdImage;

  public final Drawable thirdDrawable;

  public final AnySignSignatureView signatureView;

  public SealDrawableTripleClickListener(SignetSealApiActivity activity,
      ImageView firstImage, Drawable firstDrawable, ImageView secondImage, Drawable secondDrawable, ImageView thirdImage,
      Drawable thirdDrawable, AnySignSignatureView signatureView, int type) {
    this.type = type;
    this.activity = activity;
    this.firstImage = firstImage;
    this.firstDrawable = firstDrawable;
    this.secondImage = secondImage;
    this.secondDrawable = secondDrawable;
    this.thirdImage = thirdImage;
    this.thirdDrawable = thirdDrawable;
    this.signatureView = signatureView;
  }

  @Override
  public final void onClick(View view) {
    // The stored references are used only here, so a null or wrong reference given to the
    // constructor is not noticed until the first click.
    switch (type) {
      case 0: {
        SignetSealApiActivity.onFirstOfThreeClick(this.activity, this.firstImage, this.firstDrawable, this.secondImage, this.secondDrawable, this.thirdImage, this.thirdDrawable, this.signatureView, view);
        break;
      }
      case 1: {
        SignetSealApiActivity.onSecondOfThreeClick(this.activity, this.firstImage, this.firstDrawable, this.secondImage, this.secondDrawable, this.thirdImage, this.thirdDrawable, this.signatureView, view);
        break;
      }
      default: {
        SignetSealApiActivity.onThirdOfThreeClick(this.activity, this.firstImage, this.firstDrawable, this.secondImage, this.secondDrawable, this.thirdImage, this.thirdDrawable, this.signatureView, view);
        break;
      }
    }
  }
}
