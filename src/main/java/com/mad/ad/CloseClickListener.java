package com.mad.ad;

import android.view.View;

final class CloseClickListener implements View.OnClickListener {
   private AdStaticView adView;

   CloseClickListener(AdStaticView adView) {
      this.adView = adView;
   }

   @Override
   public final void onClick(View view) {
      if(this.adView.closeListener != null) {
         this.adView.closeListener.onCloseRequested(view);
      } else {
         this.adView.dismiss();
      }

   }
}
