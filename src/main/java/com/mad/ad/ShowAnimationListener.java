/*
 * Animation listener for BaseFloatingLayout's slide that sets the layout's content view VISIBLE
 * both when the animation starts and when it ends, ignoring repeats.
 */
package com.mad.ad;

import android.view.View;
import android.view.animation.Animation;

final class ShowAnimationListener implements Animation.AnimationListener {
   private BaseFloatingLayout layout;

   ShowAnimationListener(BaseFloatingLayout layout) {
      this.layout = layout;
   }

   @Override
   public final void onAnimationEnd(Animation animation) {
      this.layout.contentView.setVisibility(View.VISIBLE);
   }

   @Override
   public final void onAnimationRepeat(Animation animation) {
   }

   @Override
   public final void onAnimationStart(Animation animation) {
      this.layout.contentView.setVisibility(View.VISIBLE);
   }
}
