/*
 * Holds the seal activity, two image-and-drawable pairs and a signature view, and on click passes
 * all of them with the clicked view to the activity's handler for the first or second option. Both
 * handlers take the same arguments in the same order, so instances differ only by type. The fields
 * are final, so each click uses the views and drawables given at construction.
 */
package cn.org.bjca.signet.component.seal.activity;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import cn.org.bjca.anysign.component.signatureview.AnySignSignatureView;

// Dispatches a click on one of two image options to the activity.
public final class SealDrawableClickListener implements View.OnClickListener {
  /**
   * 0 selects the first-option handler; every other value selects the second.
   */
  public final int type;

  public final SignetSealApiActivity activity;

  public final ImageView firstImage;

  public final Drawable firstDrawable;

  public final ImageView secondImage;

  public final Drawable secondDrawable;

  public final AnySignSignatureView signatureView;

  public SealDrawableClickListener(SignetSealApiActivity activity,
      ImageView firstImage, Drawable firstDrawable, ImageView secondImage, Drawable secondDrawable,
      AnySignSignatureView signatureView, int type) {
    this.type = type;
    this.activity = activity;
    this.firstImage = firstImage;
    this.firstDrawable = firstDrawable;
    this.secondImage = secondImage;
    this.secondDrawable = secondDrawable;
    this.signatureView = signatureView;
  }

  @Override
  public final void onClick(View view) {
    switch (type) {
      case 0: {
        SignetSealApiActivity.onFirstOfTwoClick(this.activity, this.firstImage, this.firstDrawable, this.secondImage, this.secondDrawable, this.signatureView, view);
        break;
      }
      default: {
        SignetSealApiActivity.onSecondOfTwoClick(this.activity, this.firstImage, this.firstDrawable, this.secondImage, this.secondDrawable, this.signatureView, view);
        break;
      }
    }
  }
}
