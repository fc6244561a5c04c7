/*
 * Close-tap handler for either an ImageActivity or an AdStaticView, each constructor setting one
 * target. A tap finishes the activity if there is one; otherwise it asks the ad view's close
 * listener, passing the tapped view, or dismisses the ad view.
 */
package com.mad.ad;

import android.view.View;

final class CloseClickListener implements View.OnClickListener {
   private AdStaticView adView;
   private ImageActivity activity;

   CloseClickListener(AdStaticView adView) {
      this.adView = adView;
   }

   CloseClickListener(ImageActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
      if(this.activity != null) {
         this.activity.finish();
      } else if(this.adView.closeListener != null) {
         this.adView.closeListener.onCloseRequested(view);
      } else {
         this.adView.dismiss();
      }

   }
}
